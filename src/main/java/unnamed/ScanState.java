/*
 * Holds an enabled flag and a retry count; the count can be set but has no getter.
 */
package unnamed;

public class ScanState {

    private boolean enabled;
    private int retryCount;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

}
