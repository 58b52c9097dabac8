/*
 * Mutable pair holding one LeveledScanResult and a boolean flag, both public.
 */
package unnamed;

public class ItemResult {
    public LeveledScanResult item;
    public boolean flagged;

    public ItemResult(LeveledScanResult item, boolean flagged) {
        this.item = item;
        this.flagged = flagged;
    }
}
