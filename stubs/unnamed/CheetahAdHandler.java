// Stand-in for the Cheetah ad network's loader. The network isn't part of this build, so every
// request is answered with an empty list, which makes AdDataManager ask the ad SDK instead.
package unnamed;

import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;

public class CheetahAdHandler {

    public static void handleCheetahAd(final int entranceId, final int adCount, String placementId) {
        SecurityApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SecurityApplication.postEvent(new CheetahAdDataEvent(entranceId, adCount, new ArrayList<AdInfo>()));
            }
        });
    }
}
