// Stand-in for Google Play billing's result (the in-app billing helper's IabResult): 0 is success.
package unnamed;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }
}
