/*
 * Shows permission alerts for apps as views stacked in one container inside a dialog-style
 * activity. launch packs the package name, the requested permissions and a flag into the intent.
 * parseIntent compares those permissions with the ones stored for the package, logs show
 * statistics, stores the new list and records the package in packagePermissions once. A new
 * package gets either a detailed alert with its permissions or a logo in one shared merge view.
 * Back presses and HideAlertEvent remove alerts, may offer usage-access settings, and finally
 * close the activity; onDestroy releases every alert, removed or still shown.
 */
package com.hi.security.function.permissionalarm.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppComponents;
import unnamed.AppPermissionsDao;
import unnamed.HideAlertEvent;
import unnamed.MergeStatReporter;
import unnamed.PermissionRequestListener;
import unnamed.PreferenceStore;
import unnamed.ProcessUtils;
import unnamed.ReleasableView;
import unnamed.ScanRecordManager;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class PermissionAlarmDialogActivity extends BaseActivity implements PermissionRequestListener {

    /**
     * Shared merge view; while it is attached, further packages add logos to it instead of
     * creating new views.
     */
    private PermissionMergeAlertView mergeAlertView;  // 合并页面
    private FrameLayout contentLayout;  //获取主页面容器
    /**
     * Persisted count, read in initData and incremented in onDestroy; 1 marks the first session.
     */
    private int showTimes;            // 弹窗显示次数
    /**
     * Limits the usage-access alert to once per activity instance.
     */
    private boolean alertShown; // 系统弹窗是否显示过
    /**
     * Taken from the latest intent; false forces the detailed alert and the entrance "4"
     * statistic.
     */
    private boolean considerShowedBefore;

    /**
     * Alerts taken off the screen by back presses, kept so onDestroy can still release them.
     */
    private List<ReleasableView> removedViews;

    /**
     * An entry here is what makes a package count as already pending; repeated packages are
     * ignored.
     */
    private Map<String, List<String>> packagePermissions;  // 包名+申请的权限 集合
    private AppPermissionsDao permissionStore;
    /**
     * 启动Activity
     */
    public static void launch(@NonNull String packageName,
                              @Nullable ArrayList<String> permissions,
                              boolean considerShowedBefore) {
        Intent intent = new Intent(SecurityApplication.getAppContext(), PermissionAlarmDialogActivity.class);
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();

        bundle.putString("extra_packageName", packageName);
        bundle.putBoolean("extra_consider_has_showed_before", considerShowedBefore);

        // An empty list is not stored, so the receiver treats it the same as null.
        if (permissions != null && permissions.size() > 0) {
            bundle.putStringArrayList("extra_permission_list", permissions);
        }
        intent.putExtras(bundle);
        SecurityApplication.getAppContext().startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {            //在onCreate()方法中，确保调用父类实现的代码
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.activity_permission_alarm_dialog);

        init();
    }

    private void init() {
        // Order matters: initData creates the map and the DAO that parseIntent uses, and the
        // pending entry must exist before showPendingAlert reads it.
        initData();
        handleIntent();  // 处理后显示新弹窗
        showPendingAlert(); //显示添加的新弹窗
    }

    /**
     * 初始化数据
     */
    private void initData() {

        packagePermissions = new HashMap<>();
        permissionStore = AppComponents.getInstance().getAppDataStore().getScanDao();

        alertShown = false;
        // 读取弹窗显示次数
        showTimes = AppComponents.getInstance().getPreferences().getInt("permission_alarm_dialog_show_times",1);

        SecurityApplication.getEventBus().register(this); // 观测者开始工作
    }


    /**
     * 添加新的弹窗显示到PermissionAlarmDialogActivity的尾部
     */
    private void showPendingAlert() {

        contentLayout = ViewFinder.find(this, R.id.fl_permission_alarm_content);

        Map.Entry<String,List<String>> pending = null;
        // Only the first entry is taken; at create time the map holds only the package from the
        // launching intent.
        for (Map.Entry<String,List<String>> entry : packagePermissions.entrySet()){
            pending = entry;
            break;
        }

        if (pending != null){
            List<String> permissions = pending.getValue();
            String packageName = pending.getKey();
            // Shows the detailed alert when there are permissions to show or the flag is false;
            // otherwise the package joins the merge view.
            if ((permissions != null && permissions.size() >0) || !considerShowedBefore){
                showAlertView(packageName,permissions);
            }else {
                showMergeAlert(packageName);
            }
        }
    }

    /**
     * 添加新的弹窗显示内容
     */
    private void showAlertView(String packageName, List<String> permissions) {

        PermissionAlertView alert = new PermissionAlertView(this);
        alert.setData(packageName,permissions);
        // Index 0 puts each new view first among the container's children, while back removes the
        // child at the highest index.
        contentLayout.addView(alert,0);
    }

    /**
     * 展示合并弹窗的页面
     */
    private void showMergeAlert(String packageName) {
        // A fresh merge view is made when none exists or back has removed the old one; only then
        // is the merge statistic reported.
        if (mergeAlertView == null || mergeAlertView.getParent() == null){
            mergeAlertView = new PermissionMergeAlertView(this);
            mergeAlertView.addAppLogo(packageName);
            contentLayout.addView(mergeAlertView,0);
            MergeStatReporter.create(packageName).report();
        }else {
            mergeAlertView.addAppLogo(packageName);
        }

    }

    /**
     * 再次显示一个新的弹窗, 处理传递回来的intent数据
     */
    @Override protected void onNewIntent(Intent intent) {
        // parseIntent returns null for a package already pending, so a repeated request adds
        // nothing. As on create, a new install shows the detailed alert even with no permissions.
        super.onNewIntent(intent);
        String packageName = parseIntent(intent);

        // A null result means the package was already pending, so nothing is added.
        if (packageName != null){
            List<String> permissions = packagePermissions.get(packageName);

            if ((permissions != null && permissions.size() != 0) || !considerShowedBefore){
                showAlertView(packageName,permissions);
            }else {
                showMergeAlert(packageName);
            }
        }
    }

    private void handleIntent() {

        Intent intent = getIntent();           //获取传递过来的intent
        parseIntent(intent);
    }

    /**
     *   解析Intent，返回新加入的包名，已存在时返回null
     */
    private String parseIntent(Intent intent) {
        List<String> permissionList = null;

        String packageName = null;

        // Without extras the package defaults to this app and considerShowedBefore keeps its
        // previous value.
        Bundle bundle = intent.getExtras();//获得Intent对象中的数据包
        if (bundle != null) {
            packageName = bundle.getString("extra_packageName");
            permissionList = bundle.getStringArrayList("extra_permission_list");
            // A missing key defaults to true.
            considerShowedBefore = bundle.getBoolean("extra_consider_has_showed_before",true);
        }

        if (packageName == null) {
            packageName = getApplicationInfo().packageName;
        }

        List<String> newPermList = permissionList;  // 待显示的权限集合

        // With no permission list nothing is compared or stored; the pending list becomes empty
        // when the flag is false and null when it is true.
        if (permissionList == null) {
            permissionList = new ArrayList<>();
            newPermList = null;
        } else {
            String[] oldPerms = null;
            // When isFirstUpdate holds and a stored array exists, newPermList becomes the result
            // of diffPermissions. If the flag is set, a non-empty result logs entrance "2" with
            // the classification of its first entry, and an empty or null result logs entrance "3"
            // with tab "4".
            if (permissionStore.isFirstUpdate(packageName)) {
                oldPerms = permissionStore.getPermissions(packageName);
                if (oldPerms != null) {
                    // 只保留新增的权限
                    newPermList = ScanRecordManager.getInstance().diffPermissions(permissionList, oldPerms);
                    if (newPermList != null && newPermList.size() > 0) {
                        int clz = ScanRecordManager.getClassification(newPermList.get(0));
                        if (considerShowedBefore) {
                            logShowEvent("2", String.valueOf(clz));
                        }
                    } else if (considerShowedBefore) {
                        logShowEvent("3", "4");
                    }

                } else {
                    newPermList = permissionList;
                }
            } else {
                // Otherwise the whole request is shown, and a non-empty list with the flag set
                // logs entrance "1".
                if (permissionList.size() > 0 && considerShowedBefore) {
                    int clz = ScanRecordManager.getClassification(permissionList.get(0));
                    logShowEvent("1", String.valueOf(clz));
                }
                newPermList = permissionList;
            }

            // The current request always overwrites the stored permissions, and an empty list is
            // stored as null.
            if (permissionList.size() > 0) {
                oldPerms = new String[permissionList.size()];
                permissionList.toArray(oldPerms);
            } else {
                oldPerms = null;
            }
            permissionStore.updatePermissions(packageName, oldPerms);
        }

        if (!considerShowedBefore) {
            // The tab is the first permission's classification, or 4 when the list is empty.
            int clz = permissionList.size() > 0 ?
                    ScanRecordManager.getClassification(permissionList.get(0)) :
                    4;
            logShowEvent("4", String.valueOf(clz));
        } else {
            // 更新 pending
            permissionList = newPermList;
        }

        String addedPackgeName = null;
        // Only the first request for a package is kept; later requests do not replace its list.
        if (!packagePermissions.containsKey(packageName)) {
            packagePermissions.put(packageName, permissionList);
            addedPackgeName = packageName;
        }

        return addedPackgeName;
    }

    @Override
    public void onBackPressed() {
        // With more than one child, the top child (highest index) is removed and kept for release,
        // so [B, A] becomes [B]; the last child is never removed here.
        if (contentLayout !=null && contentLayout.getChildCount()>1){
            View view = contentLayout.getChildAt(contentLayout.getChildCount() - 1);
            if (view != null){
                contentLayout.removeView(view);
                try {
                    // A child that is not a ReleasableView is still removed; the cast failure
                    // is only logged.
                    ReleasableView alert = (ReleasableView) view;
                    if (removedViews == null){
                        removedViews = new ArrayList<>();
                    }
                    removedViews.add(alert);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else if ((showTimes == 1 || showTimes == 3)
                && !alertShown &&
                ScanRecordManager.getInstance().isTestUserA() && ProcessUtils.hasNoUsageStats(this)){
            // Reached with one child left: the usage-access alert appears once when the count is 1
            // or 3, isTestUserA holds and usage access is missing. Otherwise the activity closes
            // normally.
            showSystemAlert(showTimes);
        }else {
            super.onBackPressed();
        }
    }

    private void showSystemAlert(int times) {
        ScanRecordManager.getInstance().showSystemAlert(contentLayout,this,times);
        // Set after the call, so the next back press goes to super and closes the activity.
        alertShown = true;
    }

    private void incrementShowTimes() {
        PreferenceStore preferences = AppComponents.getInstance().getPreferences();
        // Persisted at once, so the next launch starts from the new count.
        showTimes ++ ;
        preferences.putInt("permission_alarm_dialog_show_times" , showTimes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on its own thread because the check sleeps between attempts.
        new Thread(new PermissionEnableReporter(showTimes)).start();
    }

    static final class PermissionEnableReporter implements Runnable {

        private int showTimes;  // 弹窗显示次数

        public PermissionEnableReporter(int showTimes) {
            this.showTimes = showTimes;
        }

        @Override public void run() {
            int retryTimes = 5;  //最多检查5次
            // Starts at 5 and pre-decrements, so it passes at 4, 3, 2, 1 and 0: five checks over
            // about 10 s, ending early once access is granted.
            while (--retryTimes >=0){
                if (ProcessUtils.hasNoUsageStats(SecurityApplication.getAppContext())){
                    try {
                        Thread.sleep(2000);  //延迟2000ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    reportEnable();
                    break;
                }
            }

        }

        private void reportEnable() {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "a000_permis_enable";
            // Tab "1" marks the first session and "2" any later one.
            bean.tab = showTimes !=1 ?"2" :"1";
            StatisticsUploader.upload101Bean(bean);
        }
    }

    /**
     * An alert was handled (details or its ad clicked): it is removed as back removes it.
     */
    public void onEventMainThread(HideAlertEvent event){
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Counted on every destruction of this activity instance.
        incrementShowTimes();
        super.onDestroy();
        if (contentLayout != null && contentLayout.getChildCount() > 0){
            // Children that are not ReleasableView fail the cast, which is only logged, and the
            // loop continues.
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);
                try {
                    ReleasableView alert = (ReleasableView) view;
                    alert.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if (removedViews!=null && removedViews.size()>0){
            // Drains the list, so each removed alert is released exactly once.
            while (removedViews.size()>0){
                ReleasableView alert = removedViews.remove(0);
                alert.release();
            }
        }
        // Balances the register call in initData.
        SecurityApplication.getEventBus().unregister(this);
    }

    @Override public void onConfirm() {
        // 跳转系统设置
        ProcessUtils.openUsageAccessSettings(this);
    }

    @Override public void onCancel() {
        // Nothing to do
    }

    @Override public void onDismiss() {
        // Dismissing closes the whole activity together with any alerts still stacked.
        finish();
    }

    private static void logShowEvent(String entrance, String tab) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_permis_show_two";
        bean.entrance = entrance;
        bean.tab = tab;
        StatisticsUploader.upload101Bean(bean);
    }
}
