package unnamed;

/**
 * The premium gate: the paid features are open while the subscription preference is set, which
 * happens only when billing confirms a purchase.
 */
public class PremiumState {

    public static boolean hasAppLockPermission() {
        return AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
    }
}
