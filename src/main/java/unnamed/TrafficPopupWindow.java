/*
 * Shows one overlay across the top of the screen with the traffic text formatted by
 * TrafficMonitor, a close button and a clean button that opens TrafficAppImCleanActivity. All
 * state is static. show builds a fresh view and keeps its child views in static fields for the
 * click listeners. The showing flag stops a second show from adding another view until dismiss
 * runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.screenoffprotect.TrafficAppImCleanActivity;

public class TrafficPopupWindow {
    private static View popupView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;
    private static ImageView closeButton;
    private static TextView trafficText;
    private static TextView cleanButton;
    /**
     * Set before addView and cleared on failure or dismiss, so only one popup is added at a time.
     */
    private static Boolean showing = false;

    public static void show(Context context) {
        if (!showing) {
            showing = true;
            // The window manager uses the application context, while the view itself is inflated
            // with the caller's context.
            appContext = context.getApplicationContext();
            windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
            popupView = createPopupView(context);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
            // versions use TYPE_SYSTEM_ALERT; both need the overlay permission.
            params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // The window takes no key focus and lets touches outside it reach the windows behind.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            try {
                windowManager.addView(popupView, params);
            } catch (RuntimeException e) {
                // no overlay permission: nothing is shown, and the next show tries again
                showing = false;
            }
        }
    }

    public static void dismiss(){
        if (showing && popupView != null) {
            windowManager.removeView(popupView);
            showing = false;
        }
    }

    private static View createPopupView(Context context) {
		LayoutInflater inflate = LayoutInflater.from(context);
		View popupView = inflate.inflate(
				R.layout.layout_traffic_monitor_popup_window, null);
		closeButton = (ImageView) popupView
				.findViewById(R.id.dialog_disappear);

        trafficText = (TextView) popupView
                .findViewById(R.id.dialog_traffic_text);
        // Reads the static text at build time, so the popup shows whatever the last
        // formatTrafficConsume call stored.
        trafficText.setText(TrafficMonitor.trafficText);
        cleanButton = (TextView) popupView
                .findViewById(R.id.dialog_traffic_clean);

		bindClickListeners();

        return popupView;
    }

    private static void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityApplication.getAppContext(), TrafficAppImCleanActivity.class);
                // Needed because the activity is started from the application context, not from an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SecurityApplication.getAppContext().startActivity(intent);
                Statistics101Bean statBean = Statistics101Bean.create();
                statBean.operateId = "c000_screenlock_clean";
                StatisticsUploader.upload101Bean(statBean);
                dismiss();
            }
        });
    }
}
