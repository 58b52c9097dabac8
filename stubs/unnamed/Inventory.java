// Stand-in for Google Play billing's inventory (the in-app billing helper's Inventory): the
// purchases the account owns.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
