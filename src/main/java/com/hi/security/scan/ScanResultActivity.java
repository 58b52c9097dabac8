/*
 * Builds the post-scan result screen from the shared results in ScanResultManager. onCreate adds
 * one card per issue (virus apps, cloud-scan failure, app-lock offer, real-time protection, search
 * history, browser history, clipboard, junk) and counts them in issueCount, then appends two
 * informational cards that are not counted. A card can be handled from its own buttons or through
 * the resolve-all chain, in which resolveNextCard handles one card per call and each asynchronous
 * step calls back into it when done. Card removals and chain steps are queued on one
 * CallableQueueThread, which runs tasks strictly one after another; each removal waits until its
 * slide-out animation has removed the view and decremented issueCount. When issueCount reaches
 * zero the screen starts AdNewActivity and finishes with a result code summarising what was
 * resolved, and onPause writes the remaining counts back to ScanStateManager.
 */
package com.hi.security.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hi.security.AdNewActivity;
import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.activity.AppLockActivity;
import com.hi.security.function.applock.activity.AppLockPreActivity;
import com.hi.security.scan.result.IgnoreListActivity;
import com.hi.security.scan.result.PrivacyHistoryActivity;
import com.hi.security.scan.result.bean.VirusBean;
import com.hi.security.view.ApplockRecmdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.AbstractDialog;
import unnamed.AppComponents;
import unnamed.AppLockInfo;
import unnamed.AppLockLauncher;
import unnamed.AppLockRecommender;
import unnamed.AppLockState;
import unnamed.AppUtils;
import unnamed.BasePopup;
import unnamed.BrowserInfo;
import unnamed.BrowserPrivacyCleaner;
import unnamed.CardsEmptyEvent;
import unnamed.CleanTask;
import unnamed.ClickFilter;
import unnamed.ClipboardCleaner;
import unnamed.ClipboardDialog;
import unnamed.ClipboardInfo;
import unnamed.JunkCleanDialog;
import unnamed.JunkScanner;
import unnamed.Logger2;
import unnamed.LevelConfig;
import unnamed.MemoryScanManager;
import unnamed.ScanReporter;
import unnamed.ScanResultItem;
import unnamed.ScanResultManager;
import unnamed.ScanStateManager;
import unnamed.ScanStats;
import unnamed.SearchHistoryCleaner;
import unnamed.SearchHistoryInfo;
import unnamed.ViewFinder;
import unnamed.WhitelistUtils;

/**
 * 查看扫描结果
 */
public class ScanResultActivity extends BaseActivity {

    /**
     * Fast-click filter checked at the start of most click handlers below, so a double tap cannot
     * open two dialogs or start two cleans.
     */
    private ClickFilter clickGuard;
    private TextView issuesFoundView;
    /**
     * Virus cards keyed by their scan item, in insertion order, so resolve-all visits them in
     * display order. Stays null unless addVirusCards found more than one virus item or a single
     * one whose kind is not 0, so every user checks for null first. Entries are removed when a
     * card is ignored or its app is found uninstalled.
     */
    private LinkedHashMap<VirusBean, View> virusCards;
    private ViewGroup cardContainer;
    /**
     * Junk stats kept for cleanJunk, which adds residualSize and then cacheSize to LevelConfig as
     * each clean step runs.
     */
    private ScanStats junkInfo;
    private SearchHistoryInfo searchHistoryInfo;
    private BrowserInfo browserInfo;
    /**
     * Number of virus apps confirmed uninstalled; finishWithResult returns it as "resolved-virus"
     * with result 12.
     */
    private int resolvedVirusCount;
    /**
     * Number of issue cards still counted; each issue card adds one when shown and
     * CardRemovalListener subtracts one after its removal animation, and reaching zero finishes
     * the screen.
     */
    private int issueCount;
    /**
     * True while no junk card is pending. addJunkCard clears it and the final cleanJunk step sets
     * it again; while true, onPause resets the junk-found count to 0.
     */
    private boolean junkTrackingEnabled = true;
    /**
     * True until the first onResume has run maybeFinishWithoutIssues, so only a screen that opens
     * with no issue card finishes with "no-virus" true.
     */
    private boolean firstResume = true;
    /**
     * Virus whose system uninstall screen was opened; onResume checks whether its package is still
     * installed and then clears it.
     */
    private VirusBean pendingVirus;
    private ScanResultManager resultManager;
    /**
     * Each card field below is non-null while its card is on screen and is set to null once its
     * removal is queued; resolveNextCard, countPendingPrivacyItems and onPause rely on these
     * fields to know which issues remain.
     */
    private View cloudFailedCard;
    private View scannedAppsCard;
    private View appLockCard;

    private View rtpCard;
    private View searchHistoryCard;
    private View browserPrivacyCard;
    private View clipboardCard;
    private View junkCard;
    private View privacyTrackCard;
    /**
     * Per-category totals of cleaned privacy items; finishWithResult only tests whether each is at
     * least 1.
     */
    private int resolvedSearchHistoryCount;
    private int resolvedBrowserPrivacyCount;
    /**
     * 0 until cleanJunk first runs, then 1.
     */
    private int junkResolvedFlag;
    private int resolvedClipboardCount;
    /**
     * Set by the resolve-all button and never cleared; it makes onResume and the cleaners continue
     * the chain and keeps onResume from running the no-issue finish check.
     */
    private boolean resolveAllRequested;
    private ClipboardInfo clipboardInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        // Result 11 is the same plain result used when nothing changed. finish() only schedules
        // the close, so the cards below are still built.
        if (savedInstanceState != null) {
            // 应用在后台被回收的情况
            setResult(11);
            finish();
        }
        // Must be found before any add method runs, since every card is inflated into this
        // container and every posted runnable goes through it.
        cardContainer = ViewFinder.find(this, R.id.ll_card_container);
        bindToolbarButtons();
        resultManager = ScanResultManager.getInstance();
        applyStatusBackground();
        // Order matters: addVirusCards sets scannedAppsCard, which addAppLockCard and
        // addPrivacyTrackCard require, and the search, browser and clipboard card fields must be
        // set before addPrivacyTrackCard decides whether to show its tip.
        addVirusCards();
        addAppLockCard();
        addRtpCard();
        addSearchHistoryCard();
        addBrowserPrivacyCard();
        addClipboardCard();
        addJunkCard();
        addPrivacyTrackCard();
        // Appended last so the informational cards sit below every issue card; they do not change
        // issueCount.
        addStaticCards();
        // 显示问题数量
        updateIssueCount();
        bindResolveAllButton();

        clickGuard = new ClickFilter();

        // 更新消息流-病毒查杀-最近扫描有效时间
        AppComponents.getInstance().getPreferences().putLong("msg_flow_last_scan_time", System.currentTimeMillis());

        ApplockRecmdView.refresh();
    }

    /**
     * Wires the resolve-all button, which starts the chain that resolveNextCard drives one card at
     * a time.
     */
    private void bindResolveAllButton() {
        ViewFinder.find(this, R.id.btn_resolve_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当用户在结果界面点击”一键清理全部“时，手动加入滑动动画
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                resolveAllRequested = true;
                // Scrolling to the top first lets resolveNextCard's scroll-by-card-height steps
                // line up with the virus cards from the first one down.
                ViewFinder.find(ScanResultActivity.this, R.id.scrollView).setScrollY(0);
                // 恢复木马卡片检查标记
                if (virusCards != null && virusCards.entrySet() != null) {
                    // Clearing every checked mark means apps whose uninstall the user declined
                    // earlier are offered again in this chain.
                    for (Map.Entry<VirusBean, View> entry : virusCards.entrySet()) {
                        entry.getKey().checked = false;
                    }
                }
                resolveNextCard();
            }
        });
    }

    /**
     * Runs one step of the resolve-all chain. Every asynchronous step calls back into this method
     * when it is done, either from a queued runnable, from onResume or from a cleaner callback.
     * When reached off the UI thread it reposts itself there, so the virus map is only used on the
     * UI thread.
     */
    private void resolveNextCard() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    resolveNextCard();
                }
            });
            return;
        }
        // 如果还有未解决的木马，先滑动，再卸载
        if (virusCards != null && hasUnresolvedCards()) {
            // A checked virus is one the user already declined in this chain; the loop scrolls
            // past each such card by its height and stops at the first unchecked one, so a call
            // handles at most one virus. Example: A checked, B unchecked gives a scroll by A's
            // height, then B's uninstall screen.
            for (Map.Entry<VirusBean, View> entry : virusCards.entrySet()) {
                final VirusBean virus = entry.getKey();
                final View card = entry.getValue();
                if (virus.checked) {
                    cardContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            ScrollView scrollView = ViewFinder.find(ScanResultActivity.this, R.id.scrollView);
                            if (scrollView != null && card != null) {
                                scrollView.setScrollY(scrollView.getScrollY() + card.getHeight());
                                scrollView.invalidate();
                            }
                        }
                    });
                    continue;
                }
                // When the uninstall screen opens, the method returns and onResume continues the
                // chain once the user comes back. When the app is already gone, its card was
                // removed inside handleVirusUninstall and the next step is queued behind that
                // removal animation.
                if (!handleVirusUninstall(virus)) {
                    // 如果 virus对应的应用已经卸载, 则自动消除其对应的卡片
                    postCardsEmptyEvent();

                    ScanReporter.reportAction(1, 1, 1);
                    queueRunnable(new Runnable() {
                        @Override
                        public void run() {
                            resolveNextCard();
                        }
                    });
                }
                return;
            }
            return;
        }
        // Once no unchecked virus remains, the cloud-failed, app-lock and protection cards are
        // handled in this same call because they need no further waiting; each removal is queued
        // on the worker. In this chain the app-lock card is only dismissed, lock is not turned on.
        if (cloudFailedCard != null) {
            dismissCardRight(cloudFailedCard);
            cloudFailedCard = null;

            ScanReporter.reportAction(11, 1, 1);
        }
        if (appLockCard != null) {
            dismissCardRight(appLockCard);
            appLockCard = null;
            ScanReporter.reportAction(2, 1, 1);
        }
        if (rtpCard != null) {
            enableRtp();
            ScanReporter.reportAction(3, 1, 1);
        }
        // 注意，因为涉及到移动动画，所以整体上是异步的，因此这里不能遍历进行每种处理，只能连续选择执行，下面的也如此
        if (searchHistoryCard != null) {
            // Only one cleaner starts per call; each nulls its card field when done and calls back
            // here, so the next call takes the next branch. Example: with search-history and junk
            // cards, the first call cleans search history, its listener calls back, and the second
            // call starts the junk clean. With none left the chain stops.
            cleanSearchHistory(true);
            ScanReporter.reportAction(6, 1, 1);
        } else if (browserPrivacyCard != null) {
            cleanBrowserPrivacy(true);
            ScanReporter.reportAction(7, 1, 1);
        } else if (clipboardCard != null) {
            cleanClipboard();
            ScanReporter.reportAction(12, 1, 1);
        } else if (junkCard != null) {
            cleanJunk(true, true);
            ScanReporter.reportAction(8, 1, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // During resolve-all the finish check is left to CardRemovalListener, so coming back from
        // an uninstall screen mid-chain does not close the screen early.
        if (!resolveAllRequested) {
            maybeFinishWithoutIssues();
        }
        // Captured before pendingVirus is cleared below: the chain continues only when this resume
        // follows an uninstall screen that this activity opened.
        boolean continueChain = pendingVirus != null;
        if (pendingVirus != null) {
            View card = virusCards.get(pendingVirus);
            // The uninstall screen gives no result back here, so whether the package is still
            // installed decides the outcome.
            boolean uninstalled = !AppUtils.isPackageInstalled(this, pendingVirus.packageName);
            if (uninstalled) {
                resolvedVirusCount++;
                dismissCardRight(card);
                virusCards.remove(pendingVirus);
                postCardsEmptyEvent();
                // 如果我们触发了卸载动作，上报
                if (resolveAllRequested) {
                    ScanReporter.reportAction(1, 1, 1);
                } else {
                    ScanReporter.reportFlag(true);
                    ScanReporter.reportAction(1, 2, 1);
                }
            } else {
                // 用户取消了卸载，标记为已检查
                pendingVirus.checked = true;
                ScanReporter.reportFlag(false);
                if (resolveAllRequested) {
                    ScanReporter.reportAction(1, 1, 0);
                } else {
                    ScanReporter.reportAction(1, 2, 0);
                }
            }
            pendingVirus = null;
        }
        // 排队执行，等前面的卡片动画结束后再继续
        if (resolveAllRequested && continueChain) {
            queueRunnable(new Runnable() {
                @Override
                public void run() {
                    resolveNextCard();
                }
            });
        }
    }

    /**
     * Finishes once no issue card is left. The flag passed is firstResume, so it is true only when
     * this runs before or on the first resume, meaning nothing was shown as an issue; calls after
     * that pass false.
     */
    private void maybeFinishWithoutIssues() {
        if (issueCount <= 0) {
            finishWithResult(firstResume);
        }
        if (firstResume) {
            firstResume = false;
        }
    }

    /**
     * Requires virusCards to be non-null, which every caller checks first. Returns true as soon as
     * one entry is unchecked; an empty map gives false.
     */
    private boolean hasUnresolvedCards() {
        boolean has = false;
        for (Map.Entry<VirusBean, View> entry : virusCards.entrySet()) {
            if (!entry.getKey().checked) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Starts the ad screen, then picks the result: 11 plain, 12 with "resolved-virus" when any
     * virus was uninstalled, 13 with "resolved-privacy" after resolve-all cleaned privacy items. A
     * virus count takes priority over privacy; result 10 comes only from the cloud-failed card's
     * rescan button.
     */
    private void finishWithResult(boolean noVirus) {
        Intent intent = new Intent(this, AdNewActivity.class);
        intent.putExtra("no-virus", noVirus);
        startActivity(intent);
        // Static field read by MainActivity; set on every finish path of this method.
        MainActivity.scanKind = 1;

        if (noVirus) {
            setResult(11);
        } else {
            if (resolvedVirusCount > 0) {
                Intent data = new Intent();
                data.putExtra("resolved-virus", resolvedVirusCount);
                setResult(12, data);
            } else if (resolveAllRequested) {// 只有清除全部的时候才会走这里，单个卡片设置隐私权的不会走到
                // 隐私权
                int privacyCount = 0;
                // Counts categories, not items. Example: search history 5 items, clipboard 2,
                // browser 0, junk cleaned gives 1 + 1 + 1 for junk = 3. Junk adds one only if some
                // privacy category was counted, so junk alone still yields result 11.
                if (resolvedSearchHistoryCount >= 1) {
                    privacyCount++;
                }
                if (resolvedBrowserPrivacyCount >= 1) {
                    privacyCount++;
                }
                if (resolvedClipboardCount >= 1) {
                    privacyCount++;
                }
                if (privacyCount > 0) {
                    if (junkResolvedFlag >= 1) {
                        privacyCount++;
                    }
                    Intent data = new Intent();
                    data.putExtra("resolved-privacy", privacyCount);
                    setResult(13, data);
                } else {
                    setResult(11);
                }
            } else {
                setResult(11);
            }
        }

        finish();
    }

    /**
     * Back goes through onBackPressed; the more button shows a one-item popup that opens the
     * ignore list with request code 1.
     */
    private void bindToolbarButtons() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewFinder.find(this, R.id.ib_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                BasePopup popup = new BasePopup(ScanResultActivity.this, R.string.scan_result_ignore_list);
                popup.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IgnoreListActivity.open(ScanResultActivity.this, 1);
                    }
                });
                popup.show(v);
            }
        });
    }

    /**
     * Maps the scan state to header styling: 1 suspicious, 2 danger, any other value the safe
     * background with the "optimizable" title.
     */
    private void applyStatusBackground() {
        ViewGroup container = ViewFinder.find(this, R.id.ll_content);
        TextView issuesText = ViewFinder.find(this, R.id.tv_issues_title);
        switch (ScanStateManager.getInstance().getState()) {
            case 1:
                container.setBackgroundResource(R.drawable.bg_suspicious);
                issuesText.setText(getString(R.string.main_status_suspicious));
                break;
            case 2:
                container.setBackgroundResource(R.drawable.bg_danger);
                issuesText.setText(getString(R.string.main_status_danger));
                break;
            default:
                container.setBackgroundResource(R.drawable.bg_safe);
                issuesText.setText(getString(R.string.scan_result_optimizable));
                break;
        }
    }

    /**
     * Items of type 0 are cast to VirusBean. Three outcomes: none gives the cloud-failed card,
     * which counts as an issue; exactly one with kind 0 is used only for its scannedCount on the
     * summary card; anything else creates the map and one card per virus. A null result list adds
     * nothing and leaves virusCards null.
     */
    private void addVirusCards() {
        CopyOnWriteArrayList<ScanResultItem> resultItems = resultManager.getResults();
        if (resultItems != null) {
            ArrayList<VirusBean> viruses = new ArrayList<>();
            for (ScanResultItem item : resultItems) {
                if (item.type == 0) {
                    viruses.add((VirusBean) item);
                }
            }
            if (viruses.isEmpty()) {
                addCloudScanFailedCard();
            } else if (viruses.size() == 1 && viruses.get(0).kind == 0) {
                addScannedAppsCard(viruses.get(0).scannedCount);
            } else {
                virusCards = new LinkedHashMap<>();
                for (VirusBean virus : viruses) {
                    addVirusCard(virus);
                }
            }
        }
    }

    /**
     * Shown when the scan returned no virus items at all; it counts as one issue and its rescan
     * button leaves the screen.
     */
    private void addCloudScanFailedCard() {
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_cloudscan_failed, cardContainer, false);
        Button button = ViewFinder.find(card, R.id.btn_rescan);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                // Rescan hands result 10 with "scan-virus" true back to the caller and closes this
                // screen without the ad screen.
                ScanReporter.reportAction(11, 2, 1);
                Intent data = new Intent();
                data.putExtra("scan-virus", true);
                setResult(10, data);
                finish();
            }
        });
        cardContainer.addView(card);
        cloudFailedCard = card;
        issueCount++;

        ScanReporter.reportCardShow(11);
    }

    /**
     * Builds the no-virus summary card but does not add it; addStaticCards appends it last, and it
     * never counts as an issue.
     */
    private void addScannedAppsCard(int scannedCount) {
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, cardContainer, false);
        ImageView icon = ViewFinder.find(card, R.id.iv_icon);
        icon.setImageResource(R.drawable.ic_virus);
        TextView title = ViewFinder.find(card, R.id.tv_title);
        String titleText = getString(R.string.scan_result_no_virus);
        SpannableString span = new SpannableString(titleText);
        String digit = "0";
        // 高亮标题中的第一个 0
        int pos = titleText.indexOf(digit);
        if (pos >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    getColorCompat(this, R.color.scan_result_blue));
            span.setSpan(colorSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        title.setText(span);
        TextView desc = ViewFinder.find(card, R.id.tv_desc);
        String descText;
        // Picks the plural form by count: 0 or below uses the zero string, 1 the one string, any
        // larger value such as 37 the other string.
        if (scannedCount <= 0) {
            descText = getString(R.string.scan_result_app_scanned_zero, scannedCount);
        } else if (scannedCount == 1) {
            descText = getString(R.string.scan_result_app_scanned_one, scannedCount);
        } else {
            descText = getString(R.string.scan_result_app_scanned_other, scannedCount);
        }
        desc.setText(descText);

        scannedAppsCard = card;
        // Refreshes the level even though no virus card exists, since this path means the scan
        // found none.
        LevelConfig.refresh();
    }

    /**
     * Builds one virus card and registers it in virusCards; ignored packages are skipped, so the
     * map can end up empty.
     */
    private void addVirusCard(final VirusBean virus) {
        // 如果在忽略列表中，则跳过不添加
        if (WhitelistUtils.isIgnored(this, virus.packageName)) {
            return;
        }
        final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_malware, cardContainer, false);
        ImageView icon = ViewFinder.find(card, R.id.iv_icon);
        Bitmap bitmap = AppUtils.getAppIconBitmap(this, virus.packageName);
        icon.setImageBitmap(bitmap);
        TextView name = ViewFinder.find(card, R.id.tv_app_name);
        if (TextUtils.isEmpty(virus.appName)) {
            name.setText(virus.packageName);
        } else {
            name.setText(virus.appName);
        }
        ViewGroup summaryLayout = ViewFinder.find(card, R.id.ll_summary);
        // Without summary lines the card shows an advice sentence instead of the summary list.
        if (virus.summary == null || virus.summary.length <= 0) {
            summaryLayout.setVisibility(View.GONE);
            TextView advice = ViewFinder.find(card, R.id.tv_advice);
            String keyword = getString(R.string.scan_result_malware_uninstall);
            String adviceText = getString(R.string.scan_result_malware_advice, keyword);
            SpannableString span = new SpannableString(adviceText);
            int highlightIdx = adviceText.indexOf(keyword);
            if (highlightIdx >= 0) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        getColorCompat(this, R.color.scan_result_red));
                // The red span starts at the keyword's first occurrence and runs to the end of the
                // advice text, not just over the keyword itself.
                span.setSpan(colorSpan, highlightIdx, adviceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            advice.setText(span);
            advice.setVisibility(View.VISIBLE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            // One red line per summary entry, each prefixed with "-".
            for (String summary : virus.summary) {
                TextView line = (TextView) inflater.inflate(R.layout.scan_result_item_virus_summary, summaryLayout, false);
                line.setTextColor(getColorCompat(this, R.color.scan_result_red));
                line.setText(String.format("-%s", summary));
                summaryLayout.addView(line);
            }
        }
        TextView virusName = ViewFinder.find(card, R.id.tv_containing_virus);
        if (!TextUtils.isEmpty(virus.virusName)) {
            String virusNameText = getString(R.string.scan_result_containing_virus, virus.virusName);
            virusName.setText(virusNameText);
        } else {
            virusName.setVisibility(View.GONE);
        }
        TextView installDate = ViewFinder.find(card, R.id.tv_install_date);
        // The install time is shown as yyyy-MM-dd via formatDate.
        String dateText = getString(R.string.scan_result_install_date, formatDate(virus.installTime));
        installDate.setText(dateText);
        Button uninstall = ViewFinder.find(card, R.id.btn_uninstall);
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                // 已打开卸载对话框时，等回到 onResume 再处理卡片
                if (handleVirusUninstall(virus)) {
                    return;
                }

                // Reaching here means the app was already uninstalled and handleVirusUninstall has
                // queued the card's removal.
                postCardsEmptyEvent();

                ScanReporter.reportFlag(true);
                ScanReporter.reportAction(1, 2, 1);
            }

        });
        final ImageView ignore = ViewFinder.find(card, R.id.btn_ignore);
        // The overflow icon is tinted grey by multiplying its pixels with the grey color.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_more);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
        int color = getColorCompat(this, R.color.scan_result_grey);
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        drawable.setColorFilter(filter);
        ignore.setImageDrawable(drawable);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                BasePopup popup = new BasePopup(ScanResultActivity.this, R.string.scan_result_ignore);
                popup.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is removed before postCardsEmptyEvent runs so the emptiness
                        // check no longer sees it; the card slides left and still lowers
                        // issueCount when its animation ends.
                        virusCards.remove(virus);
                        WhitelistUtils.addIgnored(ScanResultActivity.this, virus);
                        dismissCardLeft(card);

                        postCardsEmptyEvent();

                        ScanReporter.reportAction(1, 2, 2);
                    }
                });
                popup.show(v);
            }
        });
        cardContainer.addView(card);
        // Registered after the view is added; each shown virus card adds exactly one issue.
        virusCards.put(virus, card);
        issueCount++;

        ScanReporter.reportCardShow(1);
    }

    /**
     * return true 已打开卸载对话框；false 应用已卸载，卡片已移除
     */
    private boolean handleVirusUninstall(VirusBean virus) {
        boolean dialogOpened;
        if (AppUtils.isPackageInstalled(this, virus.packageName)) {
            // Recorded before the uninstall screen opens so onResume knows which card to resolve
            // when the user returns.
            pendingVirus = virus;
            openUninstallDialog(this, virus.packageName);
            dialogOpened = true;
        } else {
            // 如果已经卸载，则直接移除
            View card = virusCards.remove(virus);
            dismissCardRight(card);
            dialogOpened = false;
        }
        return dialogOpened;
    }

    private void addAppLockCard() {
        //24小时更新一次
        long last_time = AppComponents.getInstance().getPreferences().getLong("key_applock_card_time", 0L);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int. A stored time of 0
        // means never shown, so the card qualifies.
        boolean isShow = (System.currentTimeMillis() - last_time) > 1000 * 60 * 60 * 24;
        boolean hasSetupApplock = AppLockRecommender.getInstance().hasSetupAppLock();

        // Shown only on the no-virus summary path, at most once per day, and only while app lock
        // has not been set up.
        if (scannedAppsCard == null || !isShow || hasSetupApplock) {
            return;
        }
        AppLockInfo info = (AppLockInfo) resultManager.findResult(5);
        if (info == null || info.count <= 0) {
            return;
        }
        int count = info.count;
        final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_applock, cardContainer, false);

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }

                // Dismisses first and queues the launch behind the removal, so the lock screen
                // opens after the card has slid out.
                ScanStateManager.getInstance().enableLock();
                dismissCardRight(card);
                appLockCard = null;
                queueRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!AppLockRecommender.getInstance().isEnabled()) {
                                // 启用 AppLock拦截功能.
                                AppLockRecommender.getInstance().setEnabled(true);
                            }
                            AppLockActivity.pendingIntruderShow = false;
                            if (AppLockState.getInstance().isPasswordSet()) {
                                AppLockLauncher.getInstance().launch(getComponentName());
                            } else {
                                // Without a password the setup flow opens instead of the lock
                                // screen.
                                startActivity(AppLockPreActivity.createIntent(ScanResultActivity.this));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ScanReporter.reportAction(2, 2, 1);
            }
        });

        TextView title = ViewFinder.find(card, R.id.tv_title);
        String desc;
        if (count <= 0) {
            desc = getString(R.string.scan_result_card_applock_zero);
        } else if (count == 1) {
            desc = getString(R.string.scan_result_card_applock_one, count);
        } else {
            desc = getString(R.string.scan_result_card_applock_other, count);
        }
        title.setText(desc);
        cardContainer.addView(card);

        // The timestamp is written only when the card is actually shown, so the one-day interval
        // counts from the last display.
        AppComponents.getInstance().getPreferences().putLong("key_applock_card_time", System.currentTimeMillis());

        appLockCard = card;
        issueCount++;

        ScanReporter.reportCardShow(2);
    }

    /**
     * The card exists only while real-time protection is off.
     */
    private void addRtpCard() {
        if (!AppComponents.getInstance().getProtectionSettings().isRealTimeProtectionEnabled()) {
            View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_rtp, cardContainer, false);
            Button button = ViewFinder.find(card, R.id.btn_enable);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickGuard.isFastClick(v)) {
                        return;
                    }
                    enableRtp();
                    ScanReporter.reportAction(3, 2, 1);
                }
            });
            cardContainer.addView(card);
            rtpCard = card;

            issueCount++;

            ScanReporter.reportCardShow(3);
        }
    }

    /**
     * Shared by the card button and resolve-all. Nulling rtpCard keeps resolveNextCard from
     * enabling it again on its next call.
     */
    private void enableRtp() {
        AppComponents.getInstance().getProtectionSettings().setRealTimeProtectionEnabled(true);
        ScanStateManager.getInstance().enableScan();
        dismissCardRight(rtpCard);
        rtpCard = null;
    }

    /**
     * Reuses the protection card layout, hides its extra content lines and warning, and relabels
     * the button as clean.
     */
    private void addSearchHistoryCard() {
        final SearchHistoryInfo info = (SearchHistoryInfo) resultManager.findResult(2);
        if (info == null || info.count <= 0) {
            return;
        }
        searchHistoryInfo = info;
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_rtp, cardContainer, false);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                // Request code 11 comes back in onActivityResult, which adds the returned cleared
                // count and dismisses this card.
                PrivacyHistoryActivity.open(ScanResultActivity.this, 11, false);

            }
        });
        ImageView icon = ViewFinder.find(card, R.id.iv_icon);
        icon.setImageResource(R.drawable.ic_scan_result_search_history);
        TextView title = ViewFinder.find(card, R.id.tv_title);
        String text = getString(R.string.scan_result_search_history, info.count);
        SpannableString span = new SpannableString(text);
        String countString = String.valueOf(info.count);
        // Highlights the first occurrence of the count in the title. Example: a count of 12 colors
        // the first "12" in the formatted string, which is an earlier match if one exists.
        int pos = text.indexOf(countString);
        if (pos >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    getColorCompat(this, R.color.scan_result_orange));
            span.setSpan(colorSpan, pos, pos + countString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        title.setText(span);
        TextView desc = ViewFinder.find(card, R.id.tv_desc);
        desc.setText(R.string.scan_result_search_history_desc);
        TextView content1 = ViewFinder.find(card, R.id.tv_content1);
        content1.setText(info.content);

        ViewFinder.find(card, R.id.tv_content2).setVisibility(View.GONE);
        ViewFinder.find(card, R.id.tv_content3).setVisibility(View.GONE);
        ViewFinder.find(card, R.id.tv_warning).setVisibility(View.GONE);
        Button button = ViewFinder.find(card, R.id.btn_enable);
        button.setText(R.string.scan_result_clean);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                // Passes false, so a single clean from this button does not continue the
                // resolve-all chain.
                cleanSearchHistory(false);
                ScanReporter.reportAction(6, 2, 1);
                ScanReporter.reportFlag(true);
            }
        });
        cardContainer.addView(card);
        searchHistoryCard = card;

        issueCount++;

        ScanReporter.reportCardShow(6);
    }

    /**
     * Counts the items once and nulls the info so a second call cannot add them again; the cleaner
     * still runs on a new thread.
     */
    private void cleanSearchHistory(final boolean resolveNext) {
        if (searchHistoryInfo != null && searchHistoryInfo.count > 0) {
            resolvedSearchHistoryCount += searchHistoryInfo.count;

            // 累加隐患数量
            LevelConfig.addResolved(searchHistoryInfo.count);
            Logger2.d("ScanResultActivity", "解决mResolvedHistory个数：" + resolvedSearchHistoryCount);

            searchHistoryInfo = null;
        }
        SearchHistoryCleaner cleaner = new SearchHistoryCleaner(this);
        // The card's removal is queued on the worker and resolveNextCard is posted to the UI
        // thread, so the chain resumes only after the clean has finished.
        cleaner.setListener(new CleanTask.Listener() {
            @Override
            public void onFinished(int cleaned, int total) {
                dismissCardRight(searchHistoryCard);
                searchHistoryCard = null;
                cardContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resolveNext) {
                            resolveNextCard();
                        }
                    }
                });
            }
        });
        new Thread(cleaner).start();
    }

    /**
     * Resets LevelConfig only when no search, browser or clipboard items remain pending on screen.
     */
    private void reportNoCleanables() {
        if (countPendingPrivacyItems() == 0) {
            // 如果不存在待处理的剪贴板、浏览记录、搜索历史，则重置
            LevelConfig.reset();
        }
    }

    /**
     * Same pattern as the search-history card; tapping opens the history screen with request code
     * 10 and browser mode on.
     */
    private void addBrowserPrivacyCard() {
        final BrowserInfo info = (BrowserInfo) resultManager.findResult(1);
        if (info == null || info.count <= 0) {
            return;
        }
        browserInfo = info;
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, cardContainer, false);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                PrivacyHistoryActivity.open(ScanResultActivity.this, 10, true);
            }
        });
        ImageView icon = ViewFinder.find(card, R.id.iv_icon);
        icon.setImageResource(R.drawable.ic_scan_result_browser);
        TextView title = ViewFinder.find(card, R.id.tv_title);
        String text = getString(R.string.scan_result_browser, info.count);
        SpannableString span = new SpannableString(text);
        String countString = String.valueOf(info.count);
        int pos = text.indexOf(countString);
        if (pos >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    getColorCompat(this, R.color.scan_result_orange));
            span.setSpan(colorSpan, pos, pos + countString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        title.setText(span);
        TextView desc = ViewFinder.find(card, R.id.tv_desc);
        desc.setText(R.string.scan_result_browser_desc);
        cardContainer.addView(card);
        browserPrivacyCard = card;

        issueCount++;

        ScanReporter.reportCardShow(7);
    }

    /**
     * Mirrors cleanSearchHistory: counts the items once, then runs the browser cleaner on its own
     * thread and continues the chain only when asked.
     */
    private void cleanBrowserPrivacy(final boolean resolveNext) {
        if (browserInfo != null && browserInfo.count > 0) {
            resolvedBrowserPrivacyCount += browserInfo.count;

            // 累加隐患数量
            LevelConfig.addResolved(browserInfo.count);
            Logger2.d("ScanResultActivity", "解决mResolvedBrowserPrivacy个数：" + resolvedBrowserPrivacyCount);
            browserInfo = null;
        }
        BrowserPrivacyCleaner cleaner = new BrowserPrivacyCleaner(this);
        cleaner.setListener(new CleanTask.Listener() {
            @Override
            public void onFinished(int cleaned, int total) {
                dismissCardRight(browserPrivacyCard);
                browserPrivacyCard = null;
                cardContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resolveNext) {
                            resolveNextCard();
                        }
                    }
                });
            }
        });
        new Thread(cleaner).start();
    }

    private void addJunkCard() {
        final ScanStats stats = (ScanStats) resultManager.findResult(4);
        // Junk total is cacheSize + residualSize; when it is zero or there are no stats,
        // LevelConfig is marked and no card is added, so junkTrackingEnabled stays true.
        if (stats == null || stats.cacheSize + stats.residualSize <= 0) {
            LevelConfig.markNone();
            return;
        }
        junkInfo = stats;
        // Held false until the final cleanJunk step, so onPause does not reset the junk-found
        // count while junk is still listed.
        junkTrackingEnabled = false;
        final View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, cardContainer, false);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                JunkCleanDialog dialog = JunkCleanDialog.create(stats);
                dialog.setCallback(new AbstractDialog.ClickListener() {
                    @Override
                    public void onButtonClick(AbstractDialog dialog0, int which, String tag) {
                        JunkCleanDialog dialog = (JunkCleanDialog) dialog0;
                        if (dialog.isConfirmed()) {
                            // cleanJunk cleans files (residual) on its first flag and memory
                            // (cache) on its second.
                            cleanJunk(dialog.cleanResidual(), dialog.cleanCache());
                            ScanReporter.reportAction(8, 2, 1);
                        } else {
                            // Declining slides the card left and counts the issue as resolved
                            // without cleaning; junkTrackingEnabled stays false.
                            dismissCardLeft(card);
                            junkCard = null;
                            ScanReporter.reportAction(8, 2, 2);
                        }
                    }
                });
                dialog.show(ScanResultActivity.this);
            }
        });
        ImageView icon = ViewFinder.find(card, R.id.iv_icon);
        icon.setImageResource(R.drawable.ic_scan_result_junk);
        TextView title = ViewFinder.find(card, R.id.tv_title);
        // The same formatted size string is used both in the title and to locate the highlighted
        // span.
        String sizeString = AppUtils.formatFileSize(stats.cacheSize + stats.residualSize);
        String text = getString(R.string.scan_result_junk, sizeString);
        SpannableString span = new SpannableString(text);
        int pos = text.indexOf(sizeString);
        if (pos >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    getColorCompat(this, R.color.scan_result_orange));
            span.setSpan(colorSpan, pos, pos + sizeString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        title.setText(span);
        TextView desc = ViewFinder.find(card, R.id.tv_desc);
        String descText;
        // The description reuses the scanned-app plural strings with stats.count.
        if (stats.count <= 0) {
            descText = getString(R.string.scan_result_app_scanned_zero, stats.count);
        } else if (stats.count == 1) {
            descText = getString(R.string.scan_result_app_scanned_one, stats.count);
        } else {
            descText = getString(R.string.scan_result_app_scanned_other, stats.count);
        }
        desc.setText(descText);
        cardContainer.addView(card);
        junkCard = card;

        issueCount++;

        ScanReporter.reportCardShow(8);
    }

    /**
     * Runs as a chain of queued steps. Resolve-all calls (true, true): post, then queue a file
     * clean followed by (false, true), which queues a memory clean followed by (false, false),
     * which dismisses the card and continues the chain. From the dialog, (true, false) skips the
     * memory step, (false, true) skips the file step, and (false, false) only dismisses.
     */
    private void cleanJunk(final boolean cleanCache, final boolean resolveNext) {
        // Set on every call; finishWithResult only needs it to be at least 1.
        junkResolvedFlag = 1;
        if (cleanCache) {
            cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    final JunkScanner scanner = JunkScanner.getInstance();
                    queueRunnable(new Runnable() {
                        @Override
                        public void run() {
                            scanner.cleanJunkFiles();
                            cleanJunk(false, resolveNext);
                            // Runs right after the nested call returns; that call only enqueues
                            // its next step, so the residual size is added before the memory clean
                            // starts.
                            LevelConfig.addResolved(junkInfo.residualSize);

                        }
                    });
                }
            });
        } else {
            if (resolveNext) {
                queueRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MemoryScanManager.getInstance().cleanJunk();
                        cleanJunk(false, false);
                        LevelConfig.addResolved(junkInfo.cacheSize);
                    }
                });
            } else {
                // The final step; when reached from a queued step it runs on the worker's thread,
                // and resolveNextCard then reposts itself to the UI thread.
                dismissCardRight(junkCard);
                junkCard = null;
                if (resolveAllRequested) {
                    resolveNextCard();
                }
                junkTrackingEnabled = true;
                LevelConfig.markNone();
            }
        }
    }

    /**
     * Built but not added here; addStaticCards appends it below the issue cards, and it never
     * counts as an issue.
     */
    private void addPrivacyTrackCard() {
        // 如果没有其他隐私权问题，则显示 针对许可的提示卡片。
        if (scannedAppsCard != null &&
                searchHistoryCard == null && browserPrivacyCard == null && clipboardCard == null) {
            View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, cardContainer, false);
            ImageView icon = ViewFinder.find(card, R.id.iv_icon);
            icon.setImageResource(R.drawable.ic_scan_result_no_privacy);
            TextView title = ViewFinder.find(card, R.id.tv_title);
            String text = getString(R.string.scan_result_privacy_track);
            SpannableString span = new SpannableString(text);
            String digit = "0";
            // 高亮标题中的第一个 0
            int pos = text.indexOf(digit);
            if (pos >= 0) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        getColorCompat(this, R.color.scan_result_blue));
                span.setSpan(colorSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            title.setText(span);
            TextView desc = ViewFinder.find(card, R.id.tv_desc);
            desc.setText(R.string.scan_result_privacy_track_desc);
            privacyTrackCard = card;
        }
    }

    private void addClipboardCard() {
        final ClipboardInfo clip = (ClipboardInfo) resultManager.findResult(3);
        // Requires the clipboard-content setting to be on and at least one captured item.
        if (!AppComponents.getInstance().getProtectionSettings().isClipboardContentEnabled()
                || clip == null || clip.items == null || clip.items.isEmpty()) {
            return;
        }
        clipboardInfo = clip;
        View card = LayoutInflater.from(this).inflate(R.layout.scan_result_card_common, cardContainer, false);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickGuard.isFastClick(v)) {
                    return;
                }
                ClipboardDialog dialog = ClipboardDialog.create(clip);
                dialog.setCallback(new AbstractDialog.ClickListener() {
                    @Override
                    public void onButtonClick(AbstractDialog dialog, int which, String tag) {
                        // Any button other than positive turns the clipboard-content setting off
                        // and slides the card left without clearing the clipboard.
                        if (which == AlertDialog.BUTTON_POSITIVE) {
                            cleanClipboard();
                            ScanReporter.reportAction(12, 2, 1);
                        } else {
                            AppComponents.getInstance().getProtectionSettings().setClipboardContentEnabled(false);
                            dismissCardLeft(card);
                            clipboardCard = null;
                            ScanReporter.reportAction(12, 2, 2);
                        }
                    }
                });
                dialog.show(ScanResultActivity.this);
            }
        });
        ImageView icon = ViewFinder.find(card, R.id.iv_icon);
        icon.setImageResource(R.drawable.ic_clipboard);
        TextView title = ViewFinder.find(card, R.id.tv_title);
        String text = getString(R.string.scan_result_clipboard, clip.items.size());
        SpannableString span = new SpannableString(text);
        String countString = String.valueOf(clip.items.size());
        int pos = text.indexOf(countString);
        if (pos >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    getColorCompat(this, R.color.scan_result_blue));
            span.setSpan(colorSpan, pos, pos + countString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        title.setText(span);
        TextView desc = ViewFinder.find(card, R.id.tv_desc);
        desc.setText(R.string.scan_result_clipboard_desc);
        cardContainer.addView(card);
        clipboardCard = card;

        issueCount++;

        ScanReporter.reportCardShow(12);
    }

    /**
     * Counts the items once and nulls the info; the clear itself runs in a posted runnable on the
     * UI thread, and the chain continues only during resolve-all.
     */
    private void cleanClipboard() {
        if (clipboardInfo != null) {
            resolvedClipboardCount += clipboardInfo.items.size();

            // 累加数量
            LevelConfig.addResolved(clipboardInfo.items.size());
            Logger2.d("ScanResultActivity", "解决mResolvedClipBoard个数：" + resolvedClipboardCount);

            clipboardInfo = null;
        }
        cardContainer.post(new Runnable() {
            @Override
            public void run() {
                ClipboardCleaner.getInstance().clean(ScanResultActivity.this);
                dismissCardRight(clipboardCard);
                clipboardCard = null;
                if (resolveAllRequested) {
                    resolveNextCard();
                }
            }
        });
    }

    /**
     * Adds the informational cards built earlier, if any, after all issue cards, and reports their
     * display.
     */
    private void addStaticCards() {
        if (scannedAppsCard != null) {
            cardContainer.addView(scannedAppsCard);

            ScanReporter.reportCardShow(9);
        }
        if (privacyTrackCard != null) {
            cardContainer.addView(privacyTrackCard);

            ScanReporter.reportCardShow(10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 comes from the browser card and 11 from the search-history card. The count
        // extras default to 0, so a missing extra adds nothing, but the card is still dismissed.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int clearedCount = data.getIntExtra("clear_browser_history_count", 0);
                resolvedBrowserPrivacyCount += clearedCount;

                // 累加隐患数量
                LevelConfig.addResolved(clearedCount);
            }
            dismissCardRight(browserPrivacyCard);
            browserPrivacyCard = null;
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // 累加数量
            if (data != null) {
                int clearedCount = data.getIntExtra("clear_browser_search_count", 0);
                resolvedSearchHistoryCount += clearedCount;
                // 累加隐患数量
                LevelConfig.addResolved(clearedCount);
            }
            dismissCardRight(searchHistoryCard);
            searchHistoryCard = null;
        }
    }

    /**
     * Finds the header view lazily and picks the zero, one or other plural string; a count at or
     * below zero uses the zero string.
     */
    private void updateIssueCount() {
        if (issuesFoundView == null) {
            issuesFoundView = ViewFinder.find(this, R.id.tv_issues_found);
        }
        String text;
        if (issueCount <= 0) {
            text = getString(R.string.scan_result_issues_found_zero, issueCount);
        } else if (issueCount == 1) {
            text = getString(R.string.scan_result_issues_found_one, issueCount);
        } else {
            text = getString(R.string.scan_result_issues_found_other, issueCount);
        }
        issuesFoundView.setText(text);
    }

    /**
     * Called on the UI thread by CardRemovalListener after each card removal.
     */
    public void onIssueResolved() {
        --issueCount;
        updateIssueCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 根据扫描信息记录，记录对应的卡片数量
        ScanStateManager scanStateManager = ScanStateManager.getInstance();
        if (browserPrivacyCard == null && searchHistoryCard == null && clipboardCard == null) {
        }
        // Example: browser card with 3 items and clipboard card with 4 still shown give a scan
        // count of 7 and a problem count of 1, because countRemainingPrivacyCards ignores the
        // clipboard card.
        int count = countPendingPrivacyItems();
        int remaining = countRemainingPrivacyCards();
        scanStateManager.setScanCount(count);
        // Declined viruses stay in the map, so they are included in this count.
        scanStateManager.setVirusCount(virusCards == null ? 0 : virusCards.size());
        scanStateManager.setProblemCount(remaining);

        reportScanState();
    }

    /**
     * Runs on every pause: resets the level when no privacy items are pending, refreshes it when
     * every virus was handled, and resets junk tracking when no junk card is pending.
     */
    private void reportScanState() {
        reportNoCleanables();
        // 计算等级变化
        reportIfAllResolved();
        resetJunkTracking();
    }

    private void resetJunkTracking() {
        if (junkTrackingEnabled) {
            ScanStateManager.getInstance().setJunkFound(0);
        }
    }

    /**
     * 如果木马卡片都已处理，则刷新等级。
     */
    private void reportIfAllResolved() {
        // Declined viruses are marked checked, so the refresh happens once every remaining virus
        // has been offered, not only once every one was removed.
        if (virusCards == null || (!hasUnresolvedCards())) {
            LevelConfig.refresh();
        }
    }

    /**
     * Starts at 2 and drops one for each of the browser and search-history cards that is gone,
     * giving a value from 0 to 2; the clipboard card is not counted.
     */
    private int countRemainingPrivacyCards() {
        int remaining = 2;
        if (browserPrivacyCard == null) {
            remaining--;
        }
        if (searchHistoryCard == null) {
            remaining--;
        }
        return remaining;
    }

    /**
     * Reads the counts from the shared results rather than from the info fields, which the
     * cleaners null out; only categories whose card is still shown are summed.
     */
    private int countPendingPrivacyItems() {
        int count = 0;
        ScanResultManager resultManager = this.resultManager;
        if (browserPrivacyCard != null) {
            BrowserInfo info = (BrowserInfo) resultManager.findResult(1);
            if (info != null) {
                count += info.count;
            }
        }
        if (searchHistoryCard != null) {
            SearchHistoryInfo info = (SearchHistoryInfo) resultManager.findResult(2);
            if (info != null) {
                count += info.count;
            }
        }
        if (clipboardCard != null) {
            ClipboardInfo clip = (ClipboardInfo) resultManager.findResult(3);
            if (clip != null && clip.items != null) {
                count += clip.items.size();
            }
        }
        return count;
    }

    /**
     * Builds a new formatter per call and formats in the default time zone.
     */
    private static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(date);
    }

    /**
     * 打开卸载对话框；context 为空或 package name 为空时不打开
     *
     * @param context     context
     * @param packageName 要卸载的 package name
     */
    private static void openUninstallDialog(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // A "package:" URI with ACTION_DELETE asks the system to show its uninstall screen for
        // that package.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        // 如果不是 Activity context，则需要使用 FLAG_ACTIVITY_NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Posts the application-wide CardsEmptyEvent whenever no unchecked virus card remains,
     * including when there was no virus map at all.
     */
    private void postCardsEmptyEvent() {
        // 如果已经没有未处理的木马卡片了，发送事件
        if (virusCards == null || !hasUnresolvedCards()) {
            SecurityApplication.getInstance().post(new CardsEmptyEvent());
        }
    }

    /**
     * Slides right using the platform animation; dismissCardRight uses it for resolved cards.
     */
    private  void animateSlideOutRight(View card) {
        animateCardOut(card, android.R.anim.slide_out_right);
    }

    /**
     * Slides left using the app's own animation; dismissCardLeft uses it for ignored or declined
     * cards.
     */
    private void animateSlideOutLeft(View card) {
        animateCardOut(card, R.anim.slide_out_left);
    }

    /**
     * Called from tasks on the worker's executor thread. It posts the animation to the UI thread
     * and then spins until the listener reports that the card was removed, so the worker cannot
     * start its next task, such as the next chain step, before the view is gone and issueCount
     * updated.
     */
    private void animateCardOut(final View card, final int animResid) {
        if (card != null) {
            // Created before the post so the waiting loop below already holds the instance the
            // animation will report to.
            final CardRemovalListener listener = new CardRemovalListener(this, card);
            cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    Animation slideOut = null;
                    try {
                        slideOut = AnimationUtils.loadAnimation(getApplicationContext(), animResid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (slideOut != null) {
                        slideOut.setAnimationListener(listener);
                        card.startAnimation(slideOut);
                    }
                }
            });
            while (!listener.isFinished()) {
                // 阻塞等待为了某些操作能在 Animation执行完才进行
            }
        }
    }

    //api 23 起 Resources.getColor(int id)弃用
    public static int getColorCompat(Context context, int resId) {
        return Build.VERSION.SDK_INT >= 23
                ? context.getColor(resId) : context.getResources().getColor(resId);
    }

    /**
     * Animation listener that removes its card once the slide-out ends and lets the waiting worker
     * continue.
     */
    static class CardRemovalListener implements Animation.AnimationListener {
        private ScanResultActivity owner;
        private View card;
        /**
         * Volatile because it is written on the UI thread and polled by the worker thread in
         * animateCardOut.
         */
        private volatile boolean finished;

        public CardRemovalListener(ScanResultActivity owner, View card) {
            this.owner = owner;
            this.card = card;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removal is posted rather than done inside the callback, so the view is removed
            // outside the animation pass.
            owner.cardContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Decrement, removal and the finish check run together, so the last removal
                    // can close the screen.
                    if (owner != null && owner.cardContainer != null && card != null) {
                        owner.onIssueResolved();
                        owner.cardContainer.removeView(card);
                        owner.maybeFinishWithoutIssues();
                    }
                    // Set after the checks whether or not the removal ran, so the waiting worker
                    // is released in both cases.
                    finished = true;
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        public boolean isFinished() {
            return finished;
        }
    }

    @Override
    protected void onDestroy() {
        if (callQueueThread != null) {
            // CallableQueueThread不会自行停止，所以必须在结束时停止
            callQueueThread.stopWorker();
        }
        super.onDestroy();
    }

    /**
     * Synchronized because it is reached both from the UI thread and from tasks on the worker,
     * such as cleanJunk steps queuing a dismissal, so only one worker is ever created.
     */
    private synchronized void ensureWorkerStarted() {
        if (callQueueThread == null) {
            callQueueThread = new CallableQueueThread();
            callQueueThread.start();
        }
    }

    /**
     * Created lazily by ensureWorkerStarted and stopped in onDestroy.
     */
    private CallableQueueThread callQueueThread;

    private void dismissCardRight(final View card) {
        queueCardDismissal(card, true);
    }

    private void dismissCardLeft(final View card) {
        queueCardDismissal(card, false);
    }

    /**
     * Null cards are ignored. Each dismissal runs as one queued task: the slide-out and removal,
     * then a pause before the next task.
     */
    private void queueCardDismissal(final View card, final boolean right) {
        if (card != null) {
            ensureWorkerStarted();
            callQueueThread.enqueue(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (right) {
                        animateSlideOutRight(card);
                    } else {
                        animateSlideOutLeft(card);
                    }
                    // 两次卡片动画之间留出间隔
                    Thread.sleep(150);
                    return null;
                }
            });
        }
    }

    /**
     * Runs the given task only after every task queued before it, which is how chain steps wait
     * for earlier card removals.
     */
    private void queueRunnable(final Runnable runnable) {
        if (runnable != null) {
            ensureWorkerStarted();
            callQueueThread.enqueue(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    runnable.run();
                    return null;
                }
            });
        }
    }

    /**
     * 按顺序逐个执行排队的任务
     */
    static class CallableQueueThread extends Thread {
        /**
         * Holds up to 100 pending tasks; enqueue blocks while the queue is full.
         */
        private BlockingQueue<Callable<Void>> taskQueue = new ArrayBlockingQueue<Callable<Void>>(100);
        /**
         * One executor thread runs the tasks, while this thread only hands them over one at a
         * time.
         */
        private ExecutorService executor = Executors.newSingleThreadExecutor();
        private volatile boolean stopped;

        public CallableQueueThread() {
        }

        public void enqueue(Callable<Void> runnable) {
            try {
                taskQueue.put(runnable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * interrupt wakes take() or future.get(), and after shutdown any further submit throws;
         * either exception ends the loop because stopped is already true.
         */
        public void stopWorker() {
            stopped = true;
            executor.shutdown();
            interrupt();
        }

        @Override
        public void run() {
            Callable<Void> command;
            for (; ; ) {
                try {
                    // Take, submit and wait for the result, so tasks run strictly one after
                    // another in FIFO order.
                    command = taskQueue.take();
                    Future<Void> future = executor.submit(command);
                    future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (stopped) {
                        break;
                    }
                }
            }
        }
    }
}
