/*
 * Wraps a MemoryInfo as a clean item whose size is that app's memory in bytes.
 */
package unnamed;

/**
 * A running app offered to the memory clean.
 */
public class MemoryCleanItem extends CleanItemBase {
    private MemoryInfo info;
    private boolean cleanable;

    public MemoryCleanItem(MemoryInfo info) {
        this.info = info;
        // Converts KB to bytes: 2048 KB becomes 2,097,152.
        setSize(info.memorySize * 1024L);
    }

    public MemoryInfo getInfo() {
        return info;
    }

    public void setCleanable(boolean cleanable) {
        this.cleanable = cleanable;
    }
}
