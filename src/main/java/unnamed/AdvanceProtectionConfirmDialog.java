/*
 * Configures an AlertDialogBuilder as the advanced-protection confirmation dialog, right after the
 * builder's constructor runs: width, colours, title, two messages and both button labels. The
 * dialogType argument chooses between the default confirm/cancel labels and a keep/discard
 * variant.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

public class AdvanceProtectionConfirmDialog extends AlertDialogBuilder {
	
	public AdvanceProtectionConfirmDialog(Activity context, boolean bindobserver, int dialogType) {
		super(context, bindobserver);
		applyDialogStyle(dialogType);
	}
	
	/**
	 * Defaults are set first and only type 2 overrides them, swapping in keep/discard button
	 * labels and a red detail colour; any other value keeps the defaults, and the width dimension
	 * is the same for every type.
	 */
	private void applyDialogStyle(int type){
		Resources res = SecurityApplication.getInstance().getResources();
		int titleColor = res.getColor(R.color.notification_scan_title_normal);
		int confirmStrId = R.string.common_confirm;
		int confirmColor = res.getColor(R.color.apk_monitor_dialog_ok);
		int cancelStrId = R.string.common_cancel_upper;
		int detailColor = res.getColor(R.color.common_dialog_detail);
		int offsetId = R.dimen.advance_protection_dialog;
		switch (type) {
		case 2:{
			confirmStrId = R.string.settings_advanced_protection_keep_secured;
			cancelStrId = R.string.settings_advanced_protection_discard_secured;
			detailColor = res.getColor(R.color.common_dialog_text_red);
			break;
		}
		default:{
			break;
		}
		}
		
        int width = res.getDimensionPixelOffset(offsetId);
        setWidth(width);
        setContentColor(detailColor);//内容颜色
        setTitleText(R.string.settings_advanced_protection_dialog_title);//标题
        setTitleColor(titleColor);//标题颜色
        setFirstMessage(R.string.settings_advanced_protection_dialog_message1);//内容1
        setSecondMessage(R.string.settings_advanced_protection_dialog_message2);//内容2
        setConfirmText(confirmStrId);//按钮
        setConfirmColor(confirmColor); //按钮颜色
        setCancelText(cancelStrId);
	}
}
