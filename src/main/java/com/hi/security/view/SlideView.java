/*
 * A bottom panel that the user drags or taps between a collapsed position, where only its top
 * strip down to a division line shows, and an expanded position that reveals rows of feature
 * entries over a dimming mask view found in the parent. Touches on the panel and on each entry
 * feed handleDragMove, which moves the view's y within [openedY, closedY] and fades the mask and
 * arrows by progress. On release, settle picks open or close from the last drag direction, while a
 * tap on an entry closes the panel and launches that entry's screen 300 ms later. onLayout must
 * run before any animation, because it builds the animators and, through updatePosition, computes
 * both positions from the parent's height. A weakly held handler replays an arrow hint while the
 * panel stays collapsed, and the view registers itself on the application's event bus, so its
 * owner must call unregisterListener.
 */
package com.hi.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.PremiumNewActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.activity.AppLockActivity;
import com.hi.security.function.applock.activity.AppLockPreActivity;
import com.hi.security.function.menu.activity.SecurityMenuSettingActivity;
import com.hi.security.notification.NotificationGuideActivity;
import com.hi.security.notification.NotificationManagerActivity;
import com.hi.security.scan.FullDiskScanActivity;
import com.hi.security.scan.permission.PermissionScanActivity;
import com.hi.security.wifi.state.WifiStateActivity;
import com.test.memory.MemoryCleanActivity;

import java.lang.ref.WeakReference;

import unnamed.AccountUtils;
import unnamed.ViewFinder;
import unnamed.ConfigChangedEvent;
import unnamed.AppComponents;
import unnamed.AppLockRecommender;
import unnamed.AppLockState;
import unnamed.AppLockLauncher;
import unnamed.ScanStateManager;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;
import unnamed.AppUtils;
import unnamed.ClickFilter;

public class SlideView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Both start at 0. onLayout treats either one still being 0 as setup not yet done, and
     * updatePosition later assigns parent-relative y values.
     */
    private float closedY;//手滑下去之后将会偏移的距离
    private float openedY;//手滑上去之后将会偏移的距离
    /**
     * Raw screen y of the finger at the last accepted move, which handleDragMove compares against
     * to set movingDown. onLayout seeds it with the view's own y.
     */
    private float lastY;
    /**
     * View y at which the current drag began; a drag places the view at startY minus the finger's
     * upward travel. It is reset when an open or close ends and in updatePosition.
     */
    private float startY;

    private View maskView;


    /**
     * Set by init and refresh, and consumed by updatePosition on the next layout, so positions are
     * recomputed once per request rather than on every layout pass.
     */
    private boolean needsPositionUpdate;

    private ImageView arrowUpView;
    private ImageView arrowDownView;

    private RelativeLayout wifiScanItem;
    private RelativeLayout appLockerItem;
    private RelativeLayout deepScanItem;
    private RelativeLayout notificationItem;
    private RelativeLayout permissionScanItem;
    private RelativeLayout intruderItem;
    private RelativeLayout accelerateItem;
    private RelativeLayout premiumItem;
    private RelativeLayout settingsItem;

    private LinearLayout contentLayout;
    private LinearLayout secondLineLayout;
    private LinearLayout thirdLineLayout;

    private ImageView arcView;

    /**
     * Distance in pixels a finger must travel from touch down, on either axis, before a move drags
     * the panel or an up counts as a drag rather than a tap.
     */
    private int touchSlop;

    private float touchDownX;
    private float touchDownY;

    /**
     * Becomes true only when a close animation completes and false when an open completes;
     * toggleMenu and the hint handler read it.
     */
    private boolean isCollapsed;
    private ClickFilter clickFilter;
    private SlideViewHandler autoHideHandler;

    /**
     * Set when an open animation finishes, and nothing here sets it back to false, so from then on
     * startArrowAnimation does nothing.
     */
    private boolean opened;
    /**
     * True from open() until close(), which lets onCloseEnd tell a completed close from one
     * overtaken by an open.
     */
    private boolean opening;

    private ObjectAnimator arrowBounceAnimator;
    private ObjectAnimator arrowFadeAnimator;


    private boolean movingDown;//代表手指是否向下滑动，用于自由滑动松手时判断是该回到打开状态
    // 还是关闭状态

    private boolean maskEnabled;//遮罩层是否打开

    private ObjectAnimator openAnimator;
    private ObjectAnimator closeAnimator;


    /**
     * When true, the premium-gated entries open their feature directly instead of the premium
     * screen. It is refreshed from preferences on every ConfigChangedEvent.
     */
    public boolean gpOutOfData = false;

    public SlideView(Context context) {
        super(context);
        init();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SlideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_slide_view, this);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        isCollapsed = true;
        gpOutOfData = isGpOutOfData();
        clickFilter = new ClickFilter();
        autoHideHandler = new SlideViewHandler(this);
        opened = false;
        opening = false;
        maskEnabled = false;
        // Guarded so an instance that is already registered is not registered again; the matching
        // call is in unregisterListener.
        if (!SecurityApplication.getEventBus().isRegistered(this)) {
            SecurityApplication.getEventBus().register(this);
        }
        // Forces the first layout to compute openedY and closedY.
        needsPositionUpdate = true;
    }

    private boolean isGpOutOfData() {
        // Any stored value other than the -1 default counts as set, so a missing key gives false.
        return AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        // First hint check comes 3 s after inflation; SlideViewHandler schedules the later ones.
        autoHideHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    public void startArrowAnimation() {
        // Plays the bounce and fade hint only while the panel has never finished opening and the
        // animators exist, which they do only after the first layout. It then asks the handler to
        // check again in 5 s; if either condition fails, nothing further is queued from here.
        if (!opened) {
            if (arrowBounceAnimator != null) {
                arrowBounceAnimator.start();
                arrowFadeAnimator.start();
                autoHideHandler.sendEmptyMessageDelayed(0, 5000L);
            }
        }
    }

    /**
     * 绑定所有组件
     */
    private void bindViews() {
        arrowUpView = ViewFinder.find(this, R.id.slide_view_arrow_up);
        wifiScanItem = ViewFinder.find(this, R.id.main_slide_wifi_scan);
        appLockerItem = ViewFinder.find(this, R.id.main_slide_app_locker);
        deepScanItem = ViewFinder.find(this, R.id.main_slide_deep_scan);
        notificationItem = ViewFinder.find(this, R.id.main_slide_notification_manager);
        permissionScanItem = ViewFinder.find(this, R.id.main_slide_permission_scan);
        intruderItem = ViewFinder.find(this, R.id.main_slide_intruder);
        accelerateItem = ViewFinder.find(this, R.id.main_slide_accelerate);
        premiumItem = ViewFinder.find(this, R.id.main_slide_premium_entrance);
        settingsItem = ViewFinder.find(this, R.id.main_slide_settings);
        contentLayout = ViewFinder.find(this, R.id.main_slide_content);
        secondLineLayout = ViewFinder.find(this, R.id.ll_slide_view_line2);
        thirdLineLayout = ViewFinder.find(this, R.id.ll_slide_view_line3);
        arcView = ViewFinder.find(this, R.id.slide_view_arc);
        arrowDownView = ViewFinder.find(this, R.id.slide_view_arrow_down);
        ((ViewGroup) arrowUpView.getParent()).setOnTouchListener(this);
        wifiScanItem.setOnTouchListener(this);
        appLockerItem.setOnTouchListener(this);
        deepScanItem.setOnTouchListener(this);
        notificationItem.setOnTouchListener(this);
        permissionScanItem.setOnTouchListener(this);
        intruderItem.setOnTouchListener(this);
        accelerateItem.setOnTouchListener(this);
        premiumItem.setOnTouchListener(this);
        settingsItem.setOnTouchListener(this);
        arcView.setOnTouchListener(this);
        ((ViewGroup) arrowUpView.getParent()).setClipChildren(false);
        updateAppLockerRedDot();

        // Both checks may call rearrangeItems. A second call does nothing, because rearrangeItems
        // only acts while the notification entry is still visible.
        if (!AccountUtils.notificationEntryEnabled) {
            rearrangeItems();
        }
        if (AccountUtils.isRestricted()) {
            if (AccountUtils.hideNotificationEntry) {
                rearrangeItems();
            }
        }
    }

    /**
     * Rewrites the entry labels from resources and marks the positions for recomputing on the next
     * layout pass.
     */
    public void refresh() {
        updateItemTexts();
        needsPositionUpdate = true;
    }

    public void updateItemTexts() {
        TextView wifiScanText = (TextView) wifiScanItem.findViewById(R.id.main_slide_wifi_scan_text);
        TextView appLockerText = (TextView) appLockerItem.findViewById(R.id.main_slide_app_locker_text);
        TextView deepScanText = (TextView) deepScanItem.findViewById(R.id.main_slide_deep_scan_text);
        TextView notificationText = (TextView) notificationItem.findViewById(R.id.slide_menu_noti_text);
        TextView permissionScanText = (TextView) permissionScanItem.findViewById(R.id.main_slide_permission_scan_text);
        TextView intruderText = (TextView) intruderItem.findViewById(R.id.main_slide_intruder_text);
        TextView accelerateText = (TextView) accelerateItem.findViewById(R.id.main_slide_accelerate_text);
        TextView premiumText = (TextView) premiumItem.findViewById(R.id.main_slide_premium_entrance_text);
        TextView settingsText = (TextView) settingsItem.findViewById(R.id.main_slide_settings_text);

        wifiScanText.setText(R.string.drawer_item_wifi_scan);
        appLockerText.setText(R.string.drawer_item_app_locker);
        deepScanText.setText(R.string.drawer_item_deep_scan);
        notificationText.setText(R.string.drawer_item_notification_manager);
        permissionScanText.setText(R.string.drawer_item_permission_scan);
        intruderText.setText(R.string.drawer_item_intruder);
        accelerateText.setText(R.string.drawer_item_accelerate);
        premiumText.setText(R.string.drawer_premium_entrance_text);
        settingsText.setText(R.string.common_settings);
    }

    /**
     * Moves the accelerate entry from the third line to the end of the second line and shows a
     * placeholder item. Only the first call changes anything, since the visibility check fails
     * once the notification entry is GONE.
     */
    private void rearrangeItems() {
        // 隐藏通知管理入口，把加速入口移到第二行
        if (notificationItem.getVisibility() == View.VISIBLE) {
            notificationItem.setVisibility(View.GONE);
            thirdLineLayout.removeView(accelerateItem);
            secondLineLayout.addView(accelerateItem);
            RelativeLayout invisiableItem = ViewFinder.find(this, R.id.main_slide_invisible);
            invisiableItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // One-time setup on the first layout, while either bound is still 0. The animators are
        // created with a dummy target; open and close replace it with the real from and to values
        // each time they run.
        if (closedY == 0 || openedY == 0) {
            lastY = getY();
            startY = lastY;
            closedY = lastY;
            lastY = closedY;

            closeAnimator = ObjectAnimator.ofFloat(this, "y", 0);
            closeAnimator.setDuration(300);
            closeAnimator.setInterpolator(new DecelerateInterpolator());
            closeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onCloseEnd();
                }
            });

            // Uses an overshoot interpolator, so the panel passes openedY slightly before
            // settling; its end runs onOpenEnd.
            openAnimator = ObjectAnimator.ofFloat(this, "y", 0);
            openAnimator.setDuration(400);
            openAnimator.setInterpolator(new OvershootInterpolator());
            openAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onOpenEnd();
                }
            });

            // The mask is a sibling looked up through the parent and may be absent, in which case
            // every null-checked mask step is skipped. Tapping the mask toggles the menu.
            maskView = ((ViewGroup) getParent()).findViewById(R.id.v_main_mask);
            if (maskView != null) {
                maskView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleMenu();
                    }
                });
            }

            // The hint lifts the arrow from y 0 to -100 px over 500 ms and snaps it back to 0 when
            // the animation finishes or is cancelled.
            arrowBounceAnimator = ObjectAnimator.ofFloat(arrowUpView, "y", 0, -100);
            arrowBounceAnimator.setDuration(500);
            arrowBounceAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    arrowUpView.setY(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    arrowUpView.setY(0);
                }
            });

            // Fades the arrow from 1 to 0 over 500 ms, then one reversed repeat brings it back to
            // 1, taking 1000 ms in total.
            arrowFadeAnimator = ObjectAnimator.ofFloat(arrowUpView, "alpha", 1.0f, 0f);
            arrowFadeAnimator.setDuration(500);
            arrowFadeAnimator.setRepeatCount(1);
            arrowFadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Called on every layout, but it does work only when needsPositionUpdate is set.
        updatePosition();
    }

    public void updatePosition() {
        // Must run after the parent has been laid out, since both bounds are derived from the
        // parent's height.
        if (needsPositionUpdate) {
            needsPositionUpdate = false;

            int parentHeight;

            LinearLayout linesContainer = ViewFinder.find(this, R.id.main_slide_lines);
            parentHeight = ((ViewGroup) getParent()).getHeight();

            int slideViewHeight = this.getHeight();
            View bottomPaddingView = ViewFinder.find(this, R.id.main_slide_bottom_padding_view);
            // Pushes all of the bottom padding view except its top padding below the parent's
            // bottom edge. Example: parent 1000, panel 600, padding view 100 tall with 20 top
            // padding gives 1000 - (600 - 100 + 20) = 480.
            openedY = parentHeight - (slideViewHeight - bottomPaddingView.getHeight() + bottomPaddingView.getPaddingTop());


            View divisionView = ViewFinder.find(this, R.id.main_slide_division);
            // Leaves a strip above the parent's bottom edge equal to the lines container's parent
            // top plus the division's top; for example, parent 1000 and tops 150 and 30 give 820.
            // The view is snapped to this position whatever its current state.
            float yOnTheBarLine = parentHeight - (((ViewGroup) linesContainer.getParent()).getTop() + divisionView.getTop());
            this.setY(yOnTheBarLine);
            closedY = yOnTheBarLine;
            startY = yOnTheBarLine;
        }
    }

    /**
     * progress runs from 0 (closed) to 1 (open), and the mask alpha follows it directly. The down
     * arrow uses 2p and the up arrow 2(1 - p), so both are 1 halfway; p = 0.25 gives down 0.5. An
     * arrow turns INVISIBLE only when its value reaches 0.
     */
    private void applyDragProgress(float progress) {
        if (maskView != null) {
            maskView.setAlpha(progress);
            // Shows the mask but leaves maskEnabled false, which is why close() also checks the
            // mask's visibility.
            if (maskView.getVisibility() != View.VISIBLE) {
                maskView.setVisibility(View.VISIBLE);
            }
        }

        float arrowDownAlpha = progress * 2;
        float arrowUpAlpha = (1 - progress) * 2;
        arrowUpView.setAlpha(arrowUpAlpha);
        arrowDownView.setAlpha(arrowDownAlpha);
        if (arrowDownAlpha > 0) {
            arrowDownView.setVisibility(View.VISIBLE);
        } else {
            arrowDownView.setVisibility(View.INVISIBLE);
        }

        if (arrowUpAlpha > 0) {
            arrowUpView.setVisibility(View.VISIBLE);
        } else {
            arrowUpView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Total travel from touch down, not the delta between events, decides both whether the slop is
     * passed and where the panel goes. For example, startY 820 and 100 px of upward travel give
     * 720.
     */
    public void handleDragMove(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Compares against the finger's last accepted position, so it reflects only the most
        // recent step; settle uses it as the release direction.
        movingDown = lastY - rawY < 0;
        float deltaX = rawX - touchDownX;
        float deltaY = touchDownY - rawY;

        if (Math.abs(deltaX) >= touchSlop || Math.abs(deltaY) >= touchSlop) {
            float newY = startY - deltaY;
            // Moves past either bound are ignored rather than clamped, so the panel stays at its
            // last in-range position and lastY is not updated.
            if (newY < openedY) {//向上滑动超出边界了
                return;
            }
            if (newY > closedY) {
                return;
            }
            setY(newY);

            //根据偏移的位置算渐变的百分比
            float dragProgress = (newY - openedY) / (closedY - openedY);
            // dragProgress is 0 at openedY and 1 at closedY, hence the inversion. With bounds 480
            // and 820, y 650 gives 170/340 = 0.5.
            applyDragProgress(1 - dragProgress);
            lastY = rawY;
        }
    }

    /**
     * 手势动画完全关上后执行
     */
    public void onCloseEnd() {
        // If open() ran after this close started, the opening flag is set, and this end only
        // clears it and skips the collapsed-state reset.
        if (opening) {
            opening = false;
        } else {
            arrowUpView.setVisibility(View.VISIBLE);
            arrowUpView.setAlpha(1);
            arrowDownView.setAlpha(0);
            isCollapsed = true;
            // The next drag starts from wherever the panel came to rest.
            startY = getY();

            // maskView is non-null whenever maskEnabled is true, because setViewMaskEnabled(true)
            // is only reached after a null check.
            if (maskEnabled) {
                setViewMaskEnabled(false);
            }
        }
    }

    /**
     * Marks the panel expanded, records its y as the next drag origin and sets opened, which stops
     * further arrow hints. The opening flag stays true until close() runs.
     */
    public void onOpenEnd() {
        arrowDownView.setVisibility(View.VISIBLE);
        arrowUpView.setY(0);
        isCollapsed = false;

        startY = getY();
        opened = true;
    }

    /**
     * 设置遮罩开关
     *
     * @param enable 要不要遮罩
     */
    private void setViewMaskEnabled(boolean enable) {
        // Precondition: maskView is non-null. Every caller ensures this, either directly or
        // through maskEnabled.
        if (enable) {
            maskEnabled = true;
            // A mask left at full alpha is reset to 0 so the fade-in is visible. A mask partly
            // faded by a drag fades from its current alpha instead, for example from 0.6 to 1.
            if (maskView.getAlpha() == 1) {
                maskView.setAlpha(0);
            }
            maskView.setVisibility(VISIBLE);
            maskView.animate().alpha(1).setDuration(300).start();
        } else {
            maskEnabled = false;
            maskView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    maskView.setVisibility(View.GONE);
                    // The listener is removed once it fires, because ViewPropertyAnimator keeps it
                    // for later animations on the same view, where it would hide the mask again.
                    maskView.animate().setListener(null);
                }
            }).start();
        }
    }

    public void close() {
        //动画回到关闭状态
        opening = false;
        // Visibility is checked too, because a drag shows the mask without setting maskEnabled.
        if (maskEnabled || (maskView != null && maskView.getVisibility() == View.VISIBLE)) {
            setViewMaskEnabled(false);
        }

        // Animates from wherever the panel is now, so a close from mid-drag covers the remaining
        // distance in the full 300 ms.
        closeAnimator.setFloatValues(getY(), closedY);
        closeAnimator.start();
        arrowDownView.animate().alpha(0).setDuration(300).start();
    }

    public void open() {
        //动画回到打开状态，并打开遮罩
        opening = true;
        // Starts from the current y, so a release mid-drag continues from that point toward
        // openedY.
        openAnimator.setFloatValues(getY(), openedY);
        openAnimator.start();
        if (!maskEnabled && maskView != null) {
            setViewMaskEnabled(true);
        }

        arrowDownView.setVisibility(View.VISIBLE);
        arrowDownView.animate().alpha(1.0f).setDuration(150).start();
        arrowUpView.animate().alpha(0).setDuration(150).start();
    }

    /**
     * Decides only by the direction of the last move, not by position, so a panel dragged near
     * closed and released while moving up still opens.
     */
    public void settle() {
        //松手时根据滑动方向决定打开还是关闭
        if (!movingDown) {
            open();

            reportSlideShow("2");
        } else {
            close();
        }
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    /**
     * 响应手势滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches that land on the panel outside the children wired to onTouch. It always
        // consumes the gesture and has no tap case: every up settles using movingDown from the
        // last move, which carries over from an earlier gesture if this one had no move.
        cancelArrowAnimations();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            handleDragMove(event);
        } else if (action == MotionEvent.ACTION_UP) {
            settle();
        }
        return true;
    }

    public void onEventMainThread(ConfigChangedEvent event) {
        gpOutOfData = isGpOutOfData();
    }

    /**
     * Any touch stops the hint. This assumes the first layout has already created both animators.
     * Cancelling the bounce resets y through its listener, but the fade has no listener, so alpha
     * is restored here.
     */
    private void cancelArrowAnimations() {
        if (arrowBounceAnimator.isRunning()) {
            arrowBounceAnimator.cancel();
        }

        if (arrowFadeAnimator.isRunning()) {
            arrowFadeAnimator.cancel();
            arrowUpView.setAlpha(1.0f);
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        cancelArrowAnimations();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            handleDragMove(event);
        } else if (action == MotionEvent.ACTION_UP) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            float deltaX = rawX - touchDownX;
            float deltaY = touchDownY - rawY;
            if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                onItemClicked(v);
            } else {
                settle();
            }
        }
        return true;
    }

    private void onItemClicked(View view) {
        // Taps rejected by ClickFilter are dropped. The panel starts closing at once, and the
        // entry's action runs after 300 ms, which equals the close animation's duration.
        if (clickFilter.isFastClick(view)) {
            return;
        }
        final int id = view.getId();
        close();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case R.id.slide_view_arrow_up:
                        toggleMenu();
                        break;

                    case R.id.main_slide_wifi_scan:
                        openWifiScan();
                        break;

                    case R.id.main_slide_app_locker:
                        openAppLocker();
                        break;

                    case R.id.main_slide_deep_scan:
                        openDeepScan();
                        break;

                    case R.id.main_slide_notification_manager:
                        openNotificationManager();
                        break;

                    case R.id.main_slide_permission_scan:
                        openPermissionScan();
                        break;

                    case R.id.main_slide_intruder:
                        openIntruder();
                        break;

                    case R.id.main_slide_accelerate:
                        openMemoryClean();
                        break;

                    case R.id.main_slide_premium_entrance:
                        openPremium();
                        break;

                    case R.id.main_slide_settings:
                        openSettings();
                        break;

                    // Ids without a case, such as the arc view's, toggle the panel instead.
                    default:
                        toggleMenu();
                        break;
                }
            }
        }, 300);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), SecurityMenuSettingActivity.class);
        getContext().startActivity(intent);
        reportSlideClick("9");
    }

    private void openPremium() {
        Intent intent = new Intent(getContext(), PremiumNewActivity.class);
        // The guide_index extra is 6 here, 3 from openIntruder, and 2 from openPermissionScan and
        // openNotificationManager.
        intent.putExtra("guide_index", 6);
        getContext().startActivity(intent);
        reportSlideClick("8");
    }

    private void openMemoryClean() {
        Intent intent = new Intent(getContext(), MemoryCleanActivity.class);
        getContext().startActivity(intent);
        reportSlideClick("4");
    }

    private void openIntruder() {
        // The feature is unlocked by gpOutOfData or a stored APPLCOK_MODULE_PERMISSION flag;
        // otherwise the tap goes to the premium screen. pendingIntruderShow is set true before
        // launching, whereas openAppLocker sets it false, and users without a password go to
        // AppLockPreActivity first. Exceptions are printed and swallowed, and the click is
        // reported either way.
        boolean premiumModule = isPermissionEnabled("APPLCOK_MODULE_PERMISSION");
        if (gpOutOfData || premiumModule) {
            try {
                if (!AppLockRecommender.getInstance().isEnabled()) {
                    AppLockRecommender.getInstance().setEnabled(true);
                }

                AppLockActivity.pendingIntruderShow = true;
                if (AppLockState.getInstance().isPasswordSet()) {
                    AppLockLauncher.getInstance().launch(new ComponentName(getContext(), AppLockActivity.class));
                } else {
                    getContext().startActivity(AppLockPreActivity.createIntent(getContext()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(getContext(), PremiumNewActivity.class);
            intent.putExtra("guide_index", 3);
            getContext().startActivity(intent);
        }
        reportSlideClick("6");
    }

    private void openPermissionScan() {
        boolean premiumModule = isPermissionEnabled("PRIVACY_MODULE_PERMISSION");
        if (gpOutOfData || premiumModule) {
            Intent intent = new Intent(getContext(), PermissionScanActivity.class);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), PremiumNewActivity.class);
            intent.putExtra("guide_index", 2);
            getContext().startActivity(intent);
        }
        reportSlideClick("5");
    }

    private void openNotificationManager() {
        boolean premiumModule = isPermissionEnabled("NOTIFICATION_MODULE_PERMISSION");
        if (gpOutOfData || premiumModule) {
            // When unlocked, whether the notification listener is enabled decides between the
            // manager screen and the guide screen.
            if (AppUtils.isNotificationListenerEnabled(getContext())) {
                Intent intent = new Intent(getContext(), NotificationManagerActivity.class);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), NotificationGuideActivity.class);
                getContext().startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getContext(), PremiumNewActivity.class);
            intent.putExtra("guide_index", 2);
            getContext().startActivity(intent);
        }
        reportSlideClick("7");
    }

    private void openDeepScan() {
        Intent intent = new Intent(getContext(), FullDiskScanActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, 10);
        reportSlideClick("3");
    }

    /**
     * Enables the lock in ScanStateManager and turns on the recommender, then launches like
     * openIntruder. Afterwards it stores two flags: one records the menu click, and the other
     * hides the red dot now and, through updateAppLockerRedDot, on later binds.
     */
    public void openAppLocker() {
        ScanStateManager.getInstance().enableLock();
        try {
            if (!AppLockRecommender.getInstance().isEnabled()) {
                AppLockRecommender.getInstance().setEnabled(true);
            }

            AppLockActivity.pendingIntruderShow = false;
            if (AppLockState.getInstance().isPasswordSet()) {
                AppLockLauncher.getInstance().launch(new ComponentName(getContext(), AppLockActivity.class));
            } else {
                getContext().startActivity(AppLockPreActivity.createIntent(getContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppComponents.getInstance().getPreferences().putBoolean("key_applock_recommend_notification_menu_clicked", true);
        reportSlideClick("2");
        ImageView redImage = ViewFinder.find(this, R.id.main_slide_app_locker_red_point);
        redImage.setVisibility(GONE);
        AppComponents.getInstance().getPreferences().putBoolean("key_has_enter_app_locker_activity", true);
    }

    private void toggleMenu() {
        // isCollapsed only changes when an animation ends, so a toggle during a running animation
        // acts on the previous state.
        if (isCollapsed) {
            open();

            reportSlideShow("1");
        } else {
            close();
        }
    }

    private void openWifiScan() {
        Intent intent = new Intent(getContext(), WifiStateActivity.class);
        getContext().startActivity(intent);
        reportSlideClick("1");
    }

    /**
     * 上报slide（侧边栏功能滑动栏）的点击事件
     *
     * @param position 被点击的item序号
     */
    private void reportSlideClick(String position) {
        Statistics101Bean bean = Statistics101Bean.create();
        // Entry codes sent: 1 wifi, 2 app locker, 3 deep scan, 4 accelerate, 5 permission scan, 6
        // intruder, 7 notification, 8 premium, 9 settings.
        bean.operateId = "side_but_cli";
        bean.entrance = position;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * 上报slide（侧边栏功能滑动栏）的出现事件
     *
     * @param messageToReport 打开方式的序号
     */
    private void reportSlideShow(String messageToReport) {
        Statistics101Bean bean = Statistics101Bean.create();
        // The entrance is "1" when toggleMenu opens the panel and "2" when a drag release does.
        bean.operateId = "home_side_show";
        bean.entrance = messageToReport;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * The owner must call this when done with the view, because init registers it on the bus.
     */
    public void unregisterListener() {
        SecurityApplication.getEventBus().unregister(this);
    }


    /**
     * 我们已经进过锁应用功能了，隐藏小红点
     */
    private void updateAppLockerRedDot() {
        // The flag is written by openAppLocker, so the dot stays hidden on every later bind.
        if (AppComponents.getInstance().getPreferences().getBoolean("key_has_enter_app_locker_activity", false)) {
            ImageView appLockerRedPoint = ViewFinder.find(this, R.id.main_slide_app_locker_red_point);
            appLockerRedPoint.setVisibility(View.GONE);
        }
    }

    private boolean isPermissionEnabled(String str) {
        // Reads the boolean preference named by str and returns false when it is absent.
        return AppComponents.getInstance().getPreferences().getBoolean(str, false);
    }


    /**
     * 定时触发箭头提示动画，只持有view的弱引用
     */
    static class SlideViewHandler extends Handler {

        /**
         * Queued delayed messages hold the handler, not the view, so the view can be collected
         * meanwhile, and a null result ends the chain.
         */
        private WeakReference<SlideView> viewRef;
        /**
         * Starts at 10 and drops on each collapsed check, but it only limits rescheduling while
         * the panel is expanded; after ten collapsed checks, an expanded check queues nothing
         * more.
         */
        private int remainingChecks;

        public SlideViewHandler(SlideView view) {
            viewRef = new WeakReference<SlideView>(view);
            remainingChecks = 10;
        }

        @Override
        public void handleMessage(Message msg) {
            // Collapsed: plays the hint, which requeues itself in 5 s. Expanded: polls again in 5
            // s while checks remain.
            SlideView view = viewRef.get();
            if (view != null) {
                if (view.isCollapsed()) {
                    remainingChecks--;
                    view.startArrowAnimation();
                } else {
                    if (remainingChecks > 0) {
                        this.sendEmptyMessageDelayed(0, 5000L);
                    }
                }
            }
        }
    }
}
