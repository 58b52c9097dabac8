/*
 * A premium upsell screen that auto-rotates four guide pages and sells a yearly or monthly
 * subscription through PurchaseManager. A single-thread scheduler advances currentGuide every five
 * seconds and posts to a Handler, which moves the pager on the thread that built the activity.
 * Rotation stops when the user touches the container, drags the pager or leaves the app, and
 * restarts on resume. Billing state arrives asynchronously: until the inventory callback sets
 * priceLoaded, a buy tap shows a loading dialog and stores the plan in pendingYearly, and the
 * callback then dismisses the dialog and continues the purchase. Purchase results return through
 * onActivityResult, which has to be forwarded to the billing manager.
 */
package com.hi.security;

import com.hi.security.application.SecurityApplication;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hi.security.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.BillingResult;
import unnamed.ClickFilter;
import unnamed.DisplayUtil;
import unnamed.DialogBuilder;
import unnamed.Inventory;
import unnamed.PremiumDialogBuilder;
import unnamed.Purchase;
import unnamed.PurchaseManager;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class PremiumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private List<View> guidePages;
    private int currentGuide;
    private Handler scrollHandler;
    private ViewPager guideViewPager;
    private LinearLayout container;
    private ScheduledExecutorService autoScrollExecutor;
    private PurchaseManager billingManager;
    /**
     * Starts from the stored preference in initViews and is replaced by the inventory callback. It
     * also selects the title and the statistics tab value.
     */
    private boolean purchased;
    /**
     * Entrance value from the launching intent, default 1. It is sent with every statistics event
     * and with a successful purchase report.
     */
    private int guideIndex;
    private boolean priceLoaded;
    private ProgressDialog loadingDialog;
    /**
     * The plan a buy tap asked for while prices were still loading; the inventory callback reads
     * it again.
     */
    private boolean pendingYearly;
    private ClickFilter clickGuard;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_premium);
        this.clickGuard = new ClickFilter();
        // The four guide pages are inflated once and kept for the activity's lifetime;
        // GuideAdapter adds and removes these same instances.
        View page = this.getLayoutInflater().inflate(R.layout.premium_guide_intruder_alert, (ViewGroup) null);
        this.guidePages.add(page);
        page = this.getLayoutInflater().inflate(R.layout.premium_guide_privacy_censor, (ViewGroup) null);
        this.guidePages.add(page);
        page = this.getLayoutInflater().inflate(R.layout.premium_guide_no_ad, (ViewGroup) null);
        this.guidePages.add(page);
        page = this.getLayoutInflater().inflate(R.layout.premium_guide_more, (ViewGroup) null);
        this.guidePages.add(page);
        this.initViews();
        Intent intent = this.getIntent();
        if (intent != null) {
            this.guideIndex = intent.getIntExtra("guide_index", 1);
            // Entrance 2 opens on the second guide page (index 1); any other value starts at the
            // first.
            if (this.guideIndex == 2) {
                this.currentGuide = 1;
                this.guideViewPager.setCurrentItem(this.currentGuide);
            }
        }

        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "pre_page_show";
        event.entrance = String.valueOf(this.guideIndex);
        event.tab = "1";
        event.statisticsObject = "2";
        StatisticsUploader.upload101Bean(event);
        this.billingManager = new PurchaseManager();
        this.billingManager.initialize(this, new PurchaseManager.InventoryListener() {
            public void onInventoryChanged(int response, Inventory inventory) {
                priceLoaded = true;
                if (inventory != null) {
                    List<Purchase> purchases = inventory.getPurchases();
                    // Only the first purchase decides. It counts as owned if it auto-renews or its
                    // purchase state is 0; an empty list means not owned.
                    if (purchases.size() == 0) {
                        purchased = false;
                    } else {
                        Purchase first = purchases.get(0);
                        if (first.isAutoRenewing()) {
                            purchased = true;
                        } else if (first.getPurchaseState() == 0) {
                            purchased = true;
                        } else {
                            purchased = false;
                        }
                    }

                    updateTitle(purchased);
                }

                // A purchase was requested while the inventory was still loading
                if (loadingDialog != null) {
                    // The dialog is dismissed and nulled first, so a later inventory callback
                    // won't buy again. priceLoaded is already true, so purchaseOrWait goes
                    // straight to purchase. If the user cancelled the dialog, loadingDialog is
                    // null and nothing is bought.
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    purchaseOrWait(pendingYearly);
                }

            }
        });
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving via home or another app stops the rotation; onResume starts a fresh scheduler.
        if (this.autoScrollExecutor != null) {
            this.autoScrollExecutor.shutdownNow();
            this.autoScrollExecutor = null;
        }

    }

    protected void onResume() {
        super.onResume();
        // Shutting down any earlier scheduler keeps just one rotation running. The first advance
        // comes 5 seconds after resume, and each later one 5 seconds after the previous run ends.
        if (this.autoScrollExecutor != null) {
            this.autoScrollExecutor.shutdownNow();
        }
        this.autoScrollExecutor = Executors.newSingleThreadScheduledExecutor();
        this.autoScrollExecutor.scheduleWithFixedDelay(new PremiumActivity.AutoScrollTask(), 5L, 5L, TimeUnit.SECONDS);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager sees every result first; only results it does not claim reach the
        // default handling.
        if (!this.billingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing manager, which onCreate must have created.
        this.billingManager.dispose();
    }

    public PremiumActivity() {
        this.guidePages = new ArrayList<View>();
        this.currentGuide = 0;
        this.purchased = false;
        this.guideIndex = 1;
        this.priceLoaded = false;
        this.pendingYearly = true;
        // Created in the constructor, so it belongs to the thread that builds the activity.
        // AutoScrollTask runs on the scheduler thread and changes the pager only through this
        // handler.
        this.scrollHandler = new Handler() {
            public void handleMessage(Message message) {
                guideViewPager.setCurrentItem(currentGuide);
            }
        };
    }

    // Advances the guide pager to the next page
    class AutoScrollTask implements Runnable {
        private AutoScrollTask() {
        }

        public void run() {
            // With four pages the index goes 0, 1, 2, 3 and wraps from 3 back to 0. The size check
            // avoids a modulo by zero.
            if (guidePages.size() > 0) {
                currentGuide = (currentGuide + 1) % guidePages.size();
                scrollHandler.obtainMessage().sendToTarget();
            }

        }
    }

    private void initViews() {
        View button = ViewFinder.find(this, R.id.ib_back);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.guideViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.container = (LinearLayout) this.findViewById(R.id.container);
        // A limit of 3 on four pages keeps every guide page attached, so rotation never destroys
        // and re-adds a page.
        this.guideViewPager.setOffscreenPageLimit(3);
        this.guideViewPager.setPageMargin(DisplayUtil.dpToPx(16.0F, SecurityApplication.getAppContext()));
        // Any touch in the container stops auto-rotation until the next resume, and the event is
        // forwarded to the pager.
        this.container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (autoScrollExecutor != null) {
                    autoScrollExecutor.shutdownNow();
                    autoScrollExecutor = null;
                }

                return guideViewPager.dispatchTouchEvent(event);
            }
        });
        this.guideViewPager.setAdapter(this.new GuideAdapter());
        this.guideViewPager.addOnPageChangeListener(this);
        button = ViewFinder.find(this, R.id.premiumYearButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps that clickGuard reports as too fast are dropped, so quick repeats do not
                // start extra purchase flows.
                if (!clickGuard.isFastClick(view)) {
                    purchaseOrWait(true);
                }
            }
        });
        button = ViewFinder.find(this, R.id.premiumMonthButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!clickGuard.isFastClick(view)) {
                    purchaseOrWait(false);
                }
            }
        });
        // Any stored value other than the -1 default counts as purchased, so the title is right
        // before billing replies.
        this.purchased = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
        this.updateTitle(this.purchased);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The loading dialog is cancelable. Cancelling clears loadingDialog, which the inventory
     * callback reads as no purchase pending.
     */
    private void purchaseOrWait(boolean yearly) {
        if (this.priceLoaded) {
            this.purchase(yearly);
        } else {
            this.pendingYearly = yearly;
            this.loadingDialog = ProgressDialog.show(this, (CharSequence) null, this.getResources().getString(R.string.premium_guide_loading), false, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }

    }

    /**
     * When owned, the purchased title shows and the bottom purchase area becomes INVISIBLE (4) but
     * keeps its space. Otherwise the normal title shows and the area is VISIBLE (0).
     */
    private void updateTitle(boolean isPurchased) {
        TextView title = (TextView) ViewFinder.find(this, R.id.premiumTitle);
        View bottom = ViewFinder.find(this, R.id.premiumBottom);
        if (isPurchased) {
            title.setText(R.string.premium_guide_title_purchased);
            bottom.setVisibility(4);
        } else {
            title.setText(R.string.premium_guide_title);
            bottom.setVisibility(0);
        }

    }

    /**
     * The yearly flag picks one of two product ids. The buy event is uploaded right after the flow
     * launches, whether or not it completes; its tab is 2 when already owned, 1 otherwise.
     */
    private void purchase(boolean yearly) {
        String productId = null;
        if (null == null) {
            if (yearly) {
                productId = "com.hi.security.annual_premium_2399";
            } else {
                productId = "com.hi.security.monthly_premium_299";
            }
        }

        this.billingManager.launchPurchaseFlow(this, productId, new PurchaseManager.PurchaseListener() {
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                int response = result.getResponse();
                // Response 0 is the success path: the title updates, the premium flag is stored,
                // the shared dialog shows and the purchase is reported with this entrance.
                // Response -2011 shows an error toast, and other codes pass silently.
                if (result.getResponse() == 0) {
                    updateTitle(true);
                    // Billing confirmed the purchase: only now is premium set
                    AppUtils.setGpOutOfData(true);
                    PremiumActivity.showPurchasedDialog(PremiumActivity.this);
                    billingManager.reportPurchaseSuccess(purchase, String.valueOf(guideIndex), "2");
                } else if (response == -2011) {
                    Toast.makeText(PremiumActivity.this, R.string.premium_gp_error, Toast.LENGTH_LONG).show();
                }

            }
        });
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = yearly ? "pre_buy_year" : "pre_buy_month";
        event.entrance = String.valueOf(this.guideIndex);
        event.tab = this.purchased ? "2" : "1";
        event.statisticsObject = "2";
        StatisticsUploader.upload101Bean(event);
    }

    /**
     * Static so PremiumNewActivity can reuse it. The height is 184dp converted to pixels, for
     * example 368 at density 2.0. The callback ignores the result.
     */
    public static void showPurchasedDialog(Activity activity) {
        PremiumDialogBuilder builder = new PremiumDialogBuilder(activity, true);
        builder.setHeight((int) (184.0F * activity.getResources().getDisplayMetrics().density));
        builder.setTitle(R.string.premium_guide_dialog_title);
        builder.setMessage(R.string.premium_guide_dialog_desc);
        builder.setTopBackground(R.drawable.common_dialog_roundconner_top_bg_white);
        builder.setIcon(R.drawable.ic_purchased);
        builder.setTitleColor(R.color.common_dialog_title);
        builder.setSingleButton();
        builder.setPositiveText(R.string.premium_guide_dialog_ok);
        builder.setCallback(new DialogBuilder.DialogCallback() {
            public void onResult(boolean confirmed) {
            }
        });
        builder.show();
    }

    /**
     * Both views are invalidated on every scroll step, not only when a page settles.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.guideViewPager != null) {
            this.guideViewPager.invalidate();
        }

        if (this.container != null) {
            this.container.invalidate();
        }

    }

    /**
     * The dot at the selected index gets the focus drawable and all others the normal one; for
     * position 2 the third dot is focused. Every child of the dots layout must be an ImageView.
     */
    public void onPageSelected(int position) {
        LinearLayout dots = (LinearLayout) this.findViewById(R.id.pagerDots);

        for (int index = 0; index < dots.getChildCount(); ++index) {
            ImageView dot = (ImageView) dots.getChildAt(index);
            if (dot != null) {
                dot.setImageResource(position == index ? R.drawable.dot_focus : R.drawable.dot_normal);
            }
        }

    }

    public void onPageScrollStateChanged(int state) {
        // State 1 is a user drag. Because the scheduler is nulled here, the slide event is
        // uploaded at most once per resume, and not at all if a container touch stopped rotation
        // first.
        if (state == 1 && this.autoScrollExecutor != null) {
            this.autoScrollExecutor.shutdownNow();
            this.autoScrollExecutor = null;
            Statistics101Bean event = Statistics101Bean.create();
            event.operateId = "pre_slide";
            StatisticsUploader.upload101Bean(event);
        }

    }

    /**
     * Uses the prebuilt guide views as their own page keys, so isViewFromObject is an identity
     * check. destroyItem only detaches a view, which instantiateItem can add again later.
     */
    class GuideAdapter extends PagerAdapter {

        public int getCount() {
            return guidePages.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void destroyItem(ViewGroup group, int position, Object object) {
            group.removeView((View) object);
        }

        public Object instantiateItem(ViewGroup group, int position) {
            View page = guidePages.get(position);
            group.addView(page);
            return page;
        }
    }
}
