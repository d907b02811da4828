/*
 * Collects a title and a description for one file, whose path arrives in the "address" extra. It
 * posts all three as one request through the shared XHttpUtils instance. Only the success callback
 * is handled: it shows a toast and closes the screen.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toys.R;
import com.http.OnUploadSuccessListener;
import com.http.XHttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

/**
 * 上传 UploadFragment 选好或录好的文件(extra "address")：填标题和简介，传到上传接口，成功后提示并关闭
 */
public class UploadActivity extends Activity {
	private File file;
	private EditText et_title, et_describe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_activity);
		// The "address" extra must be present, because new File with a null path throws
		// NullPointerException.
		file = new File(getIntent().getStringExtra("address"));
		((TextView) findViewById(R.id.file_info)).setText(file.getName());
		et_title = (EditText) findViewById(R.id.et_upload_title);
		et_describe = (EditText) findViewById(R.id.et_upload_describe);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
	}

	/**
	 * Title and description are sent exactly as typed, empty text included. The file field carries
	 * the File object, not its path string.
	 */
	private void upload() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("title", et_title.getText().toString());
		params.addBodyParameter("describe", et_describe.getText().toString());
		params.addBodyParameter("file", file);
		XHttpUtils.getInstance().upload("http://app.server.example/Themes/upload/uploadport.ashx", params,
				new OnUploadSuccessListener() {
					@Override
					public void onUploadSuccess(String result) {
						// The toast and finish run only on success. Nothing in this listener
						// reacts to a failed upload.
						Toast.makeText(UploadActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
}
