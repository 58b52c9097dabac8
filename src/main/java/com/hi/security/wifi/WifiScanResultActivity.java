/*
 * Shows the outcome of a Wi-Fi check from a bit mask of problems passed in the launching intent,
 * together with the name of the network that was checked. onCreate reads the extras, marks each
 * flagged check row with a risk icon, then picks a single headline by a fixed priority (no Wi-Fi,
 * no internet, no encryption, weak signal, portal) and hides rows that branch leaves out. The
 * activity listens to the shared WifiStateMonitor so connect and disconnect events rewrite the
 * action button label, and it stops listening in onDestroy. The action button either opens the
 * system Wi-Fi settings or starts a fresh scan for a different network and closes this screen.
 */
package com.hi.security.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import unnamed.ClickFilter;
import unnamed.ViewFinder;
import unnamed.WifiEventLogger;
import unnamed.WifiStateMonitor;

public class WifiScanResultActivity extends BaseActivity implements WifiStateMonitor.WifiStateListener{
    private ViewGroup contentContainer;
    private TextView titleView;
    private TextView descriptionView;
    private TextView actionTextView;
    /**
     * Bit mask from the "wifi-problems" extra; bits 0x01, 0x02, 0x04, 0x08 and 0x10 are tested in
     * onCreate and highlightProblemIcons, and 0 marks no rows and leaves the layout's default
     * title text.
     */
    private int problemFlags = 0;
    private ClickFilter clickDelegate;
    private WifiStateMonitor wifiHelper = WifiStateMonitor.getInstance();
    /**
     * SSID the result belongs to; it is compared with the current short SSID to tell whether the
     * user has moved to another network since the scan.
     */
    private String wifiName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan_result);
        contentContainer = (ViewGroup)findViewById(R.id.ll_content);
        titleView = (TextView) findViewById(R.id.tv_issues_title);
        descriptionView = (TextView)findViewById(R.id.tv_issues_found);
        actionTextView = (TextView)findViewById(R.id.btn_action_text);
        setupBackButton();

        // Paired with removeListener in onDestroy; from here on, connect and disconnect callbacks
        // rewrite actionTextView.
        WifiStateMonitor.getInstance().addListener(this);

        Intent data = getIntent();
        // Without a launching intent the defaults stay, flags 0 and a null name, so no branch
        // below changes the title or hides a row.
        if(data != null){
            problemFlags = data.getIntExtra("wifi-problems", 0);
            wifiName = data.getStringExtra("wifi-name");
        }

        // Runs before the branch chain so every set bit gets its risk icon, while the chain below
        // picks only one headline.
        highlightProblemIcons();
        ViewGroup portalContainer = (ViewGroup) findViewById(R.id.wifi_portal_container);
        ViewGroup internetContainer = (ViewGroup) findViewById(R.id.wifi_internet_container);
        ViewGroup securityContainer = (ViewGroup) findViewById(R.id.wifi_security_container);
        ViewGroup strengthContainer = (ViewGroup) findViewById(R.id.wifi_strength_container);

        // Only the first matching bit in this chain sets the text; e.g. flags 0x0C (0x04 plus
        // 0x08) take the no-internet branch, which also hides the security row even though
        // highlightProblemIcons marked it.
        if((problemFlags & 0x01) == 0x01){
            //no wifi connected
            titleView.setText(getString(R.string.wifi_scanning_result_title_no_wifi));
            descriptionView.setText(getString(R.string.wifi_scanning_result_desc_no_wifi));
            securityContainer.setVisibility(View.GONE);
            strengthContainer.setVisibility(View.GONE);
            portalContainer.setVisibility(View.GONE);
            internetContainer.setVisibility(View.GONE);
        }
        else if((problemFlags & 0x04) == 0x04){
            //no internet
            titleView.setText(getString(R.string.wifi_scanning_result_title_no_internet));
            // The SSID fills a placeholder in the string resource and comes from the live monitor,
            // not from wifiName.
            descriptionView.setText(getString(R.string.wifi_scanning_result_desc_no_internet, wifiHelper.getShortSsid()));
            contentContainer.setBackgroundResource(R.drawable.bg_danger);
            securityContainer.setVisibility(View.GONE);
            strengthContainer.setVisibility(View.GONE);
        }
        else if((problemFlags & 0x08) == 0x08){
            //need encryption
            titleView.setText(getString(R.string.wifi_scanning_result_title_no_encryption));
            descriptionView.setText(getString(R.string.wifi_scanning_result_desc_no_encryption, wifiHelper.getShortSsid()));
            contentContainer.setBackgroundResource(R.drawable.bg_danger);
            strengthContainer.setVisibility(View.GONE);
            portalContainer.setVisibility(View.GONE);
        }
        else if((problemFlags & 0x10) == 0x10){
            //weak signal
            titleView.setText(getString(R.string.wifi_scanning_result_title_bad_signal));
            descriptionView.setText(getString(R.string.wifi_scanning_result_desc_bad_signal));
            portalContainer.setVisibility(View.GONE);
        }
        else if((problemFlags & 0x02) == 0x02){
            //need portal auth
            titleView.setText(getString(R.string.wifi_scanning_result_title_need_portal));
            descriptionView.setText(getString(R.string.wifi_scanning_result_desc_need_portal, wifiHelper.getShortSsid()));
        }

        // Created once and reused for every tap on the action button.
        clickDelegate = new ClickFilter();
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickDelegate.isFastClick(view)){
                    return;
                }

                // Opens Wi-Fi settings when nothing is connected or the user is still on the
                // scanned network; only after switching to another network does it log true,
                // launch a new WifiScanActivity and finish this screen. A null wifiName with a
                // live connection takes the rescan path.
                if(!wifiHelper.isWifiConnected() || (wifiName != null && wifiName.equals(wifiHelper.getShortSsid()))){
                    WifiEventLogger.logProtectedClick(false);
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
                else{
                    WifiEventLogger.logProtectedClick(true);
                    Intent intent = new Intent(getApplicationContext(), WifiScanActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        WifiEventLogger.logProtectedShow(true);
    }

    /**
     * Each bit is handled on its own: a set bit swaps in the risk icon and makes its row visible,
     * while rows for clear bits keep their layout defaults.
     */
    private void highlightProblemIcons() {
        ViewGroup connective = (ViewGroup) findViewById(R.id.wifi_connective_container);
        ViewGroup portal = (ViewGroup) findViewById(R.id.wifi_portal_container);
        ViewGroup internet = (ViewGroup) findViewById(R.id.wifi_internet_container);
        ViewGroup security = (ViewGroup) findViewById(R.id.wifi_security_container);
        ViewGroup strength = (ViewGroup) findViewById(R.id.wifi_strength_container);

        ImageView imgConnective = (ImageView) findViewById(R.id.wifi_connective_image);
        ImageView imgPortal = (ImageView) findViewById(R.id.wifi_portal_image);
        ImageView imgInternet = (ImageView) findViewById(R.id.wifi_internet_image);
        ImageView imgSecurity = (ImageView) findViewById(R.id.wifi_security_image);
        ImageView imgStrength = (ImageView) findViewById(R.id.wifi_strength_image);

        if((problemFlags & 0x01) == 0x01){
            imgConnective.setImageResource(R.drawable.ic_risk);
            connective.setVisibility(View.VISIBLE);
        }
        if((problemFlags & 0x02) == 0x02){
            imgPortal.setImageResource(R.drawable.ic_risk);
            portal.setVisibility(View.VISIBLE);
        }
        if((problemFlags & 0x04) == 0x04){
            imgInternet.setImageResource(R.drawable.ic_risk);
            internet.setVisibility(View.VISIBLE);
        }
        if((problemFlags & 0x08) == 0x08){
            imgSecurity.setImageResource(R.drawable.ic_risk);
            security.setVisibility(View.VISIBLE);
        }
        if((problemFlags & 0x10) == 0x10){
            imgStrength.setImageResource(R.drawable.ic_risk);
            strength.setVisibility(View.VISIBLE);
        }
    }

    private void setupBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        WifiStateMonitor.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onWifiConnected() {
        // Offers to scan the newly joined network unless it is the same one this result describes;
        // a null wifiName always gets the new label.
        if(wifiName == null || !wifiName.equals(wifiHelper.getShortSsid())) {
            actionTextView.setText(getString(R.string.wifi_scanning_result_scan_wifi, wifiHelper.getShortSsid()));
        }
    }

    @Override
    public void onWifiDisconnected() {
        // Any disconnect switches the label back to choosing a network, matching the settings
        // branch of the click handler.
        actionTextView.setText(getString(R.string.wifi_scanning_result_select_wifi));
    }
}
