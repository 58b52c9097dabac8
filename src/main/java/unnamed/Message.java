/*
 * Holds a pushed message's type and the targeting conditions for it: tri-state flags, numeric
 * ranges, string lists and one string. Subclasses fix the type through the protected constructor,
 * and the conditions are filled in with setters after construction. Within this class only the
 * type is read back; the condition fields are stored as given.
 */
package unnamed;

import java.util.List;

/**
 * A message pushed by the server, with the conditions (device, user, version, country...) under
 * which it is shown. The type is its d_type: 1 notice, 2 button, 3 timed, 4 replace, 5 activity.
 */
public abstract class Message {
    /**
     * Final and set by the subclass constructor, so a message's type cannot change after creation.
     */
    private final int type;
    /**
     * The five TriState conditions each stay null until their setter is called.
     */
    private TriState root;
    private TriState buy;
    private TriState appLock;
    private TriState window;
    private TriState notificationToggle;
    /**
     * Memory and space bounds are longs, the rest ints. Both range types count both ends as
     * inside, so min 20 and max 80 take in 20 and 80.
     */
    private LongRange memoryRange;
    private LongRange spaceRange;
    private IntRange electricityRange;
    private IntRange gameRange;
    private IntRange preloadedRange;
    private IntRange nonPreloadedRange;
    private IntRange imageRange;
    private IntRange likeImageRange;
    /**
     * The setters keep the list passed in, not a copy, so later changes to that list show through
     * here.
     */
    private List<String> versions;
    private List<String> blackList;
    private List<String> whiteList;
    private List<String> abTests;
    private List<String> countries;
    private List<String> channels;
    /**
     * Held as the raw string given to setEnvPop.
     */
    private String envPop;

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setRoot(TriState root) {
        this.root = root;
    }

    public void setBuy(TriState buy) {
        this.buy = buy;
    }

    public void setAppLock(TriState appLock) {
        this.appLock = appLock;
    }

    public void setWindow(TriState window) {
        this.window = window;
    }

    public void setNotificationToggle(TriState notificationToggle) {
        this.notificationToggle = notificationToggle;
    }

    public void setMemoryRange(LongRange memoryRange) {
        this.memoryRange = memoryRange;
    }

    public void setSpaceRange(LongRange spaceRange) {
        this.spaceRange = spaceRange;
    }

    public void setElectricityRange(IntRange electricityRange) {
        this.electricityRange = electricityRange;
    }

    public void setGameRange(IntRange gameRange) {
        this.gameRange = gameRange;
    }

    public void setPreloadedRange(IntRange preloadedRange) {
        this.preloadedRange = preloadedRange;
    }

    public void setNonPreloadedRange(IntRange nonPreloadedRange) {
        this.nonPreloadedRange = nonPreloadedRange;
    }

    public void setImageRange(IntRange imageRange) {
        this.imageRange = imageRange;
    }

    public void setLikeImageRange(IntRange likeImageRange) {
        this.likeImageRange = likeImageRange;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public void setAbTests(List<String> abTests) {
        this.abTests = abTests;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public void setEnvPop(String envPop) {
        this.envPop = envPop;
    }
}
