/*
 * Shows an OK/Cancel prompt whose text includes the app name and forwards the user's choice to a
 * PermissionRequestListener. OK calls onConfirm, reports the click and then onDismiss. Cancel
 * calls onCancel and then onDismiss, and sends no report. setShowTime records the show count from
 * the caller and reports the show right away. With no listener set, the buttons still report but
 * call nothing.
 */
package com.hi.security.function.permissionalarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.R;

import unnamed.PermissionRequestListener;
import unnamed.ReleasableView;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class RequestPermissionView extends RelativeLayout implements View.OnClickListener,ReleasableView {


    private PermissionRequestListener listener;

    /**
     * Show count given by the caller; both reports send tab 1 when it is 1 and tab 2 for any other
     * value, including 0.
     */
    private int showTime;



    public RequestPermissionView(Context context) {
        super(context);
        initView();
    }

    public RequestPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RequestPermissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_app_permission_request, this);
        findViews();
    }

    private void findViews() {
        TextView descView = ViewFinder.find(this, R.id.tv_app_permission_request_desc);
        TextView cancelView = ViewFinder.find(this,R.id.tv_app_permission_request_cancel);
        TextView okView = ViewFinder.find(this,R.id.tv_app_permission_request_ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        String s = getContext().getString(R.string.app_name);
        String str = getContext().getString(R.string.request_app_permission_content,s);
        descView.setText(str);
    }


    public void setListener(PermissionRequestListener listener){
        this.listener = listener;
    }

    /**
     * Only 1 is reported as tab 1. The show is reported here, once the count is known.
     */
    public void setShowTime(int showTime){
        this.showTime = showTime;
        reportShow();
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_app_permission_request_cancel:
                onCancelClicked();
                break;
            case R.id.tv_app_permission_request_ok:
                onOkClicked();
                break;
        }
    }

    /**
     * onDismiss always follows the confirm or cancel callback, so a listener can do its shared
     * cleanup there.
     */
    private void onOkClicked(){
        if(listener != null){
            listener.onConfirm();
        }
        reportOkClick();
        notifyDismiss();
    }

    private void notifyDismiss(){
        if(listener != null){
            listener.onDismiss();
        }
    }

    private void onCancelClicked(){
        if(listener != null){
            listener.onCancel();
        }
        notifyDismiss();
    }

    /**
     * Nothing to free here, since this view registers on no event bus.
     */
    @Override
    public void release() {
    }

    private void reportOkClick(){
        Statistics101Bean statics = Statistics101Bean.create();
        statics.operateId = "c000_permis_clickenable";
        statics.tab = String.valueOf(showTime == 1 ? 1 : 2);
        statics.remark = getContext().getString(R.string.remark_permission_ok);
        StatisticsUploader.upload101Bean(statics);
    }

    private void reportShow(){
        Statistics101Bean statics = Statistics101Bean.create();
        statics.operateId = "f000_permis_getpermission";
        statics.tab = String.valueOf(showTime == 1 ? 1 : 2);
        statics.remark = getContext().getString(R.string.remark_permission_request_show);
        StatisticsUploader.upload101Bean(statics);
    }
}
