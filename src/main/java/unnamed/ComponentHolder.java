/*
 * Holds one ComponentName, set once at construction and exposed with no setter.
 */
package unnamed;

import android.content.ComponentName;

public class ComponentHolder {
    private ComponentName component;

    public ComponentHolder(ComponentName component) {
        this.component = component;
    }

    public ComponentName getComponent() {
        return component;
    }
}
