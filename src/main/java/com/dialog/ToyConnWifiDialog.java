/*
 * Dialog that takes a password for the given scanned network and asks the toy to join it. Pressing
 * connect checks the password, stores it in the WifiBean, locks both buttons, and runs the two
 * HttpRequest calls on a new thread. The result is reported through the handler. The dialog never
 * unlocks its buttons or resets its text itself: the owner uses the public setters and clearInput
 * for that. setWifiBean lets one dialog be reused for another network.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.WifiBean;
import com.example.toys.R;
import com.http.HttpRequest;

/**
 * 让玩具连某个 Wi-Fi：输入密码后发 HttpRequest.ConnectWifi，再查连接状态，结果发给 handler：2 玩具已应答，0 没应答
 */
public class ToyConnWifiDialog extends Dialog {
	private final Handler mHandler;
	private WifiBean mWifiBean;
	private final TextView mTitle;
	private final EditText mEtPwd;
	private final Button mBtn1, mBtn2;

	public ToyConnWifiDialog(Context context, Handler handler, WifiBean wifiBean) {
		super(context);
		mHandler = handler;
		mWifiBean = wifiBean;
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.include_dialog_connectwifi);
		mTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mEtPwd = (EditText) findViewById(R.id.dialog_et_connectWifi);
		mBtn1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtn2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		((CheckBox) findViewById(R.id.dialog_cb_showpwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean show) {
				// Keeps the text class and switches only the variation, so the typed text stays
				// while it toggles between masked and visible.
				mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_TEXT_VARIATION_PASSWORD));
			}
		});
		mBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
		mBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void connect() {
		final String pwd = mEtPwd.getText().toString();
		// 加密的网络必须输入密码
		if (pwd.equals("") && !"OPEN".equals(mWifiBean.getAuth())) {
			Toast.makeText(getContext(), R.string.wifiap_hint_connectap_pwd, Toast.LENGTH_SHORT).show();
			return;
		}
		mWifiBean.setPassword(pwd);
		setButton1Text(getContext().getString(R.string.wifiap_btn_connecting));
		// Both buttons are locked so that a second tap cannot start another thread or cancel the
		// dialog while a request is running.
		setButton1Clickable(false);
		setButton2Clickable(false);
		// Captures the current bean, so a later setWifiBean call cannot change which network this
		// thread sends.
		final WifiBean bean = mWifiBean;
		new Thread() {
			public void run() {
				HttpRequest.ConnectWifi(bean);
				// Runs on the worker thread. The Handler delivers the message on its own looper,
				// so the receiver can update views there. It sends 2 when getConnectStatus returns
				// true, and 0 otherwise.
				mHandler.sendEmptyMessage(HttpRequest.getConnectStatus() ? 2 : 0);
			}
		}.start();
	}

	public void setWifiBean(WifiBean wifiBean) {
		mWifiBean = wifiBean;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the layout's own title view, because the window title bar was removed.
		mTitle.setText(title);
	}

	public void setButton1Text(String text) {
		mBtn1.setText(text);
	}

	public void setButton1Clickable(boolean clickable) {
		mBtn1.setClickable(clickable);
	}

	public void setButton2Clickable(boolean clickable) {
		mBtn2.setClickable(clickable);
	}

	public void clearInput() {
		mEtPwd.setText("");
	}
}
