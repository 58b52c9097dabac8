package com.sytadex.go.feedback.fdbk;

import android.content.Intent;
import android.view.View;

import com.sytadex.go.feedback.common.BaseActivity;

/**
 * The feedback form of the module: its add button lets the user pick up to four images.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_PICK_IMAGE = 1;
    public View addImageView;

    @Override
    public void onClick(View view) {
        if (view == addImageView) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }
}
