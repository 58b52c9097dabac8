/*
 * Builds one text row per whitelisted package from the virus info stored with it and shows the
 * rows in a plain list. An empty-state view appears when the whitelist is empty.
 */
package com.hi.security.scan.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewFinder;
import unnamed.WhitelistUtils;

/**
 * The virus ignore list: each ignored app with the threat it carries.
 */
public class IgnoreListActivity extends BaseActivity {

    /**
     * from: where it was opened (1 the scan result screen).
     */
    public static void open(Context context, int from) {
        Intent intent = new Intent(context, IgnoreListActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> rows = new ArrayList<>();
        for (String pkg : WhitelistUtils.getWhitelist(this)) {
            VirusBean bean = WhitelistUtils.getVirusBean(this, pkg);
            // The app name falls back to the package name when there is no stored bean or it has
            // no app name.
            String name = bean == null || bean.appName == null ? pkg : bean.appName;
            // Example: app name "Foo" with virus name "X" gives "Foo (X)"; with no virus name the
            // row is just the name.
            rows.add(bean == null || bean.virusName == null ? name : name + " (" + bean.virusName + ")");
        }
        ListView list = ViewFinder.find(this, R.id.lv_ignore_list);
        // The ListView shows tv_empty in place of the list while rows is empty.
        list.setEmptyView(ViewFinder.find(this, R.id.tv_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
