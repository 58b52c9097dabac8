package unnamed;

/**
 * A yes/no condition of a pushed message that may also be left unset.
 */
public enum TriState {
    TRUE, FALSE, EMPTY
}
