package unnamed;

/**
 * The feedback send button: ready, or sending with a spinner.
 */
public enum SendState {
    NORMAL, SENDING
}
