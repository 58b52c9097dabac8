/*
 * Holds a single public boolean flag that can be changed after construction.
 */
package unnamed;

public class FlagHolder {
    public boolean enabled = false;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
