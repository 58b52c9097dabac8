/*
 * Reports total, available and used device memory in KB from a new MemoryStatus snapshot per call,
 * and starts the memory clean through CleanManager.
 */
package unnamed;

/**
 * The device memory in KB, and the memory clean of the traffic clean screen.
 */
public class MemoryMonitor implements Cleaner {
    private static MemoryMonitor instance;

    public static synchronized MemoryMonitor getInstance() {
        if (instance == null) {
            instance = new MemoryMonitor();
        }
        return instance;
    }

    public static MemoryStatus getMemoryStatus() {
        return new MemoryStatus();
    }

    public long getTotalMemory() {
        // Shifting by 10 divides by 1024: 4,294,967,296 bytes give 4,194,304 KB.
        return getMemoryStatus().getTotal() >> 10;
    }

    public long getAvailableMemory() {
        return getMemoryStatus().getAvailable() >> 10;
    }

    public long getUsedMemory() {
        // Taking both values from one snapshot keeps used memory consistent.
        MemoryStatus status = getMemoryStatus();
        return (status.getTotal() - status.getAvailable()) >> 10;
    }

    @Override
    public void start() {
        CleanManager.getInstance().startClean();
    }
}
