package unnamed;

/**
 * Supported regional network
 *
 */
public enum Region {
    /**
     * International Region
     */
    INTL,
    /**
     * Chinese Region
     */
    CHN,

    /**
     * GO and GODH post to the base URL and skip the local save.
     */
    GO,

    GODH

}
