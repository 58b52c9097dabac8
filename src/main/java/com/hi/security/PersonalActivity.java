/*
 * A two-tab personal screen built as a LinearLayout that inflates its own layout in every
 * constructor and wires itself lazily. The first attach to a window, or an earlier setCurrentPage
 * call, binds the views once and builds a ViewPager with a task fragment at index 0 and a personal
 * fragment at index 1, linked to the TabLayout. The background is re-applied from the scan state
 * on each such call. The host drives an enter animation: applySlideOffset fades and lifts the
 * header while the pager stays hidden, showPage reveals the pager, and hidePages hides everything
 * and resets both fragments. currentPage is shared by setCurrentPage, the pager's selection
 * listener and the visibility callback that restores it.
 */
package com.hi.security;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.CardPagerHelper;
import unnamed.DisplayUtil;
import unnamed.Logger2;
import unnamed.PagerFragmentAdapter;
import unnamed.MineFragment;
import unnamed.ScanStateManager;
import unnamed.TaskFragment;
import unnamed.ViewFinder;

public class PersonalActivity extends LinearLayout implements View.OnClickListener {
    private int currentPage = 0;
    private RelativeLayout tabContainer;
    private ViewPager viewPager;
    private TaskFragment taskFragment;
    private MineFragment personalFragment;
    private TabLayout tabLayout;
    private LinearLayout rootLayout;
    private ImageView backButton;
    private int tabOffset;
    private boolean initialized;

    /**
     * offset runs from 0 to 1. At 0.5, with tabOffset at 48dp and density 2 (96px), the header and
     * root are half transparent and the tabs sit 48px higher. tabOffset stays 0 until
     * setupViewPager runs, so before that only the alpha changes.
     */
    public void applySlideOffset(float offset) {
        if (this.tabContainer != null) {
            this.tabContainer.setAlpha(1.0F - offset);
            this.tabContainer.setTranslationY(-this.tabOffset * offset);
        }

        if (this.rootLayout != null) {
            this.rootLayout.setAlpha(1.0F - offset);
        }

        if (this.viewPager != null) {
            this.viewPager.setAlpha(0.0F);
        }

    }

    /**
     * Needs the pager bound, unlike applySlideOffset, which checks each view for null.
     */
    public void showPage() {
        this.viewPager.setAlpha(1.0F);
        Logger2.log("yyyy", "mCurPage " + this.currentPage);
        // Index 1 is the personal fragment, the second one added to the adapter, so the level
        // animation runs only on that tab.
        boolean showLevel = this.currentPage == 1 & this.personalFragment != null;
        if (showLevel) {
            this.personalFragment.startLevelAnim();
        }

    }

    /**
     * Titles and fragments are added in the same order so the adapter pairs title i with fragment
     * i. The host context must be an AppCompatActivity to supply the support fragment manager.
     */
    private void setupViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add(this.getResources().getString(R.string.mine_tab_task));
        titles.add(this.getResources().getString(R.string.mine_tab_personal));
        List<Fragment> fragments = new ArrayList<>();
        this.taskFragment = new TaskFragment();
        this.personalFragment = MineFragment.newInstance();
        fragments.add(this.taskFragment);
        fragments.add(this.personalFragment);
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(((AppCompatActivity) this.getContext()).getSupportFragmentManager(), titles, fragments);
        // bindViews normally assigns the pager already; the lookup repeats only if it came back
        // null.
        if (this.viewPager == null) {
            this.viewPager = ViewFinder.find(this, R.id.viewPager_personal);
        }

        this.viewPager.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        CardPagerHelper transformer = new CardPagerHelper();
        // The transformer gets the personal fragment created above, so this must follow fragment
        // creation.
        transformer.setPersonalFragment(this.personalFragment);
        this.viewPager.setPageTransformer(true, transformer);
        this.tabOffset = DisplayUtil.dpToPx(48.0F, this.getContext());
    }

    /**
     * Stores the page to show the next time the window becomes visible. If the pager is not built
     * yet, it builds the views now instead of waiting for attach; the initialized flag later
     * reduces that attach call to a background refresh.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        if (this.viewPager == null) {
            this.setupWhenAttached();
        }

    }

    private void setupWhenAttached() {
        // The flag limits binding and pager setup to one run, even though both onAttachedToWindow
        // and setCurrentPage call this method.
        if (!this.initialized) {
            this.initialized = true;
            this.bindViews();
            this.setupViewPager();
        }

        // Runs on every call so the background follows the current scan state on each re-attach.
        this.applyBackground();
    }

    private void bindViews() {
        this.tabLayout = ViewFinder.find(this, R.id.TabLayout_personal);
        this.tabContainer = ViewFinder.find(this, R.id.personal_tab_container);
        this.viewPager = ViewFinder.find(this, R.id.viewPager_personal);
        this.rootLayout = ViewFinder.find(this, R.id.root_personal);
        this.backButton = ViewFinder.find(this, R.id.ib_back);
        this.backButton.setOnClickListener(this);
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Content starts fully transparent; applySlideOffset and showPage bring it back during the
        // host's animation.
        this.viewPager.setAlpha(0.0F);
        this.tabContainer.setAlpha(0.0F);
        this.rootLayout.setAlpha(0.0F);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                Logger2.log("yyyy", "onViewPageSelected:" + position);
                // Keeps currentPage in step with swipes so the chosen page is restored after a
                // window visibility change.
                currentPage = position;
            }
        });
    }

    private void applyBackground() {
        this.setBackground(ScanStateManager.getInstance().getState());
    }

    public PersonalActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    public PersonalActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public PersonalActivity(Context context) {
        super(context);
        this.initView();
    }

    /**
     * Only inflates here; binding waits for attach or setCurrentPage, tracked by initialized.
     */
    private void initView() {
        inflate(this.getContext(), R.layout.activity_personal, this);
        this.initialized = false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, the pager goes back to currentPage.
        if(visibility == View.VISIBLE){
            this.viewPager.setCurrentItem(this.currentPage);
            Logger2.log("yyyy", "set page " + this.currentPage);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupWhenAttached();
    }

    public void onClick(View view) {
        if (view == this.backButton) {
            this.goBack();
        }

    }

    /**
     * Dereferences the views directly, unlike applySlideOffset, so the views must already be
     * bound.
     */
    public void hidePages() {
        this.viewPager.setAlpha(0.0F);
        this.tabContainer.setAlpha(0.0F);
        this.rootLayout.setAlpha(0.0F);
        if (this.taskFragment != null) {
            this.taskFragment.reset();
        }

        if (this.personalFragment != null) {
            this.personalFragment.resetLevelAnim();
        }

    }

    public void goBack() {
        ((AppCompatActivity) this.getContext()).onBackPressed();
    }

    /**
     * State 1 maps to the suspicious background, 2 to danger, and every other value, including
     * unknown ones, to safe. Needs rootLayout bound, which setupWhenAttached ensures before
     * calling it.
     */
    protected void setBackground(int state) {
        int backgroundRes;
        switch (state) {
            case 1:
                backgroundRes = R.drawable.bg_suspicious;
                break;
            case 2:
                backgroundRes = R.drawable.bg_danger;
                break;
            default:
                backgroundRes = R.drawable.bg_safe;
        }

        this.rootLayout.setBackgroundResource(backgroundRes);
    }
}
