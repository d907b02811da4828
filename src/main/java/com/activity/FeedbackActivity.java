/*
 * Lets the user submit a written suggestion and posts it, with the remote device's UUID, to the
 * feedback web service. The send button checks the text field, shows the loading dialog and calls
 * Feedback, which sends an asynchronous POST through xUtils HttpUtils. On success the callback
 * passes a code to the activity's Handler: 1 toasts, dismisses the dialog and closes the screen,
 * and 2 dismisses the dialog and toasts a failure string. On network failure the callback
 * dismisses the dialog and broadcasts an "internet_failed" intent for another component to handle.
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.FlippingLoadingDialog;
import com.example.toys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.util.LogUtils;

public class FeedbackActivity extends Activity {

	private FlippingLoadingDialog dialog;
	private EditText et_feedBack;
	private Button Btn_confirm;
	ImageView backBtn;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_activity);
		init();
		initListener();
	}

	private void init() {
		// One dialog serves the whole screen; it is shown on each valid send and dismissed either
		// by the Handler or by the HTTP failure callback.
		dialog = new FlippingLoadingDialog(FeedbackActivity.this, "waiting...");
		backBtn = (ImageView) findViewById(R.id.media_back);
		Btn_confirm = (Button) findViewById(R.id.send_feedback);
		et_feedBack = (EditText) findViewById(R.id.feedback_edit);
		textView = (TextView) findViewById(R.id.media_name);
		// The shared header layout's name view is reused to show the screen title.
		textView.setText(getString(R.string.advices));
	}

	private void initListener() {
		backBtn.setOnClickListener(backListener);

		Btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The check is an exact comparison with "", so text made only of spaces is sent to
				// the server.
				if (et_feedBack.getText().toString().equals("")) {
					Toast.makeText(FeedbackActivity.this,
							getString(R.string.feedback_null),
							Toast.LENGTH_SHORT).show();
				} else if (BaseApplication.getInstance().GetUUID(FeedbackActivity.this)) {
					// This step is reached only when GetUUID returns true; when it returns false
					// the click does nothing visible and no dialog is shown.
					dialog.show();
					Feedback(
							BaseApplication.RemoteDevice.getDetails().getUuid(),
							et_feedBack.getText().toString(), FeedbackActivity.this);

				}
			}
		});
	}

	/**
	 * The Handler is built during field initialisation on the activity's thread, so handleMessage
	 * runs on that looper no matter which thread Feedback's callback posts from.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_success),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				FeedbackActivity.this.finish();
				break;

			case 2:
				dialog.dismiss();
				Toast.makeText(FeedbackActivity.this,
						getString(R.string.register_failed), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	/**
	 * Hides the soft keyboard, using the clicked view's window token, before closing, so the
	 * keyboard does not stay up after the screen is gone.
	 */
	android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(arg0.getWindowToken(),  
		                                InputMethodManager.HIDE_NOT_ALWAYS);  
			FeedbackActivity.this.finish();
		}
	};
	/**
	 * Always returns an empty string straight away; the outcome arrives later through the callback
	 * and the Handler.
	 */
	public String Feedback(String uuid,String contnet,final Context context) {
		String url = "http://app.sample-host.example/WebService/RM_Interface.asmx/Feedback";
		try {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("UUID", uuid);
			rp.addBodyParameter("Content", contnet);

			HttpUtils hu = new HttpUtils();
			hu.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException e, String s) {
					LogUtils.e("failed", "feedbackActivity");
					// The dialog is dismissed here directly, because no Handler message is sent on
					// this path.
					context.sendBroadcast(new Intent("internet_failed"));
					dialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> respons) {
					String result = respons.result;
					// The body is first passed through com.http.HttpRequest.subresult, and only an
					// exact "1" counts as success; any other value, including a different success
					// text, sends code 2.
					if (com.http.HttpRequest.subresult(result).equals("1")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);

					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

}
