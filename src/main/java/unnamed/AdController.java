package unnamed;

import com.hi.security.application.SecurityApplication;

/**
 * The lock screen's ad card: keeps the last ad the ads pipeline delivered for the lock screen's
 * entrance; the card is shown while one is kept.
 */
public class AdController {
    private static final int ENTRANCE = 26;

    private static AdController instance;
    private AdInfo adInfo;

    private final Object listener = new Object() {
        public void onEventMainThread(AdEvent event) {
            if (event.isModule(ENTRANCE) && event.getAdInfos() != null && !event.getAdInfos().isEmpty()) {
                adInfo = event.getAdInfos().get(0);
            }
        }
    };

    private AdController() {
        SecurityApplication.getEventBus().register(listener);
    }

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public boolean isAdEnabled() {
        return adInfo != null;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * The shown ad is used up.
     */
    public void release() {
        adInfo = null;
    }
}
