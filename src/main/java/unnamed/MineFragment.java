/*
 * Builds one page of a pager that shows the user's level. It has a header with VIP or normal
 * status, a level view, four modules unlocked by level, and eight task cards. Each card shows what
 * is left to do and either a finished badge or a button that opens the matching screen.
 * onCreateView inflates the layout and keeps the level view, and onActivityCreated fills the icon
 * lists. Every onResume then calls refresh, which reads the total experience, stores it, and
 * redraws the next-level text, modules and cards before writing module permissions. transformPage
 * fades and slides the header while this page is swiped.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.activity.AppLockActivity;
import com.hi.security.function.applock.activity.AppLockPreActivity;
import com.hi.security.scan.FullDiskScanActivity;
import com.hi.security.view.PersonalLevelView;
import com.hi.security.wifi.WifiScanActivity;
import com.test.memory.MemoryCleanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the card buttons and as the page transformer for the pager
 * holding it, so both kinds of callback land in this class.
 */
public class MineFragment extends Fragment
        implements View.OnClickListener,
        CardPagerHelper.PageTransformer {

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills four parallel lists of drawable ids, each in module order 1 to 4, so module i reads
     * index i - 1; updateModules and showVipModules rely on that order and on four entries per
     * list. Also converts the 10dp slide distance used by transformPage to pixels. It runs from
     * onActivityCreated, which comes after onCreateView and before onResume, so the lists exist by
     * the first refresh.
     */
    private void initIcons() {
        permissionOnIcons = new ArrayList<>();
        permissionOffIcons = new ArrayList<>();
        levelOnIcons = new ArrayList<>();
        levelOffIcons = new ArrayList<>();
        permissionOnIcons.add(R.drawable.icon_privacy_permission_on);
        permissionOnIcons.add(R.drawable.icon_intruder_permission_on);
        permissionOnIcons.add(R.drawable.icon_noti_permissinl_on);
        permissionOnIcons.add(R.drawable.icon_custom_bkg_permission_on);

        permissionOffIcons.add(R.drawable.icon_privacy_permission_off);
        permissionOffIcons.add(R.drawable.icon_intruder_permission_off);
        permissionOffIcons.add(R.drawable.icon_noti_permission_off);
        permissionOffIcons.add(R.drawable.icon_custom_bkg_permission_off);

        levelOnIcons.add(R.drawable.icon_lv1_on);
        levelOnIcons.add(R.drawable.icon_lv2_on);
        levelOnIcons.add(R.drawable.icon_lv3_on);
        levelOnIcons.add(R.drawable.icon_lv4_on);

        levelOffIcons.add(R.drawable.icon_lv1_off);
        levelOffIcons.add(R.drawable.icon_lv2_off);
        levelOffIcons.add(R.drawable.icon_lv3_off);
        levelOffIcons.add(R.drawable.icon_lv4_off);
        levelTranslationDistance = DisplayUtil.dpToPx(10f, getContext());
        maxTranslationDistance = DisplayUtil.dpToPx(40f, getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View root = inflater.inflate(R.layout.layout_mine, container, false);
        ImageView portrait = ViewFinder.find(root, R.id.mine_user_icon);
        TextView userName = ViewFinder.find(root, R.id.mine_user_name);
        ImageView vip = ViewFinder.find(root, R.id.mine_vip_foot_icon);
        // VIP state is read once here for the header, while refresh reads it again for the modules
        // and next-level text each time it runs.
        if (isVip()) {
            portrait.setImageResource(R.drawable.icon_vip_user);
            vip.setVisibility(View.VISIBLE);
            userName.setText(R.string.mine_user_type_vip);
        } else {
            portrait.setImageResource(R.drawable.icon_normal_user);
            userName.setText(R.string.mine_user_type_normal);
            vip.setVisibility(View.GONE);
        }
        // Kept in fields for refresh, transformPage and the anim methods; they stay null until
        // this runs, which is why transformPage and the anim methods check for null.
        levelView = ViewFinder.find(root, R.id.rl_mine_exp);
        bottomBlock = ViewFinder.find(root, R.id.mine_bottom_block);
        return root;
    }

    /**
     * Draws modules 1 to 4 as unlocked or locked by the level view's current level, or all
     * unlocked for a VIP. For example, at level 2 modules 1 and 2 get full alpha, their on icons
     * and module_bkg, while 3 and 4 are dimmed to half alpha and get their off icons on the card
     * background.
     */
    private void updateModules(View rootView) {
        if (isVip()) {
            showVipModules(rootView);
        } else {
            int curLevel = levelView.getCurLevel();
            for (int i = 1; i <= 4; ++i) {
                TextView name = getModuleName(i, rootView);
                ImageView img = getModuleImage(i, rootView);
                ImageView levelImg = getLevelIcon(i, rootView);
                // A module unlocks once the level reaches its number, so level 0 locks all four
                // and level 4 or more opens all of them.
                if (i > curLevel) {
                    // The getters return null for numbers outside 1 to 4, and each view is checked
                    // before it is changed.
                    if (name != null) {
                        name.setAlpha(0.5f);
                    }
                    if (img != null) {
                        img.setImageResource(permissionOffIcons.get(i - 1));
                        img.setBackgroundResource(R.drawable.bg_information_flow_card);
                    }
                    if (levelImg != null) {
                        levelImg.setImageResource(levelOffIcons.get(i - 1));
                    }
                } else {
                    if (name != null) {
                        name.setAlpha(1.0f);
                    }
                    if (img != null) {
                        img.setImageResource(permissionOnIcons.get(i - 1));
                        img.setBackgroundResource(R.drawable.module_bkg);
                    }
                    if (levelImg != null) {
                        levelImg.setImageResource(levelOnIcons.get(i - 1));
                    }
                }


            }
        }
    }

    /**
     * Same four modules, all drawn unlocked, but every level slot shows the single premium icon
     * instead of its own level icon.
     */
    private void showVipModules(View root) {
        for (int i = 1; i <= 4; ++i) {
            TextView name = getModuleName(i, root);
            if (name != null) {
                name.setAlpha(1.0f);
            }
            ImageView img = getModuleImage(i, root);
            if (img != null) {
                img.setImageResource(permissionOnIcons.get(i - 1));
                img.setBackgroundResource(R.drawable.module_bkg);
            }
            ImageView levelImg = getLevelIcon(i, root);
            if (levelImg != null) {
                levelImg.setImageResource(R.drawable.icon_mine_premium);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initIcons();
    }

    /**
     * Maps module number 1 to 4 to its level-icon view; any other number gives null.
     */
    private ImageView getLevelIcon(int moduleId, View root) {
        ImageView ret = null;
        switch (moduleId) {
            case 1:
                ret = ViewFinder.find(root, R.id.mine_module_1_level_icon);
                break;
            case 2:
                ret = ViewFinder.find(root, R.id.mine_module_2_level_icon);
                break;
            case 3:
                ret = ViewFinder.find(root, R.id.mine_module_3_level_icon);
                break;
            case 4:
                ret = ViewFinder.find(root, R.id.mine_module_4_level_icon);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Same mapping as getLevelIcon, for the module's image view.
     */
    private ImageView getModuleImage(int moduleId, View contentView) {
        ImageView ret = null;
        switch (moduleId) {
            case 1:
                ret = ViewFinder.find(contentView, R.id.mine_module_1_img);
                break;
            case 2:
                ret = ViewFinder.find(contentView, R.id.mine_module_2_img);
                break;
            case 3:
                ret = ViewFinder.find(contentView, R.id.mine_module_3_img);
                break;
            case 4:
                ret = ViewFinder.find(contentView, R.id.mine_module_4_img);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Same mapping as getLevelIcon, for the module's name label.
     */
    private TextView getModuleName(int moduleId, View rootView) {
        TextView nameView = null;
        switch (moduleId) {
            case 1:
                nameView = ViewFinder.find(rootView, R.id.mine_module_1_name);
                break;
            case 2:
                nameView = ViewFinder.find(rootView, R.id.mine_module_2_name);
                break;
            case 3:
                nameView = ViewFinder.find(rootView, R.id.mine_module_3_name);
                break;
            case 4:
                nameView = ViewFinder.find(rootView, R.id.mine_module_4_name);
                break;
            default:
                break;
        }
        return nameView;
    }

    /**
     * Also caches the label in nextLevelText so transformPage can fade it. The label shows the
     * experience still needed for the next level, or the more-features text once the current level
     * reaches the view's end level or the user is a VIP.
     */
    private void updateNextLevelText(View contentView) {
        nextLevelText = ViewFinder.find(contentView, R.id.mine_next_level_exp_text);
        String pre = getString(R.string.mine_next_level_description, levelView.getNextExp());
        String res;
        if (levelView.getCurLevel() >= levelView.getEndLevel() || isVip()) {
            res = getString(R.string.mine_more_feature);
        } else {
            res = pre;
        }
        nextLevelText.setText(res);
    }

    /**
     * Each card is redrawn on its own, from its own task state, in the order the cards are listed.
     */
    private void updateCards(View rootView) {
        updateExaminationCard(rootView);
        updateAppLockCard(rootView);
        updateWifiCard(rootView);
        updateFullDiskCard(rootView);
        updatePrivacyCard(rootView);
        updateJunkCard(rootView);
        updateVirusCard(rootView);
        updateCleanCard(rootView);
    }

    /**
     * Runs refresh each time the fragment resumes, so the level, modules and cards are recomputed
     * on every return to this page.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Public so the host can force a redraw. Reads the previously stored total, compares it with
     * LevelConfig's current total, stores the new total, then redraws text, modules and cards and
     * writes module permissions for the current level.
     */
    public void refresh() {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        mLastExp = ps.getInt("last_exp_number", 0);
        Log.d("MineExp", "mLastExp = " + mLastExp);
        int thisExp = LevelConfig.getTotalExp();
        // notify when a level threshold was crossed since the last refresh
        if ((mLastExp < 20 && thisExp >= 20)
                || (mLastExp < 50 && thisExp >= 50)
                || (mLastExp < 150 && thisExp >= 150)) {
            // For example, a stored 45 and a current 60 cross 50 and post one ExpGainedEvent
            // carrying 60, while 60 then 140 crosses nothing; a jump from 10 to 160 crosses three
            // thresholds but still posts only one event.
            SecurityApplication.getEventBus().post(new ExpGainedEvent(thisExp));
        }
        Log.d("MineExp", "releaseExp = " + thisExp);
        // Stored before redrawing so the next refresh compares against this total and a crossed
        // threshold is announced only once.
        ps.putInt("last_exp_number", thisExp);
        // Read back only for the log line below.
        int tmp = ps.getInt("last_exp_number", 0);
        Log.d("MineExp", "mThisExp = " + tmp);
        // The text, module and permission steps below read level values from this same view, so it
        // is given the new total before them.
        if (levelView != null) {
            levelView.setCurExp(thisExp);
        }
        // getView() is the root inflated in onCreateView; refresh runs from onResume, which comes
        // after the view is created.
        updateNextLevelText(getView());
        updateModules(getView());
        updateCards(getView());
        if (levelView != null) {
            // Passes the level the view reports after setCurExp, so permissions follow the same
            // level the modules were drawn with.
            grantModulePermissions(levelView.getCurLevel());
        }
    }

    /**
     * VIP means the preference key_gp_out_of_data holds any value other than -1; a missing key
     * reads as -1, so the default is non-VIP.
     */
    private boolean isVip() {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        int gpOutOfDate = ps.getInt("key_gp_out_of_data", -1);
        return gpOutOfDate != -1;
    }

    /**
     * Guarded because the host may call this before onCreateView has set levelView.
     */
    public void startLevelAnim() {
        if (levelView != null) {
            Logger2.log("yyyy", "public startLevelProgressAnim");
            levelView.startProgressAnim();
        }
    }

    /**
     * The pager calls this when the page is shown or hidden, and the call can come before the view
     * exists; in that case only the show event is logged, with entrance and tab both 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            logClick("enc_inter_show", 0, 0);
            if (levelView != null) {
                Logger2.log("yyyy", "startProgressAnim in setUserVisibleHint!");
                levelView.startProgressAnim();
            } else {
                Logger2.log("yyyy", "mPersonalLevelView is null!");
            }
        }
    }

    /**
     * Receives clicks only from card buttons whose task was unfinished when the card was drawn,
     * since the card methods attach this listener only in that branch. Other ids fall to default
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_security_card_examinations_exp_text:
                openExamination();
                break;
            case R.id.mine_security_card_appLock_exp_text:
                openAppLock();
                break;
            case R.id.mine_security_card_wifi_exp_text:
                openWifiScan();
                break;
            case R.id.mine_security_card_fullDisk_exp_text:
                openFullDiskScan();
                break;
            case R.id.mine_security_card_privacy_exp_text:
                openPrivacy();
                break;
            case R.id.mine_security_card_junk_exp_text:
                openJunkClean();
                break;
            case R.id.mine_security_card_virus_exp_text:
                openVirusScan();
                break;
            case R.id.mine_security_card_clean_exp_text:
                openMemoryClean();
                break;
            default:
                break;
        }
    }

    /**
     * Each open method logs enc_list_click with its own entrance number and tab 2 if the
     * examination is finished, else 1. Examination, privacy, junk and virus all end in
     * openMainScan and differ only in the entrance they log.
     */
    private void openExamination() {
        logClick("enc_list_click", 8, LevelConfig.isExaminationFinished() ? 2 : 1);
        openMainScan();
    }

    /**
     * Turns on the lock in ScanStateManager and the recommender. Then it launches the lock for the
     * host activity's component when a password is set, or starts AppLockPreActivity otherwise.
     */
    private void openAppLock() {
        logClick("enc_list_click", 2, LevelConfig.isExaminationFinished() ? 2 : 1);
        ScanStateManager.getInstance().enableLock();
        // Any exception from the lock calls is printed and swallowed, so the two preference flags
        // below are written whether or not a screen opened.
        try {
            if (!AppLockRecommender.getInstance().isEnabled()) {
                AppLockRecommender.getInstance().setEnabled(true);
            }
            // Cleared before either launch path is taken.
            AppLockActivity.pendingIntruderShow = false;
            if (AppLockState.getInstance().isPasswordSet()) {
                AppLockLauncher.getInstance().launch(getActivity().getComponentName());
            } else {
                Intent intent = AppLockPreActivity.createIntent(getContext());
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppComponents.getInstance().getPreferences().putBoolean("key_applock_recommend_notification_menu_clicked", true);
        AppComponents.getInstance().getPreferences().putBoolean("key_has_enter_app_locker_activity", true);
    }

    private void openFullDiskScan() {
        logClick("enc_list_click", 7, LevelConfig.isExaminationFinished() ? 2 : 1);
        // Started through the host activity rather than the fragment, so result code 10 goes to
        // the activity's onActivityResult; getContext() must be an Activity for the cast.
        Intent intent = new Intent(getContext(), FullDiskScanActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, 10);
    }

    private void openWifiScan() {
        logClick("enc_list_click", 1, LevelConfig.isExaminationFinished() ? 2 : 1);
        Intent intent = new Intent(getContext(), WifiScanActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Backs out of the host BaseActivity first, then starts MainActivity with one_key_scan set to
     * true; getContext() must be a BaseActivity for the cast. Unlike the other open methods, this
     * one uses the fragment's own startActivity.
     */
    private void openMainScan() {
        ((BaseActivity) getContext()).onBackPressed();
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("one_key_scan", true);
        startActivity(intent);
    }

    private void openPrivacy() {
        logClick("enc_list_click", 6, LevelConfig.isExaminationFinished() ? 2 : 1);
        openMainScan();
    }

    private void openJunkClean() {
        logClick("enc_list_click", 4, LevelConfig.isExaminationFinished() ? 2 : 1);
        openMainScan();
    }

    private void openVirusScan() {
        logClick("enc_list_click", 5, LevelConfig.isExaminationFinished() ? 2 : 1);
        openMainScan();
    }

    private void openMemoryClean() {
        logClick("enc_list_click", 3, LevelConfig.isExaminationFinished() ? 2 : 1);
        Intent intent = new Intent(getContext(), MemoryCleanActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Each card method follows one pattern. It fills the left-to-do text from LevelConfig, then
     * draws the button either as finished (finish background, white text, finished label) or as an
     * active add-experience button with this listener, orange text and the mine_btn background.
     * Padding is read first and reapplied last because setting a background drawable can replace
     * the view's padding with the drawable's own.
     */
    private void updateExaminationCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_examinations_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_examinations_left_text);
        String txt = res.getString(R.string.mine_security_card_examinations_left_text, LevelConfig.getExaminationLeft());
        text.setText(txt);
        if (LevelConfig.isExaminationFinished()) {
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setTextColor(res.getColor(R.color.white));
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setOnClickListener(this);
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
            button.setText(R.string.mine_exp_add);
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Same pattern as updateExaminationCard, for the app-lock task.
     */
    private void updateAppLockCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_appLock_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_appLock_left_text);
        String txt = res.getString(R.string.mine_security_card_appLock_left_text, LevelConfig.getAppLockLeft());
        text.setText(txt);
        if (LevelConfig.isAppLockFinished()) {
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setTextColor(res.getColor(R.color.white));
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setOnClickListener(this);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Same pattern, for the full-disk task.
     */
    private void updateFullDiskCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_fullDisk_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_fullDisk_left_text);
        String txt = res.getString(R.string.mine_security_card_fullDisk_left_text, LevelConfig.getFullDiskLeft());
        text.setText(txt);
        if (LevelConfig.isFullDiskFinished()) {
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setTextColor(res.getColor(R.color.white));
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setOnClickListener(this);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Same pattern, for the Wi-Fi task.
     */
    private void updateWifiCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_wifi_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_wifi_left_text);
        String txt = res.getString(R.string.mine_security_card_wifi_left_text, LevelConfig.getWifiLeft());
        text.setText(txt);
        if (LevelConfig.isWifiFinished()) {
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setTextColor(res.getColor(R.color.white));
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setOnClickListener(this);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Same pattern, for the privacy task.
     */
    private void updatePrivacyCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_privacy_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_privacy_left_text);
        String txt = res.getString(R.string.mine_security_card_privacy_left_text, LevelConfig.getPrivacyLeft());
        text.setText(txt);
        if (LevelConfig.isPrivacyFinished()) {
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setTextColor(res.getColor(R.color.white));
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setOnClickListener(this);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void updateJunkCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_junk_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_junk_left_text);
        // The junk amount is a byte count, shown through Formatter.formatFileSize as a readable
        // size with units.
        String txt = res.getString(R.string.mine_security_card_junk_left_text, Formatter.formatFileSize(getContext(), LevelConfig.getJunkSize()));
        text.setText(txt);
        if (LevelConfig.isJunkFinished()) {
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setTextColor(res.getColor(R.color.white));
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setOnClickListener(this);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Same pattern, for the virus task.
     */
    private void updateVirusCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_virus_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_virus_left_text);
        String txt = res.getString(R.string.mine_security_card_virus_left_text, LevelConfig.getVirusLeft());
        text.setText(txt);
        if (LevelConfig.isVirusFinished()) {
            button.setTextColor(res.getColor(R.color.white));
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setOnClickListener(this);
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private void updateCleanCard(View rootView) {
        Resources res = getResources();
        TextView button = ViewFinder.find(rootView, R.id.mine_security_card_clean_exp_text);
        int paddingLeft = button.getPaddingLeft();
        int paddingRight = button.getPaddingRight();
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        TextView text = ViewFinder.find(rootView, R.id.mine_security_card_clean_left_text);
        // The card's number is the used memory as a whole percentage, truncated: for example total
        // 4000 and available 1000 give (3000 / 4000) * 100 = 75.
        long total = MemoryMonitor.getInstance().getTotalMemory();
        long avaiable = MemoryMonitor.getInstance().getAvailableMemory();
        int ratio = (int) ((double) (total - avaiable) / total * 100);
        String txt = res.getString(R.string.mine_security_card_clean_left_text, ratio);
        String per = String.valueOf(ratio);
        // Puts a percent sign after the number in the formatted text; replace changes every
        // occurrence of those digits, so 75 becomes 75% wherever it appears. Nothing changes when
        // the digits are absent.
        if (txt.indexOf(per) != -1) {
            txt = txt.replace(per, per + "%");
        }
        text.setText(txt);
        if (LevelConfig.isCleanFinished()) {
            button.setTextColor(res.getColor(R.color.white));
            button.setBackgroundResource(R.drawable.mine_card_finish);
            button.setText(R.string.mine_security_card_finished);
        } else {
            button.setOnClickListener(this);
            button.setBackgroundResource(R.drawable.mine_btn);
            button.setText(R.string.mine_exp_add);
            button.setTextColor(res.getColor(android.R.color.holo_orange_dark));
        }
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Guarded like startLevelAnim; does nothing before the view exists.
     */
    public void resetLevelAnim() {
        if (levelView != null) {
            levelView.resetProgressAnim();
        }
    }

    /**
     * Only ever sets permissions to true; nothing here takes one back when the level drops. Level
     * 3 and above writes all three and level 1 only the privacy one. Level 0 and a VIP write
     * nothing: a VIP's modules open through the purchase alone.
     */
    private void grantModulePermissions(int curLevel) {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        curLevel = Math.min(curLevel, 3);
        if (isVip()) {
            // 999 matches no case below, so it goes straight to default.
            curLevel = 999;
        }
        // falls through: a level also unlocks the modules of the lower levels
        switch (curLevel) {
            case 3:
                ps.putBoolean("NOTIFICATION_MODULE_PERMISSION", true);
            case 2:
                ps.putBoolean("APPLCOK_MODULE_PERMISSION", true);
            case 1:
                ps.putBoolean("PRIVACY_MODULE_PERMISSION", true);
            default:
                break;
        }
    }

    /**
     * True once a refresh has seen level 2 or higher for a non-VIP; reads false if the key was
     * never written, which includes a VIP who never reached level 2 in a refresh as a non-VIP.
     */
    public static boolean hasAppLockPermission() {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        return ps.getBoolean("APPLCOK_MODULE_PERMISSION", false);
    }

    /**
     * Called for every page of the pager, so other pages are ignored. Below -1 the next-level text
     * is hidden. From -1 to 0 the level view and the next-level text are reset to fully shown. From
     * 0 to 1 the header fades out and the level view slides down.
     */
    @Override
    public void transformPage(View page, float position) {
        // The transformer sees every page, so this fragment acts only when the page is its own
        // root view.
        if (page != getView()) {
            return;
        }
        if (position < -1) {
            if (nextLevelText != null) {
                nextLevelText.setAlpha(0);
            }
        } else if (position <= 0) {
            if (nextLevelText != null) {
                nextLevelText.setAlpha(1);
            }
            if (levelView != null) {
                levelView.setAlpha(1);
                levelView.setTranslationY(0);
            }
        } else if (position <= 1) {
            if (position <= 0.3f) {
                // Fades as the swipe grows: position 0.1 gives alpha 0.6 and a slide of a third of
                // levelTranslationDistance, and position 0.25 gives alpha 0.
                float ratio = 1-position* 4;

                if (nextLevelText != null) {
                    nextLevelText.setAlpha(ratio);
                }

                if (levelView != null) {
                    levelView.setAlpha(ratio);
                    float yTrans = levelTranslationDistance * (position / 0.3f);
                    levelView.setTranslationY(yTrans);
                }
            } else {
                if (nextLevelText != null) {
                    nextLevelText.setAlpha(0);
                }

                if (levelView != null) {
                    levelView.setAlpha(0);
                }
            }
        }

    }

    /**
     * Builds a 101 statistics record holding the operation id and the two numbers as strings, and
     * hands it to StatisticsUploader.
     */
    private void logClick(String op, int ent, int tab) {

        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = op;
        bean.entrance = String.valueOf(ent);
        bean.tab = String.valueOf(tab);
        StatisticsUploader.upload101(bean, true);
    }


    /**
     * Set in onCreateView; null before then, and read by refresh, transformPage and the anim
     * methods.
     */
    private PersonalLevelView levelView;
    /**
     * Cached by updateNextLevelText; transformPage fades it and checks it for null until the first
     * refresh.
     */
    private TextView nextLevelText;
    private LinearLayout bottomBlock;
    /**
     * Drawable ids indexed by module number minus 1, filled in initIcons, like the three lists
     * below.
     */
    private List<Integer> permissionOnIcons;
    private List<Integer> levelOnIcons;  // icons for normal user
    private List<Integer> permissionOffIcons; // icons for normal user
    private List<Integer> levelOffIcons;  // icons for normal user
    /**
     * The total read from last_exp_number at the start of the latest refresh, which is the total
     * stored by the refresh before it.
     */
    private int mLastExp;
    /**
     * 10dp in pixels: how far the level view slides down as the page moves from 0 to 0.3.
     */
    private float levelTranslationDistance;
    private float maxTranslationDistance;
}
