/*
 * Lifecycle template: start sets the volatile started flag, then runs prepare and refresh in that
 * order; stop clears the flag before release.
 */
package unnamed;

public abstract class BasePresenter {
    protected volatile boolean started = false;

    public abstract void release();

    public abstract void prepare();

    public abstract void refresh();

    public final boolean isStarted() {
        return this.started;
    }

    public final void stop() {
        this.started = false;
        release();
    }

    public final void start() {
        this.started = true;
        prepare();
        refresh();
    }
}
