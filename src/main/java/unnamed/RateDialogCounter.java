/*
 * Sets the stored rate-dialog appear count to 2, which RateCheersDialog.shouldShow treats as used
 * up, whenever isRateLimited reports true.
 */
package unnamed;

public class RateDialogCounter {

	/**
	 * 满足条件时将评分弹窗显示次数设为2
	 */
	public static void recordDialogShown() {
		PreferenceStore preferenceStore = AppComponents.getInstance().getPreferences();
		if (preferenceStore != null) {
			if (AppComponents.getInstance().getPreferences().isRateLimited()) {
				preferenceStore.putInt("key_rate_appeartimes", 2);
			}
		}
	}
}
