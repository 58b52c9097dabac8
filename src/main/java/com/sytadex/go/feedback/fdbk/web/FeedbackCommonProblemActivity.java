/*
 * Shows the common-problem help page in a web view under a header titled from resources. The
 * header gets this activity as its context so its back control can finish it. The page address
 * comes from the shared problem config, with a fixed default used instead when that value is
 * blank.
 */
package com.sytadex.go.feedback.fdbk.web;

import android.os.Bundle;
import android.text.TextUtils;

import com.sytadex.go.feedback.common.BaseActivity;
import com.sytadex.go.feedback.widget.HeaderView;

import unnamed.CommonProblemConfig;

public class FeedbackCommonProblemActivity extends BaseActivity {
	private MessageCenterWebView webView;
	private HeaderView headerView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentLayout("feedback_commonproblem_activity_layout.xml");
		headerView = (HeaderView) findViewByTag("feedback_title");
		headerView.setTitle(getResString("feedback_problem"));
		headerView.setContext(this);
		
		webView = (MessageCenterWebView) findViewByTag("feedback_common_problem_webview");
		webView.initView();
		String defUrl = "http://feedback.example/dynamic/pros/summary.html";
		String url = CommonProblemConfig.getInstance().url;
		// TextUtils.isEmpty is true for both null and zero-length strings, so an unset config also
		// falls back to the default.
		if (TextUtils.isEmpty(url)) {
			url = defUrl;
		}
		webView.loadPage(url);
	}

}
