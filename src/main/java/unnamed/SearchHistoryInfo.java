package unnamed;

/**
 * Result type 2: search history entries found; content is the latest one, shown on the card.
 */
public class SearchHistoryInfo extends ScanResultItem {
    public int count;
    public String content;

    public SearchHistoryInfo() {
        super(2);
    }
}
