/*
 * Shows the app lock settings as a two-level list that stays fully expanded, and turns row clicks
 * into setting changes, dialogs or setup screens. onCreate builds parallel arrays of group titles,
 * child titles and function tags. loadData then flattens them into GroupItem and ChildItem rows
 * whose types and on flags come from AppLockSettings. SettingListAdapter hands each row to a
 * recycled ChildViewHolder, whose bind draws it by type and whose onClick writes settings back and
 * refreshes the list. loadData reruns on resume and on each AppLockSettingChangedEvent, so changes
 * made elsewhere appear without recreating the screen.
 */
package com.hi.security.function.applock.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.AppLockSettingChangedEvent;
import unnamed.AppLockSettings;
import unnamed.AppLockState;
import unnamed.AppUtils;
import unnamed.BaseController;
import unnamed.BriefExitDialog;
import unnamed.CameraController;
import unnamed.CameraHelper;
import unnamed.IntruderFeature;
import unnamed.Logger2;
import unnamed.LockerGroupListener;
import unnamed.PreferenceStore;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;
import unnamed.WrongTimesDialog;

public class AppLockSettingActivity extends AppLockerBaseActivity
{
    private List<GroupItem> groupList;
    private int[] groupTitles;
    private int [] unlockModeTitles;
    private int [] passcodeTitles;
    private int [] intruderTitles;
    private int [] othersTitles;
    /**
     * Rows line up with groupTitles: childTitleIds[i] holds the child titles of group i, so both
     * arrays must keep the same order and length.
     */
    private int [][] childTitleIds;
    private ExpandableListView listView;
    private SettingListAdapter adapter;
    /**
     * One tag per child across all groups, in flat order, which loadData hands out with a running
     * index. Indices 0 and 1 belong to the unlock-mode rows, 2 and 3 to the passcode rows, 4 and 5
     * to the intruder rows, and 6 and 7 to the others rows. Adding a child title means inserting
     * its tag at the matching flat position, or every later index used in bind and onClick shifts.
     */
    private String[] functionTags;
    /**
     * Runs the camera check in reportUnlockStatus; released on pause and again after each report
     * is sent.
     */
    private CameraHelper lockHelper;
    /**
     * Opened when reveal intruder is switched on and closed once the camera check has been
     * reported.
     */
    private CameraController unlockHelper;
    /**
     * True when AppUtils reports an install after its cutoff, or when the stored
     * key_gp_out_of_data value is anything other than the default -1. loadData keeps the intruder
     * group only while this is true.
     */
    private boolean gpOutOfData;


    /*=======================================*/
    /*			共通使用的函数				 */
    /*=======================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);

        this.groupList = new ArrayList<>();
        this.groupTitles = new int[]{
                R.string.app_lock_setting_parent_unlock_mode,
                R.string.app_lock_setting_passcode,
                R.string.app_lock_setting_intruder,
                R.string.app_lock_setting_others

        };
        this.unlockModeTitles = new int[]{
                R.string.app_lock_setting_unlock_mode_numbers,
                R.string.app_lock_setting_unlock_mode_pattern
        };
        this.passcodeTitles = new int[]{
                R.string.app_lock_setting_passcode_change_passcode,
                R.string.app_lock_setting_passcode_email_setting
        };
        this.intruderTitles = new int[]{
                R.string.app_lock_setting_reveal_intruder,
                R.string.app_lock_setting_intruder_wrong_times
        };
        this.othersTitles = new int[]{
                R.string.app_lock_setting_others_brief_eixt,
                R.string.app_lock_setting_others_relock
        };
        this.childTitleIds = new int[] [] {
                this.unlockModeTitles,
                this.passcodeTitles,
                this.intruderTitles,
                this.othersTitles
        };
        this.functionTags = new String[]{
                "MODE_NUMBERS",
                "MODE_PATTERN",
                "CHANGE_PASSWORD",
                "EMAIL_SETTING",
                "REVEAL_INTRUDER",
                "INTRUDER_WRONG_TIMES",
                "BRIEF_EXIT",
                "RElOCK_SCREEN_ON"
        };
        // The arrays above must exist before initViews, because it calls loadData. Registering on
        // the bus afterwards means onEventMainThread never meets a null adapter.
        initViews();
        SecurityApplication.getEventBus().register(this);

        Statistics101Bean enterBean = Statistics101Bean.create();
        enterBean.operateId = "lock_set_enter";
        StatisticsUploader.upload101Bean(enterBean);

        // Set after initViews, so the first loadData sees its default false; the reload in
        // onResume uses the computed value.
        gpOutOfData = AppUtils.isInstalledAfter170Cutoff() || AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
    }

    private void initViews()
    {
        this.listView = (ExpandableListView)this.findViewById(R.id.app_lock_setting_list_view);

        //the title bar
        TextView textView = (TextView)this.findViewById(R.id.common_title_main_text);
        textView.setText(this.getString(R.string.app_lock_setting_title));
        this.findViewById(R.id.common_title_back_and_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLockSettingActivity.this.finish();

            }
        });
        // loadData fills groupList before the adapter is built around that same list object. Later
        // reloads clear and refill it in place, so the adapter's reference stays current.
        this.loadData();
        this.adapter = new SettingListAdapter(this.groupList,this);
        this.listView.setAdapter(this.adapter);
        lockHelper = new CameraHelper(this);
        unlockHelper = CameraController.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until initViews has created the adapter. The rebuild picks up changes made in
        // the setup screens or dialogs opened from here.
        if(this.adapter != null){
            this.loadData();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the camera check once and uploads its result. When the intruder config asks for a
     * delay, the report is posted 1000 ms later and tagged as delayed whatever the check returned;
     * otherwise it is sent at once.
     */
    private void reportUnlockStatus() {
        boolean needDelay = AppComponents.getInstance().getIntruderConfig().needsDelay();
        final long startTime = System.currentTimeMillis();
        final boolean isLocked = lockHelper.check();
        if (needDelay) {
            SecurityApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportEvent(startTime, isLocked, true);
                }
            }, 1000);
        } else {
            reportEvent(startTime, isLocked, false);
        }
    }

    private void reportEvent(long startTime, boolean isLocked, boolean needDelay) {
        Statistics101Bean statistics101Bean = new Statistics101Bean("lock_cam_aut");
        statistics101Bean.entrance = "0";
        // tab: "2" delayed, "1" camera check passed, "0" otherwise
        if(needDelay){
            statistics101Bean.tab = "2";
        } else if (isLocked){
            statistics101Bean.tab = "1";
        } else {
            statistics101Bean.tab = "0";
        }
        // Elapsed milliseconds since reportUnlockStatus began. For example, a 40 ms check followed
        // by the 1000 ms delay reports about 1040.
        statistics101Bean.remark = (System.currentTimeMillis() - startTime) + "";
        StatisticsUploader.upload101Bean(statistics101Bean);
        // Both camera helpers are freed here, which ends the open started when the reveal-intruder
        // switch was turned on.
        lockHelper.release();
        unlockHelper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera whenever the screen leaves the foreground, even if a delayed report has
        // not run yet.
        lockHelper.release();
    }

    /**
     * Delivered through the bus registration in onCreate. It rebuilds every row, so settings
     * changed outside this screen's own click handlers are shown.
     */
    public void onEventMainThread(AppLockSettingChangedEvent event) {
        this.loadData();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds groupList from the title arrays and the current AppLockSettings values. x walks
     * functionTags across all groups, so each child gets the tag at its flat position.
     */
    private void loadData()
    {
        Logger2.log("kvan","set MainDataList");
        this.groupList.clear();
        int x = 0;
        for(int i=0; i< this.groupTitles.length;i++){

            GroupItem groupItem = new GroupItem(this.getString(this.groupTitles[i]));
            for(int j =0; j < this.childTitleIds[i].length; j++){
                ChildItem childBean = new ChildItem(
                        this.getString(this.childTitleIds[i][j]),
                        this.functionTags[x++]
                );
                // Each child shares its group's children list rather than a copy, and addChild
                // below grows that same list. This lets a row reach its siblings: the wrong-times
                // row reads the reveal-intruder row at index 0, and a radio click clears every
                // unlock-mode row.
                childBean.setChildren(groupItem.getChildren());
                // item types: 0 switch, 1 radio, 2 plain entry, 3 entry with status
                switch (i){
                    case 0:
                        childBean.setType(1);
                        // At most one radio is on, the one whose mode equals the stored unlock
                        // mode; any other stored value leaves both off.
                        if((j == 0) && (AppLockSettings.MODE_NUMBERS == AppLockSettings.getInstance().getUnlockMode())){
                            childBean.setOn(true);
                        }
                        if((j == 1) && (AppLockSettings.MODE_PATTERN == AppLockSettings.getInstance().getUnlockMode())){
                            childBean.setOn(true);
                        }
                        break;
                    case 1:
                        childBean.setType(2);
                        break;
                    case 2:
                        if(j == 0){
                            childBean.setType(0);
                            // The switch mirrors the stored reveal-intruder flag. The wrong-times
                            // row has no on state of its own and is enabled or greyed from this
                            // one.
                            childBean.setOn(AppLockSettings.getInstance().isRevealIntruderEnabled());
                        }
                        if(j == 1){
                            childBean.setType(3);
                        }
                        break;
                    case 3:
                        childBean.setType(0);
                        // A brief exit time of 0 means off. Any nonzero code turns the switch on,
                        // and bind then shows that code as a duration.
                        if((j == 0) && (AppLockSettings.getInstance().getBriefExitTime() != 0)){

                                childBean.setOn(true);

                        } else if((j == 0) && (AppLockSettings.getInstance().getBriefExitTime() == 0)){
                            childBean.setOn(false);
                        }
                        if((j == 1) && (AppLockSettings.getInstance().isRelockOnScreenOn())){
                            childBean.setOn(true);
                        }
                        break;
                    default:
                        break;
                }
                groupItem.addChild(childBean);
            }
            groupList.add(groupItem);
        }
        // hide the intruder group
        if (!IntruderFeature.isSupported() || !gpOutOfData) {
            // Index 2 is the intruder group because groups are added in groupTitles order. After
            // removal the others group moves to index 2, but rows are matched by function tag, so
            // their clicks still work.
            groupList.remove(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(this);
    }

    /*=======================================*/
    /*			control bean				 */
    /*=======================================*/
    //the data set
    class ChildItem
    {
        private String name;
        /**
         * One of the type codes listed in loadData; it decides which widgets bind shows and which
         * clicks onClick handles.
         */
        private int type;
        private boolean on;
        private String functionTag;
        /**
         * Once loadData calls setChildren this points at the owning group's list, and the list
         * made in the constructor is dropped.
         */
        private List<ChildItem> children;

        public ChildItem(String name, String functionTag) {
            children = new ArrayList<>();
            this.name = name;
            this.functionTag = functionTag;
        }

        /**
         * Returns an empty string for a null tag, so the equals checks in bind and onClick need no
         * null test.
         */
        public String getFunctionTag() {
            String result = "";
            if(this.functionTag != null){
                result = this.functionTag;
            }
            return result;
        }

        public String getName()
        {
            return this.name;
        }
        public int getType()
        {
            return this.type;
        }
        public void setType(int type)
        {
            this.type = type;
        }
        public void setOn(boolean isOn){ this.on = isOn; }

        public boolean isOn() {
            return this.on;
        }
        public List<ChildItem> getChildren() {
            return children;
        }

        public void setChildren(List<ChildItem> children) {
            this.children = children;
        }

        @Override
        public String toString() {
            return "AppLockSettingChildBean{" +
                    "mType=" + type +
                    ", mName='" + name + '\'' +
                    ", mIsON=" + on +
                    ", mFunctionTag='" + functionTag + '\'' +
                    '}';
        }
    }

    //the data set
    class  GroupItem
    {
        private String title;
        /**
         * Shared with every child of this group through setChildren, so each addChild also extends
         * every child's sibling list.
         */
        List<ChildItem> children;

        public GroupItem(String title) {
            children = new ArrayList<>();
            this.title = title;
        }

        public String getTitle() { return title; }
        public List<ChildItem> getChildren() {
            return children;
        }
        public void addChild(ChildItem children)  { this.children.add(children);}
    }

    /**
     * Holds the views of one group header; the adapter stores it in the view's tag and rebinds it
     * whenever the view is recycled.
     */
    class GroupViewHolder extends BaseController {

        //data
        private GroupItem group;

        //view
        private LinearLayout divider;
        private TextView titleView;

        public GroupViewHolder(View itemView)
        {

            setRootView(itemView);
            this.divider = (LinearLayout)itemView.findViewById(R.id.security_setting_group_divider);
            this.titleView = (TextView)itemView.findViewById(R.id.security_setting_group_title);
        }

        public void bind(GroupItem item)
        {
            this.group = item;
            this.titleView.setText( group.getTitle());

        }
    }

    //ChildViewHolder
    class ChildViewHolder  extends BaseController implements View.OnClickListener{

        //data
        private ChildItem item;

        //view
        private TextView titleView;
        private ImageView switchView;
        private ImageView radioView;
        /**
         * Used to redraw the whole list when a change in one row affects another row.
         */
        private BaseExpandableListAdapter adapter;
        private TextView hintView;
        private TextView statusView;

        /**
         * Wires clicks on the switch, the radio and the whole row to onClick; the view that fired,
         * together with the row type, picks the action.
         */
        public ChildViewHolder(View itemView, BaseExpandableListAdapter adapter)
        {
            this.adapter = adapter;

            setRootView(itemView);

            this.switchView = (ImageView) findView(R.id.select_setting_item);
            this.switchView.setOnClickListener(this);
            this.titleView = (TextView)findView(R.id.title_setting_item);
            this.radioView = (ImageView)findView(R.id.radio_setting_item);
            this.radioView.setOnClickListener(this);
            getRootView().setOnClickListener(this);
            this.hintView = (TextView) findView(R.id.select_setting_hint);
            this.statusView = (TextView)findView(R.id.select_setting_statu);
        }

        /**
         * Resets the status view and the title colour first, because a recycled view may last have
         * shown a row of another type.
         */
        public void bind (ChildItem item)
        {
            this.item = item;
            this.statusView.setVisibility(View.GONE);
            this.titleView.setTextColor(Color.parseColor("#434A54"));
            switch ( this.item.getType() ){
                case 0: // switch
                    this.radioView.setVisibility(View.GONE);
                    this.switchView.setVisibility(View.VISIBLE);
                    getRootView().setBackgroundColor(Color.parseColor("#00ffffff"));//non color
                    this.hintView.setVisibility(View.GONE);
                    if(this.item.isOn()){
                        // Brief exit row: maps the stored code to a duration label, so code 3
                        // gives "1" followed by the minutes string. A code outside 1 to 7 leaves
                        // the hint empty.
                        if(this.item.getFunctionTag().equals(functionTags[6])){
                            String ret = "";
                            String sec = getString(R.string.app_lock_setting_brief_eixt_seconds);
                            String min = getString(R.string.app_lock_setting_brief_eixt_minutes);
                            switch (AppLockSettings.getInstance().getBriefExitTime()){
                                case 1:
                                    ret = "15"+sec;
                                    break;
                                case 2:
                                    ret = "30"+sec;
                                    break;
                                case 3:
                                    ret = "1"+min;
                                    break;
                                case 4:
                                    ret = "3"+min;
                                    break;
                                case 5:
                                    ret = "5"+min;
                                    break;
                                case 6:
                                    ret = "10"+min;
                                    break;
                                case 7:
                                    ret = "30"+min;
                                    break;
                            }
                            this.hintView.setVisibility(View.VISIBLE);
                            this.hintView.setText(ret);
                        }
                        this.switchView.setImageResource(R.drawable.security_settings_switch_on);
                    } else {
                        this.hintView.setVisibility(View.GONE);
                        this.switchView.setImageResource(R.drawable.security_settings_switch_off);
                    }
                    break;
                case 1: // radio
                    this.radioView.setVisibility(View.VISIBLE);
                    this.switchView.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    getRootView().setBackgroundColor(Color.parseColor("#00ffffff"));//non color
                    if(this.item.isOn()){
                        this.radioView.setImageResource(R.drawable.ic_selected);
                    } else {
                        this.radioView.setImageResource(R.drawable.ic_unselected);
                    }
                    break;
                case 2: // plain entry
                    this.radioView.setVisibility(View.GONE);
                    this.switchView.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    getRootView().setBackgroundResource(R.drawable.common_dialog_btn_selector);

                    // Email row: the callback rewrites the title as the setting label followed by
                    // the loaded address, while bind itself sets the plain name at its end.
                    if (this.item.getFunctionTag().equals(functionTags[3])) {
                        AppLockState.getInstance().loadEmail(new LockerGroupListener() {
                            @Override
                            public void onResult(String s) {
                                super.onResult(s);
                                titleView.setText(getString(R.string.app_lock_setting_passcode_email_setting) + s);
                            }
                        });
                    }
                    break;
                case 3: // entry with status
                    this.radioView.setVisibility(View.GONE);
                    this.switchView.setVisibility(View.GONE);
                    this.hintView.setVisibility(View.GONE);
                    this.statusView.setVisibility(View.VISIBLE);
                    // Greys out the wrong-times row and drops its pressed background while the
                    // reveal-intruder row at index 0 is off. onClick checks the same flag before
                    // it opens the dialog.
                    if(this.item.getFunctionTag().equals(functionTags[5])){
                        //whether reveal intruder is on or not
                        if (!this.item.getChildren().get(0).isOn()) {
                            Logger2.log("kvan", "intruder is no on");
                            this.titleView.setTextColor(Color.parseColor("#BEBEBE"));
                            this.statusView.setTextColor(Color.parseColor("#BEBEBE"));
                            getRootView().setBackgroundResource(0);
                        } else {
                            Logger2.log("kvan","intruder is on");
                            getRootView().setBackgroundResource(R.drawable.common_dialog_btn_selector);
                            this.titleView.setTextColor(Color.parseColor("#434A54"));
                            this.statusView.setTextColor(Color.parseColor("#434A54"));
                        }

                        //set wrong password times
                        int number =AppLockSettings.getInstance().getIntruderWrongTimes();
                        String time_str = getString(R.string.app_lock_setting_intruder_times);
                        // For example, 3 gives "3 " followed by the times string, while 2 uses the
                        // dedicated twice string instead.
                        String status = number + " " + time_str;

                        if(2 == number){
                            status = getString(R.string.app_lock_setting_intruder_twice);
                        }
                        this.statusView.setText(status);
                    }
                    break;
            }
            this.titleView.setText( this.item.getName() );
        }

        /**
         * Each branch tests both the clicked view and the row type, so a click on a view that is
         * hidden for that type does nothing.
         */
        @Override
        public void onClick(View v) {
            //switch button click event
            if(v.equals(this.switchView) && this.item.getType() == 0) {
                // Turning reveal intruder on opens the camera and runs the check a second later;
                // turning it off skips the camera.
                if(this.item.getFunctionTag().equals(functionTags[4])){
                    if (!this.item.isOn()) {
                        unlockHelper.open();
                        SecurityApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportUnlockStatus();
                            }
                        }, 1000);
                    }
                    Logger2.log("kvan","reveal intruder on");
                    this.item.setOn(!this.item.isOn());
                    this.bind(this.item);
                    // Needed beyond bind so the wrong-times row, which reads this row's flag, is
                    // redrawn as enabled or greyed.
                    adapter.notifyDataSetChanged();
                    AppLockSettings.getInstance().setRevealIntruderEnabled(this.item.isOn());

                    PreferenceStore storage = AppComponents.getInstance().getPreferences();
                    // Records once that the user has changed the intruder setting; later toggles
                    // leave the flag true.
                    if(!storage.getBoolean("key_intruder_setting_changed", false)){
                        storage.putBoolean("key_intruder_setting_changed", true);
                    }
                }
                if(this.item.getFunctionTag().equals(functionTags[7])){
                    Logger2.log("kvan","relock screen on");
                    // Only this row is rebound, since no other row depends on the relock flag.
                    this.item.setOn(!this.item.isOn());
                    this.bind(this.item);
                    AppLockSettings.getInstance().setRelockOnScreenOn(this.item.isOn());
                }
                if(this.item.getFunctionTag().equals(functionTags[6])){
                    Logger2.log("kvan","allow brief exit");
                    // The switch is not flipped here. This row changes only when loadData runs
                    // again, on resume or on a settings-changed event.
                    BriefExitDialog dialog = new BriefExitDialog( AppLockSettingActivity.this );
                    dialog.show();
                }
            }
            //wrong password times event
            if( v.equals( getRootView() ) && this.item.getType() == 3){
                if(this.item.getFunctionTag().equals(functionTags[5]) && this.item.getChildren().get(0).isOn()){
                    Logger2.log("kvan","allow wrong password times");

                    WrongTimesDialog dialog = new WrongTimesDialog( AppLockSettingActivity.this);
                    dialog.show();
                }else{
                    Logger2.log("kvan","reveal intruder is no on");
                }
            }

            // A tap anywhere on the brief exit row opens the same dialog as its switch.
            if( v.equals( getRootView() ) && this.item.getType() == 0
                    &&(this.item.getFunctionTag().equals(functionTags[6]))){
                Logger2.log("kvan","allow brief exit");
                BriefExitDialog dialog = new BriefExitDialog( AppLockSettingActivity.this );
                dialog.show();
            }

            //radio click event,
            if(v.equals( this.radioView) && this.item.getType() == 1){
                // This clears the on flag on every row of the unlock-mode group and sets this one
                // again only when its mode is already current. Otherwise the selected radio is read
                // back from getUnlockMode on the next loadData. Setup starts only when the chosen
                // mode differs from the current one.
                for(ChildItem child : this.item.getChildren()){
                    child.setOn(false);
                }
                if(this.item.getFunctionTag().equals(functionTags[0])){
                    Logger2.log("kvan","number mode");
                    if(AppLockSettings.MODE_NUMBERS != AppLockSettings.getInstance().getUnlockMode()){
                        InitializationPasswordActivity.startNumberSetup();
                    } else {
                        this.item.setOn(true);
                    }
                }
                if(this.item.getFunctionTag().equals(functionTags[1])){
                    Logger2.log("kvan","pattern mode");
                    if(AppLockSettings.MODE_PATTERN != AppLockSettings.getInstance().getUnlockMode()){
                        InitializationPasswordActivity.startPatternSetup();
                    } else {
                        this.item.setOn(true);
                    }
                }
            }
            //change password and email setting
            if(v.equals( getRootView() ) && this.item.getType() == 2){
                if(this.item.getFunctionTag().equals(functionTags[2])){

                    // Restarts setup for the current mode so the new passcode keeps the same kind;
                    // a mode that matches neither value does nothing.
                    int type = AppLockSettings.getInstance().getUnlockMode();
                    Logger2.log("kvan","change pass code " + type);

                    if(AppLockSettings.MODE_NUMBERS == type){
                        InitializationPasswordActivity.startNumberSetup();
                    } else if( AppLockSettings.MODE_PATTERN == type){
                        InitializationPasswordActivity.startPatternSetup();
                    }
                }
                if(this.item.getFunctionTag().equals(functionTags[3])){
                    Logger2.log("kvan","email setting");

                    InitializationPasswordActivity.startEmailSetup();
                }
            }
        }
    }

    //SettingListAdapter
    class SettingListAdapter extends BaseExpandableListAdapter{

        private List<GroupItem> groups;
        private Context context;

        /**
         * Keeps a reference to the activity's groupList rather than a copy, so the in-place
         * rebuild in loadData plus notifyDataSetChanged is enough to refresh.
         */
        public SettingListAdapter(List<GroupItem> groups, Context context)
        {
            this.groups = groups;
            this.context = context;
        }


        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.groups.get(groupPosition).getChildren().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return Integer.valueOf(groupPosition).longValue();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return Integer.valueOf(childPosition).longValue();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Expands each group as its header is drawn, which keeps the list fully open; the inflated
         * view and its holder are reused through the view tag.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
            GroupViewHolder viewHolder;
            View view = convertView;
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.security_setting_group,parent,false);
                viewHolder = new GroupViewHolder(view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (GroupViewHolder)view.getTag();
            }

            viewHolder.bind( this.groups.get(groupPosition) );
            return view;
        }


        /**
         * Inflates a row and its holder only when no recycled view is given, then binds the
         * current item so every draw shows the latest data.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            View view = convertView;
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.app_lock_setting_child_item,parent,false);
                viewHolder = new ChildViewHolder(view, this);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ChildViewHolder)view.getTag();
            }

            viewHolder.bind(this.groups.get(groupPosition).getChildren().get(childPosition));
            return view;
        }

        /**
         * Returns false so the list does not treat rows as selectable; all taps are handled by the
         * holder's click listeners.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            //do nothing
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            //do nothing
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }


}
