package unnamed;

/**
 * A view that holds bus registrations or ads and must be released when it leaves the screen.
 */
public interface ReleasableView {
    void release();
}
