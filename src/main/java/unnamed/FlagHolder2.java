/*
 * Wraps one boolean fixed at construction and exposes it read-only.
 */
package unnamed;

public class FlagHolder2 {
	private boolean flag = false;

	public FlagHolder2(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return this.flag;
	}
}
