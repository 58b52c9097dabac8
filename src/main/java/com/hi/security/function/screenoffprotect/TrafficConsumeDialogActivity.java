/*
 * Presents a dialog-style screen that states the traffic used, with that amount shown in red, and
 * offers three actions: close, clean, or view the traffic list. The clean and view buttons each
 * start their screen, upload a statistic and finish this one. Every button first asks ClickFilter
 * about the tap and returns without acting if it reports a fast click.
 */
package com.hi.security.function.screenoffprotect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import unnamed.ClickFilter;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.TrafficMonitor;

/**
 * 息屏墙页面弹窗
 */

public class TrafficConsumeDialogActivity extends BaseActivity {

    private ImageView dialogDisappear;
    private TextView dialogTrafficClean;
    private TextView dialogTrafficConsume;
    private TextView dialogTrafficSee;
    private ClickFilter mClickFilter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_consume_dialog);

        dialogDisappear = (ImageView) this.findViewById(R.id.dialog_disappear);
        dialogTrafficConsume = (TextView) this.findViewById(R.id.dialog_traffic_consume);

        // The amount from TrafficMonitor.trafficText is put into the string resource, then located
        // again with indexOf so that only its characters are coloured. For example, in a formatted
        // text "Used 25 MB" with trafficText "25 MB", the start is 5 and the end 10. If the amount
        // also occurs earlier in the text, the first occurrence is the one coloured.
        String strConsume=this.getResources().getString(R.string.dialog_traffic_consume, TrafficMonitor.trafficText);
        int startFlag=strConsume.indexOf(TrafficMonitor.trafficText);
        int endFlag=startFlag+TrafficMonitor.trafficText.length();

        SpannableStringBuilder style=new SpannableStringBuilder(strConsume);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the amount out of the red
        // span.
        style.setSpan(new ForegroundColorSpan(Color.RED),startFlag,endFlag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogTrafficConsume.setText(style);

        dialogTrafficClean = (TextView) this.findViewById(R.id.dialog_traffic_clean);
        dialogTrafficSee = (TextView) this.findViewById(R.id.dialog_traffic_see);
        // One filter instance is shared by all three buttons, so fast taps are judged across the
        // whole dialog.
        mClickFilter = new ClickFilter();
        setupClick();
    }

    private void setupClick() {
        dialogDisappear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickFilter.isFastClick(v))return;
                finish();
            }
        });
        dialogTrafficClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickFilter.isFastClick(v))return;
                // The next screen is started first, then the statistic is uploaded and this dialog
                // finishes, so the dialog never stays behind the screen it opened.
                Intent intent = new Intent(TrafficConsumeDialogActivity.this, TrafficAppImCleanActivity.class);
                startActivity(intent);

                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "c000_screenlock_clean";
                StatisticsUploader.upload101Bean(bean);
                finish();
            }
        });

        dialogTrafficSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickFilter.isFastClick(v))return;
                Intent intent = new Intent(TrafficConsumeDialogActivity.this, TrafficMonitoringListActivity.class);
                startActivity(intent);

                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "c000_screenlock_spy";
                StatisticsUploader.upload101Bean(bean);
                finish();
            }
        });
    }
}
