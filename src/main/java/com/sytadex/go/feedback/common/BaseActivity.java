package com.sytadex.go.feedback.common;

import android.app.Activity;
import android.view.View;

import unnamed.ResourceLoader;

/**
 * Base of the feedback module's screens, which name their layout and strings by file name and find
 * their views by tag.
 */
public class BaseActivity extends Activity {
    private View contentView;

    protected void setContentLayout(String layoutName) {
        contentView = ResourceLoader.inflateLayout(layoutName);
        setContentView(contentView);
    }

    protected View findViewByTag(String tag) {
        return contentView.findViewWithTag(tag);
    }

    protected String getResString(String name) {
        return ResourceLoader.getString(name);
    }
}
