package unnamed;

import java.util.ArrayList;

/**
 * Posted by RecommendDialog with the package names selected in it.
 */
public class SelectionEvent {
    private final ArrayList<String> packageNames;

    public SelectionEvent(ArrayList<String> packageNames) {
        this.packageNames = packageNames;
    }

    public ArrayList<String> getPackageNames() {
        return packageNames;
    }
}
