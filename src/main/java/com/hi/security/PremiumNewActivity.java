/*
 * A single-button premium screen where the user picks a yearly or monthly plan and buys it through
 * PurchaseManager. Tapping a plan row swaps the selection icons and records the choice in
 * pendingYearly, which purchase later reads to pick the product. The buy button calls
 * purchaseOrWait, which buys at once or shows a loading dialog until the inventory callback sets
 * priceLoaded and resumes the purchase. Owned state starts from a stored preference and is
 * replaced when the inventory arrives or a purchase succeeds, and updateViews switches the layout
 * between the offer and the purchased view. Purchase results return through onActivityResult,
 * which has to be forwarded to the billing manager.
 */
package com.hi.security;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hi.security.activity.BaseActivity;

import java.util.List;

import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.BillingResult;
import unnamed.ClickFilter;
import unnamed.Inventory;
import unnamed.Purchase;
import unnamed.PurchaseManager;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class PremiumNewActivity extends BaseActivity {
    private PurchaseManager billingManager;
    private boolean purchased;
    private int guideIndex;
    private boolean priceLoaded;
    private ProgressDialog loadingDialog;
    /**
     * Current plan choice, yearly by default. The plan rows change it and purchase reads it when
     * the flow starts.
     */
    private boolean pendingYearly;
    private ClickFilter clickGuard;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_premium_new);
        this.clickGuard = new ClickFilter();
        this.initViews();
        Intent intent = this.getIntent();
        if (intent != null) {
            this.guideIndex = intent.getIntExtra("guide_index", 1);
            // The sale notice event is sent only when both sale extras are present; either one
            // alone is ignored.
            String saleArea = intent.getStringExtra("sale-area");
            String saleType = intent.getStringExtra("sale-type");
            if (saleArea != null && saleType != null) {
                Statistics101Bean saleEvent = Statistics101Bean.create();
                saleEvent.operateId = "c000_sale_notice";
                saleEvent.entrance = saleArea;
                saleEvent.tab = saleType;
                StatisticsUploader.upload101Bean(saleEvent);
            }
        }

        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "pre_page_show";
        event.entrance = String.valueOf(this.guideIndex);
        // Tab 2 marks this screen's page-show event; the guide-pager screen reports 1.
        event.tab = "2";
        event.statisticsObject = "2";
        StatisticsUploader.upload101Bean(event);
        this.billingManager = new PurchaseManager();
        this.billingManager.initialize(this, new PurchaseManager.InventoryListener() {
            public void onInventoryChanged(int response, Inventory inventory) {
                priceLoaded = true;
                if (inventory != null) {
                    List<Purchase> purchases = inventory.getPurchases();
                    // Only the first purchase is checked. It counts as owned if it auto-renews or
                    // its state is 0; no purchases means not owned.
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

                    updateViews(purchased);
                }

                // A purchase was requested while the inventory was still loading
                if (loadingDialog != null) {
                    // No plan is passed: purchase uses whatever pendingYearly holds now. The
                    // dialog is cleared first so a later callback won't buy again. A cancelled
                    // dialog is already null, so nothing is bought.
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    purchase();
                }

            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        this.billingManager.dispose();
    }

    public PremiumNewActivity() {
        this.purchased = false;
        this.guideIndex = 1;
        this.priceLoaded = false;
        this.pendingYearly = true;
    }

    private void initViews() {
        View backButton = ViewFinder.find(this, R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final TextView yearOldPrice = (TextView) ViewFinder.find(this, R.id.premiumYearDesc1);
        final TextView monthOldPrice = (TextView) ViewFinder.find(this, R.id.premiumMonthDesc1);
        // The plan-row listeners capture these icons, so the selection image and pendingYearly
        // always change together.
        final ImageView yearIcon = (ImageView) ViewFinder.find(this, R.id.premiumYearIcon);
        final ImageView monthIcon = (ImageView) ViewFinder.find(this, R.id.premiumMonthIcon);
        View view = ViewFinder.find(this, R.id.premiumYear);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                yearIcon.setImageResource(R.drawable.ic_selected_premium);
                monthIcon.setImageResource(R.drawable.ic_unselected);
                pendingYearly = true;
            }
        });
        view = ViewFinder.find(this, R.id.premiumMonth);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                yearIcon.setImageResource(R.drawable.ic_unselected);
                monthIcon.setImageResource(R.drawable.ic_selected_premium);
                pendingYearly = false;
            }
        });
        view = ViewFinder.find(this, R.id.premiumBuyButton);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                // Taps that clickGuard reports as too fast are dropped.
                if (!clickGuard.isFastClick(clicked)) {
                    purchaseOrWait();
                }
            }
        });
        ViewFinder.find(this, R.id.premiumIcon);
        ViewFinder.find(this, R.id.premiumTitle);
        ViewFinder.find(this, R.id.premium77);
        ViewFinder.find(this, R.id.premiumSE);
        TextView yearPrice = (TextView) ViewFinder.find(this, R.id.premiumYearDesc2);
        TextView monthPrice = (TextView) ViewFinder.find(this, R.id.premiumMonthDesc2);
        // The old and new price texts come from fixed string resources, not from the billing
        // inventory.
        yearOldPrice.setText(R.string.premium_guide_new_price_year_left_40);
        yearPrice.setText(R.string.premium_guide_new_price_year_right_2399);
        monthOldPrice.setText(R.string.premium_guide_new_price_month_left_5);
        monthPrice.setText(R.string.premium_guide_new_price_month_right_299);
        // Strike through the old prices
        yearOldPrice.getPaint().setFlags(16);
        monthOldPrice.getPaint().setFlags(16);
        // Any stored value other than -1 counts as owned, a first guess until billing replies.
        this.purchased = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
        this.updateViews(this.purchased);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.billingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * No plan is stored here, because pendingYearly already holds the row selection. The dialog is
     * cancelable, and cancelling clears loadingDialog so the inventory callback won't continue the
     * purchase.
     */
    private void purchaseOrWait() {
        if (this.priceLoaded) {
            this.purchase();
        } else {
            this.loadingDialog = ProgressDialog.show(this, (CharSequence) null, this.getResources().getString(R.string.premium_guide_loading), false, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }

    }

    /**
     * Both branches show the title and icon and hide premium77 and premiumSE (GONE, 8). When
     * owned, the guide container is hidden and the purchased title shows; otherwise the container
     * is VISIBLE (0) with the new title.
     */
    private void updateViews(boolean isPurchased) {
        LinearLayout guideContainer = (LinearLayout) ViewFinder.find(this, R.id.premium_guide_container);
        TextView title = (TextView) ViewFinder.find(this, R.id.premiumTitle);
        View icon = ViewFinder.find(this, R.id.premiumIcon);
        View premium77 = ViewFinder.find(this, R.id.premium77);
        View premiumSE = ViewFinder.find(this, R.id.premiumSE);
        if (isPurchased) {
            title.setText(R.string.premium_guide_title_purchased);
            title.setVisibility(0);
            icon.setVisibility(0);
            guideContainer.setVisibility(8);
            premium77.setVisibility(8);
            premiumSE.setVisibility(8);
        } else {
            title.setVisibility(0);
            icon.setVisibility(0);
            premium77.setVisibility(8);
            premiumSE.setVisibility(8);
            title.setText(R.string.premium_guide_new_title);
            guideContainer.setVisibility(0);
        }

    }

    /**
     * pendingYearly picks the product id. The buy event is uploaded as soon as the flow launches,
     * before any result; its tab is 2 if already owned, 1 otherwise.
     */
    private void purchase() {
        String productId = null;
        if (null == null) {
            if (this.pendingYearly) {
                productId = "com.hi.security.annual_premium_2399";
            } else {
                productId = "com.hi.security.monthly_premium_299";
            }
        }

        this.billingManager.launchPurchaseFlow(this, productId, new PurchaseManager.PurchaseListener() {
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                int response = result.getResponse();
                // Success (0) updates the views, stores the premium flag, shows the purchased
                // dialog shared from PremiumActivity and reports the purchase. Response -2011
                // shows an error toast, and any other response is ignored.
                if (result.getResponse() == 0) {
                    updateViews(true);
                    // Billing confirmed the purchase: only now is premium set
                    AppUtils.setGpOutOfData(true);
                    PremiumActivity.showPurchasedDialog(PremiumNewActivity.this);
                    billingManager.reportPurchaseSuccess(purchase, String.valueOf(guideIndex), "2");
                } else if (response == -2011) {
                    Toast.makeText(PremiumNewActivity.this, R.string.premium_gp_error, Toast.LENGTH_LONG).show();
                }

            }
        });
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = this.pendingYearly ? "pre_buy_year" : "pre_buy_month";
        event.entrance = String.valueOf(this.guideIndex);
        event.tab = this.purchased ? "2" : "1";
        event.statisticsObject = "2";
        StatisticsUploader.upload101Bean(event);
    }
}
