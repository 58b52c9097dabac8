/*
 * Public-field record built either from a kind and label, with priority fixed at 1, or from a
 * priority and a start-end range; any field left unset keeps its default.
 */
package unnamed;

public class ScanItem {
    public int priority;
    public int start;
    public int end;
    public String label;
    public int kind;

    public ScanItem(int kind, String label) {
        this.kind = kind;
        this.label = label;
        this.priority = 1;
    }

    public ScanItem(int priority, int start, int end) {
        this.priority = priority;
        this.start = start;
        this.end = end;
    }
}
