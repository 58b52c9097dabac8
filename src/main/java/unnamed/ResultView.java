package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.wifi.wifiswitch.WifiSwitchFloatLayout;

/**
 * The floating card of the automatic Wi-Fi scan: holds a WifiSwitchFloatLayout in an overlay
 * window at the top of the screen and switches its panels. Progress values are the card's content
 * height in dp (72 scanning, 100 result, 216 with an ad).
 */
public class ResultView {

    public interface Listener {
        void onCloseClicked();

        void onShown();

        void onHidden();

        void onContentClicked();
    }

    private final Context context;
    private final Listener listener;
    private final WindowManager windowManager;
    private WifiSwitchFloatLayout layout;
    private boolean shown = false;
    private int contentHeight;

    public ResultView(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        inflate();
    }

    private void inflate() {
        layout = (WifiSwitchFloatLayout) LayoutInflater.from(context).inflate(R.layout.layout_wifi_switch_float, null);
        contentHeight = DisplayUtil.dpToPx(72, context);
        layout.getTvStop().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContentClicked();
            }
        });
    }

    /**
     * A fresh card in its scanning state, for the next network.
     */
    public void reset() {
        hide();
        inflate();
    }

    public void setSsid(String ssid) {
        layout.getWifiName().setText(ssid);
    }

    public void setSsidText(String text) {
        layout.getTvStatus().setText(text);
    }

    /**
     * 3 marks a network with a stored password (shown as secured while scanning); the card is
     * shown and its scanning animation starts.
     */
    public void setMode(int mode) {
        if (mode == 3) {
            layout.getIvWifiSecurity().setVisibility(View.VISIBLE);
        } else {
            layout.getIvWifiSecurity().setVisibility(View.GONE);
        }
        show();
        layout.pulseScanWifi(null);
        layout.startLoadingRotation(null);
    }

    private void show() {
        if (shown) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            windowManager.addView(layout, params);
            shown = true;
            layout.slideContentIn(null);
            listener.onShown();
        } catch (RuntimeException e) {
            // no overlay permission: the card is not shown
            Logger2.log(WifiSwitchConstants.TAG, "overlay refused: " + e);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(layout);
            shown = false;
            listener.onHidden();
        }
    }

    /**
     * Grows or shrinks the card to the given height in dp after the delay.
     */
    public void scheduleProgress(long delayMs, final int heightDp) {
        SecurityApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                int target = DisplayUtil.dpToPx(heightDp, context);
                layout.animateContentHeight(300, contentHeight, target, null);
                contentHeight = target;
            }
        }, delayMs);
    }

    /**
     * The no-encryption result panel.
     */
    public void showNoEncryption() {
        layout.showScannedNoEncrypt();
    }

    public void showPortal() {
        layout.showScannedNoInternet();
        layout.showConfirmButton();
    }

    public void showApps() {
        layout.getTvIsApps().setVisibility(View.VISIBLE);
    }

    public void showSafeBlock() {
        layout.getTvClean().setVisibility(View.VISIBLE);
    }

    public void hideApps() {
        layout.getTvIsApps().setVisibility(View.GONE);
    }

    /**
     * Leaves the scanning panel for the safe result panel.
     */
    public void showSafeResult() {
        layout.showScannedSecurity();
    }

    public void setTitle(int resId, Object... args) {
        String title = context.getString(resId, args);
        layout.getTvTitle().setText(title);
        layout.getNoEncryptText().setText(title);
    }

    public void setSpeedText(int resId, String speed) {
        layout.getTvSpeed().setText(context.getString(resId, speed == null ? "-" : speed));
    }

    public void setPortalDesc(int resId, String ssid) {
        layout.getNoInternetText().setText(context.getString(resId, ssid));
    }

    public TextView getDescriptionView() {
        return layout.getConfirmButton();
    }
}
