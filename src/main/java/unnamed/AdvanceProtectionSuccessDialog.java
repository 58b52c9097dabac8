/*
 * Configures an AlertDialogBuilder as the advanced-protection success notice, right after the
 * builder's constructor: a width from resources, content and title colours, a title, two messages
 * and one OK button.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

public class AdvanceProtectionSuccessDialog extends AlertDialogBuilder {

	public AdvanceProtectionSuccessDialog(Activity context, boolean bindobserver) {
		super(context, bindobserver);
		applyStyle();
	}
	
	/**
	 * Only confirm text and colour are set here; no cancel text is given, unlike the confirmation
	 * dialog.
	 */
	private void applyStyle(){
		setWidth(SecurityApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.advance_protection_dialog_confirm));
		Resources res = SecurityApplication.getInstance().getResources();
		setContentColor(res.getColor(R.color.common_dialog_detail)); //内容颜色
		setTitleText(R.string.settings_advanced_protection_open_success_title);//标题
		setTitleColor(res.getColor(R.color.notification_scan_title_normal));//标题颜色
		setFirstMessage(R.string.settings_advanced_protection_open_success_msg1);//内容1
		setSecondMessage(R.string.settings_advanced_protection_open_success_msg2);//内容2
		setConfirmText(R.string.common_ok);//按钮
		setConfirmColor(res.getColor(R.color.apk_monitor_dialog_ok)); //按钮颜色
	}
	
}
