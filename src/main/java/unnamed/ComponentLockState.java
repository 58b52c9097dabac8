/*
 * Pairs a ComponentName with a locked flag in two public fields that the constructor sets and
 * callers may change.
 */
package unnamed;

import android.content.ComponentName;

public class ComponentLockState {
    public boolean locked = false;
    public ComponentName component = null;

    public ComponentLockState(boolean locked, ComponentName component) {
        this.locked = locked;
        this.component = component;
    }
}
