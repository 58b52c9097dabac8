// Stand-in for Google Play billing's product details (the in-app billing helper's SkuDetails).
package unnamed;

public class SkuDetails {
    private final String json;

    public SkuDetails(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
