package unnamed;

/**
 * One entry of the scan results. type: 0 virus, 1 browser history, 2 search history,
 * 3 clipboard, 4 junk and memory stats, 5 app-lock suggestion.
 */
public class ScanResultItem {
    public int type;

    public ScanResultItem(int type) {
        this.type = type;
    }
}
