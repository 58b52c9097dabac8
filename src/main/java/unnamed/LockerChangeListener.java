package unnamed;

/**
 * The host of a password panel: checks each finished input and shows or clears the error.
 */
public interface LockerChangeListener {
    /**
     * Called with a finished input; returns true when it is accepted.
     */
    boolean isCorrect(String password);

    void showPasswordError(boolean show);
}
