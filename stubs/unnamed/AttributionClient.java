// Stand-in for the install attribution SDK client. It sends nothing; it records the install
// referrers it is given.
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AttributionClient {
    private static final AttributionClient instance = new AttributionClient();
    private final List<String> referrers = new ArrayList<String>();

    public static AttributionClient getInstance() {
        return instance;
    }

    public void handleIntent(Context context, Intent intent) {
        if (intent != null) {
            referrers.add(intent.getStringExtra("referrer"));
        }
    }

    public List<String> getReferrers() {
        return referrers;
    }
}
