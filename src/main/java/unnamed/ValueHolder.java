/*
 * Wraps one int set in the constructor, with no setter.
 */
package unnamed;

public class ValueHolder {
	private int value;

	public ValueHolder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
