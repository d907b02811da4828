/*
 * Lets the user register, or edit, a profile tied to the uuid of the currently connected device,
 * keeping a local user_table row and a server record in step. On start it fills the form from the
 * local row. In setting mode it also fetches the server copy, writes it into the database and
 * reloads the form through the handler. The confirm button checks name and phone, then may upload
 * a cropped avatar as multipart data, keeps the reply in fileName, and sends message 7 (update) or
 * 8 (register). Every network outcome comes back as a handler message code, and the photo flow
 * goes picker or camera, then crop, then onActivityResult.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.charon.dmc.util.LogUtil;
import com.db.DatabaseHelper;
import com.dialog.FlippingLoadingDialog;
import com.example.toys.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.main.BaseApplication;
import com.util.Consts;
import com.util.DateTime;
import com.util.FileUtils;
import com.util.ImageRoundCorner;
import com.util.Util;
import com.view.RoundedImageView1;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	RoundedImageView1 imageView;
	private TextView tv_birthday;
	private TextView tv_id;
	private RadioGroup group;
	private RadioButton rb_man;
	private RadioButton rb_woman;
	private SharedPreferences preferences;
	private Bitmap bitmap;
	/**
	 * Set only by a camera or crop result; while it is non-null, confirm uploads this file before
	 * sending the profile.
	 */
	private File tempFile;
	/**
	 * Holds the upload reply body, which is sent as the head portrait field; it is reset to ""
	 * when no new picture was chosen.
	 */
	private String fileName = "";
	/**
	 * Taken from the "setting" intent extra; true selects the update path in jumpListener and
	 * makes init also pull the server copy with GetMessage.
	 */
	private boolean issetting = false;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_info;
	private FlippingLoadingDialog dialog;
	Button Btn_cancle;
	Button Btn_confirm;
	/**
	 * Message codes: 1 and 2 are register success and failure, 3 reloads the form from the
	 * database, 4 and 5 are update success and failure, 6 is upload failure, and 7 and 8 start
	 * Update and Register.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs only after the server accepted registration; it stores the form's current
				// values, so the fields are read at reply time, not at send time.
				DatabaseHelper helper = new DatabaseHelper(getApplicationContext(), null, null, Consts.DB_VERSION);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("uuid", tv_id.getText().toString());
				hashMap.put("nickname", et_name.getText().toString());
				hashMap.put("birthday", tv_birthday.getText().toString());
				hashMap.put("password", et_pwd.getText().toString());
				hashMap.put("phonenumber", et_phone.getText().toString());
				hashMap.put("sex", rb_man.isChecked() ? "1" : "0");
				hashMap.put("info", et_info.getText().toString());
				helper.insert("user_table", hashMap);
				// bs stays null unless a crop finished, so without a new picture the row is
				// inserted with no image.
				if (bs != null) {
					helper.updateImage("user_table", "uuid", tv_id.getText().toString(), bs);
				}
				helper.close();
				Toast.makeText(RegisterActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				// Result code 0 is returned to the caller before the activity closes.
				RegisterActivity.this.setResult(0);
				finish();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				DatabaseHelper helper1 = new DatabaseHelper(getApplicationContext(), null, null, Consts.DB_VERSION);
				// Re-reads the row that GetMessage just updated; every matching row is applied in
				// turn, so the last one wins.
				Cursor cursor = helper1.select("user_table", null, "uuid = ?", new String[] { tv_id.getText().toString() }, null, null, null, null);
				while (cursor.moveToNext()) {
					et_name.setText(cursor.getString(cursor.getColumnIndex("nickname")));
					et_phone.setText(cursor.getString(cursor.getColumnIndex("phonenumber")));
					et_pwd.setText(cursor.getString(cursor.getColumnIndex("password")));
					// A null birthday falls back to the same "2000-01-01" default that init uses.
					if (cursor.getString(cursor.getColumnIndex("birthday")) == null) {
						tv_birthday.setText("2000-01-01");
					} else {
						tv_birthday.setText(cursor.getString(cursor.getColumnIndex("birthday")));
					}
					et_info.setText(cursor.getString(cursor.getColumnIndex("info")));
					int sex = cursor.getInt(cursor.getColumnIndex("sex"));
					if (sex == 0) {
						rb_woman.setChecked(true);
					} else {
						rb_man.setChecked(true);
					}
					String url = cursor.getString(cursor.getColumnIndex("headimage"));
					// The headimage column holds what the server sent as HEAD_PORTRAIT, shown here
					// with config1 rather than the mConfig used in init.
					BaseApplication.bitmapUtils.display(imageView, url, BaseApplication.config1);
				}
				cursor.close();
				helper1.close();
				break;
			case 4:
				Toast.makeText(RegisterActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(RegisterActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(RegisterActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// Sex is encoded as "1" for the man button and "0" otherwise, matching how stored
				// rows are read back (0 means woman).
				int sex = rb_man.isChecked() ? 1 : 0;
				Update(et_name.getText().toString(), et_pwd.getText().toString(), et_phone.getText().toString(), tv_id.getText().toString(), sex + "",
						tv_birthday.getText().toString(), fileName, et_info.getText().toString(), RegisterActivity.this);
				break;
			case 8:
				// Register is started on a fresh thread here, while Update in case 7 runs on the
				// handler's thread; both report their outcome through the handler.
				new Thread() {
					@Override
					public void run() {
						int sex = rb_man.isChecked() ? 1 : 0;
						Register(et_name.getText().toString(), et_pwd.getText().toString(), et_phone.getText().toString(), tv_id.getText().toString(), sex + "",
								tv_birthday.getText().toString(), fileName, et_info.getText().toString(), RegisterActivity.this);
					}
				}.start();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Bytes made from the cropped bitmap by Util.Bitmap2Bytes; they are written into the local row
	 * as the avatar only when a registration succeeds.
	 */
	private byte[] bs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView or the window feature request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		// The uuid comes from the connected device's details, so without them the screen cannot
		// work; it redirects to ConnectActivity and closes itself.
		if (BaseApplication.RemoteDevice != null && BaseApplication.RemoteDevice.getDetails() != null) {
			init();
			initListener();
		} else {
			Toast.makeText(this, "未连接玩具", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, ConnectActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void init() {
		issetting = this.getIntent().getBooleanExtra("setting", false);
		preferences = this.getSharedPreferences("setting", MODE_PRIVATE);
		imageView = (RoundedImageView1) this.findViewById(R.id.register_img);
		tv_id = (TextView) this.findViewById(R.id.register_id);
		tv_id.setText(BaseApplication.RemoteDevice.getDetails().getUuid());
		et_name = (EditText) this.findViewById(R.id.register_name);
		et_phone = (EditText) this.findViewById(R.id.register_phone);
		et_pwd = (EditText) this.findViewById(R.id.register_pwd);
		et_info = (EditText) this.findViewById(R.id.register_info);
		tv_birthday = (TextView) this.findViewById(R.id.register_birthday);
		// The preference value is only a first guess; a birthday in the local row overwrites it in
		// the loop below.
		tv_birthday.setText(preferences.getString("birthday", "2000-01-01"));
		group = (RadioGroup) this.findViewById(R.id.register_sex);
		rb_man = (RadioButton) this.findViewById(R.id.register_boy);
		rb_woman = (RadioButton) this.findViewById(R.id.register_girl);
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext(), null, null, Consts.DB_VERSION);
		// Pre-fills the form from any local user_table row whose uuid matches the device.
		Cursor cursor = helper.select("user_table", null, "uuid = ?", new String[] { tv_id.getText().toString() }, null, null, null, null);
		while (cursor.moveToNext()) {
			et_name.setText(cursor.getString(cursor.getColumnIndex("nickname")));
			et_phone.setText(cursor.getString(cursor.getColumnIndex("phonenumber")));
			et_pwd.setText(cursor.getString(cursor.getColumnIndex("password")));
			et_info.setText(cursor.getString(cursor.getColumnIndex("info")));
			if (cursor.getString(cursor.getColumnIndex("birthday")) == null) {
				tv_birthday.setText("2000-01-01");
			} else {
				tv_birthday.setText(cursor.getString(cursor.getColumnIndex("birthday")));
			}
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			if (sex == 0) {
				rb_woman.setChecked(true);
			} else {
				rb_man.setChecked(true);
			}
			String url = cursor.getString(cursor.getColumnIndex("headimage"));
			BaseApplication.bitmapUtils.display(imageView, url, BaseApplication.mConfig);
		}
		cursor.close();
		helper.close();
		// In setting mode the server copy is requested as well; its reply updates the database and
		// posts message 3, which refills these same fields.
		if (issetting) {
			GetMessage(BaseApplication.RemoteDevice.getDetails().getUuid(), this);
		}
		Btn_cancle = (Button) this.findViewById(R.id.register_btn);
		Btn_confirm = (Button) this.findViewById(R.id.register_jump);
		// Dismissed by handler cases 1 and 2, and by a failed registration upload.
		dialog = new FlippingLoadingDialog(this, "waiting...");
	}

	private void initListener() {
		Btn_cancle.setOnClickListener(cancleListener);
		Btn_confirm.setOnClickListener(jumpListener);
		/* 出生日期 Button 的 button事件 */
		tv_birthday.setOnClickListener(birthdayListener);
		/* 设定头像的 Button 的继承 View.OnClickListener 接口 */
		/* 让使用者选择开启或相簿相取得照片 */
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* "设定相片"的 AlertDialog */
				creatAlertDialog().show();
			}
		});
	}

	/** 创建选择相片来源的对话框 */
	private AlertDialog creatAlertDialog() {
		// Order matters: index 0 opens the gallery and index 1 the camera, matching the switch
		// below.
		CharSequence[] items = { getString(R.string.open_local), getString(R.string.take_photo) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					gallery(null);
					break;
				case 1:
					camera(null);
					break;
				default:
					break;
				}
			}
		});
		return builder.create();
	}

	/* 生日监听 */
	View.OnClickListener birthdayListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// A midnight time is appended so the date-only text can be parsed as a date and time;
			// Calendar months are zero-based, like DatePickerDialog's, so they pass straight
			// through.
			Calendar c = DateTime.pars2Calender(tv_birthday.getText().toString() + " 00:00:00");
			DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int i, int j, int k) {
					updateDate(i, j, k);
				}
			} , c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setTitle(getString(R.string.set_birthday));
			datePickerDialog.show();
		}
	};

	/**
	 * Builds yyyy-MM-dd from the picker's zero-based month. For example (2015, 2, 7) gives
	 * "2015-03-07": month 2+1=3 and day 7 are padded to two digits, and the year is left unpadded.
	 */
	private void updateDate(int i, int j, int k) {
		String birthday = "";
		birthday = birthday + i + "-";
		if (j + 1 < 10) {
			birthday = birthday + "0" + (j + 1) + "-";
		} else {
			birthday = birthday + (j + 1) + "-";
		}
		if (k < 10) {
			birthday = birthday + "0" + k;
		} else {
			birthday = birthday + k;
		}
		tv_birthday.setText(birthday);
	}

	View.OnClickListener cancleListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			finish();
		}
	};

	/** 确认按钮：修改或注册用户信息 */
	View.OnClickListener jumpListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Both modes run the same name and phone checks; they differ only in the upload topic
			// (1 update, 2 register) and in the follow-up message (7 or 8).
			if (issetting) {
				if (et_name.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请设置昵称", Toast.LENGTH_SHORT).show();
				} else if (et_phone.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入电话", Toast.LENGTH_SHORT).show();
				} else {
					// With a picture, the profile is not sent here; the upload's onPostExecute
					// sets fileName and then posts the follow-up message.
					if (tempFile != null) {
						String file = tempFile.getAbsolutePath();
						upload("http://app.server.example/Themes/upload/uploadport.ashx", 1, file);// 1修改，2注册；
					} else {
						// No new picture, so the portrait field is sent empty.
						fileName = "";
						handler.sendEmptyMessage(7);
					}
				}
			} else {
				if (et_name.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请设置昵称", Toast.LENGTH_SHORT).show();
				} else if (et_phone.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入电话", Toast.LENGTH_SHORT).show();
				} else {
					LogUtil.e("test", et_name.getText().toString() + et_phone.getText().toString() + tv_id.getText().toString() + "--"
							+ rb_man.isChecked() + tv_birthday.getText().toString());
					if (tempFile != null) {
						String file = tempFile.getAbsolutePath();
						upload("http://app.server.example/Themes/upload/uploadport.ashx", 2, file);
					} else {
						fileName = "";
						handler.sendEmptyMessage(8);
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 2 from any child activity leads to MainActivity, whatever the request
		// code.
		if (resultCode == 2) {
			Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			// A cancelled pick returns null data, and nothing happens then.
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				/** 从相簿中取得相片 */
				if (data != null) {

					// Uri就是图片的在sdcard的路径，直接保存或者使用ContentProvider访问即可
					Uri uri = data.getData();
					crop(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
				/** 照相 */
				// 先验证手机是否有sdcard
				if (hasSdcard()) {
					// The camera was told to write to this fixed external file in camera(), so the
					// crop reads the full picture from there.
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));

				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}

			} else if (requestCode == PHOTO_REQUEST_CUT) {
				/** 图片的处理 */
				try {
					// return-data makes the cropper put the bitmap in the "data" extra; a
					// cancelled crop gives null data and is swallowed by the catch.
					bitmap = data.getParcelableExtra("data");
					imageView.setImageBitmap(ImageRoundCorner.toRoundCorner(bitmap, 150));

					// The old temp file is removed and the cropped bitmap is saved under the same
					// name, so tempFile always points at the cropped image that upload sends.
					if (tempFile != null) {
						boolean deleted = tempFile.delete();
						System.out.println("delete = " + deleted);
					}
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					FileUtils.saveBitmapFile(bitmap, tempFile);
					bs = Util.Bitmap2Bytes(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One name is shared by the camera output and the cropped result, both in the external storage
	 * root.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	private static final int PHOTO_REQUEST_CAMERA = 10;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 20;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 30;// 结果

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the system cropper for a 1:1 crop scaled to 250x250 JPEG, returned inline and
		// answered under PHOTO_REQUEST_CUT.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "" at once, because the outcome arrives later in the callback as handler message 1
	 * or 2; a network failure only broadcasts "internet_failed" and sends no handler message.
	 */
	public String Register(String username, String password, String phonenumber, final String UUID, String sex, String birthday, String filePath, String info,
			final Context context) {
		String registerUrl = "http://app.server.example/WebService/RM_Interface.asmx/Add_User";
		String result = "";
		try {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("UUID", UUID);
			rp.addBodyParameter("psw", password);
			rp.addBodyParameter("mobile", phonenumber);
			rp.addBodyParameter("User_Name", username);
			rp.addBodyParameter("sex", sex);
			rp.addBodyParameter("birthday", birthday);
			rp.addBodyParameter("head_portraitURL", filePath);
			rp.addBodyParameter("user_intro", info);
			// Also reports the device address from ConnectActivity.getDeviceIP under User_MAC, a
			// field that Update does not send.
			rp.addBodyParameter("User_MAC", ConnectActivity.getDeviceIP());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, registerUrl, rp, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String xml = arg0.result;
					String subresult = com.http.HttpRequest.subresult(xml);
					// Registration counts as successful only when the extracted result is exactly
					// "1".
					if (subresult.equals("1")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same flow as Register, but the field names differ (UserName, head_portrait) and no device
	 * address is sent; success is signalled as "True".
	 */
	public String Update(String username, String password, String phonenumber, final String UUID, String sex, String birthday, String filePath, String info,
			final Context context) {
		String updateUrl = "http://app.server.example/WebService/RM_Interface.asmx/Set_Userinfo";
		String result = "";
		try {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("UUID", UUID);
			rp.addBodyParameter("psw", password);
			rp.addBodyParameter("mobile", phonenumber);
			rp.addBodyParameter("UserName", username);
			rp.addBodyParameter("sex", sex);
			rp.addBodyParameter("head_portrait", filePath);
			rp.addBodyParameter("birthday", birthday);
			rp.addBodyParameter("user_intro", info);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, updateUrl, rp, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String xml = arg0.result;
					String subresult = com.http.HttpRequest.subresult(xml);
					// Any other reply, "true" included, is reported as failure through message 5.
					if (subresult.equals("True")) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void gallery(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Returns "" at once; the server profile is applied in the callback by updating the local row,
	 * then message 3 refreshes the form.
	 */
	public String GetMessage(String UUID, final Context context) {
		String registerUrl = "http://app.server.example/WebService/RM_Interface.asmx/Get_Userinfo";
		String result = "";
		try {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("UUID", UUID);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, registerUrl, rp, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					context.sendBroadcast(new Intent("internet_failed"));
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String xml = arg0.result;
					DatabaseHelper helper = new DatabaseHelper(context, null, null, Consts.DB_VERSION);
					try {
						String subresult = com.http.HttpRequest.subresult(xml);
						// Expects a JSON object with a Userinfo array; each entry's USER_SEX,
						// MOBILE, BIRTHDAY, USER_NAME, HEAD_PORTRAIT and TITLE are copied into the
						// sex, phonenumber, birthday, nickname, headimage and info columns.
						JSONObject o = new JSONObject(subresult);
						JSONArray array = o.getJSONArray("Userinfo");
						boolean value = false;
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("sex", jo.getString("USER_SEX"));
							hashMap.put("phonenumber", jo.getString("MOBILE"));
							hashMap.put("birthday", jo.getString("BIRTHDAY"));
							hashMap.put("nickname", jo.getString("USER_NAME"));
							hashMap.put("headimage", jo.getString("HEAD_PORTRAIT"));
							hashMap.put("info", jo.getString("TITLE"));
							// This is an update, not an insert, so with no local row for the uuid
							// nothing changes, value stays false and the form is not refreshed.
							long res = helper.update("user_table", "uuid", UUID, hashMap);
							if (res > 0) {
								value = true;
							}
						}
						if (value) {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The helper is closed whether parsing succeeded or not, because the catch
					// above swallows JSON errors.
					helper.close();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the file as a hand-built multipart/form-data POST, then lets onPostExecute continue
	 * with Update (topicId 1) or Register (topicId 2).
	 */
	private void upload(final String mUrl, final int topicId, final String file) {

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				final String newLine = "\r\n";
				final String hyphens = "--";
				final String boundary = "***********";
				String url = mUrl;
				try {
					URL connectUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "keep-Alive");
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
					// For an absolute path the first "/" is at index 0, so the whole path becomes
					// the part's filename.
					String pho = file.substring(file.indexOf("/"), file.length());
					// The body is one part: the boundary line, the MyHeadPicture disposition, a
					// blank line, the raw file bytes, then the closing boundary with trailing
					// hyphens.
					ds.writeBytes(hyphens + boundary + newLine);
					ds.writeBytes("Content-Disposition: form-data; " + "name=\"MyHeadPicture\";filename=\"" + pho + "\"" + newLine);
					ds.writeBytes(newLine);
					FileInputStream fStream = new FileInputStream(new File(file));
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(newLine);
					ds.writeBytes(hyphens + boundary + hyphens + newLine);
					fStream.close();
					ds.flush();
					// Reading the response sends the request; each byte becomes one char, so the
					// reply is treated as single-byte text.
					InputStream is = conn.getInputStream();
					StringBuffer b = new StringBuffer();
					int ch;
					while ((ch = is.read()) != -1) {
						b.append((char) ch);
					}
					is.close();
					result = b.toString();
					System.err.println(result);
					ds.close();
					LogUtil.e("test", result);
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.e("test", e.toString());
					// "error" acts as the failure sentinel for onPostExecute; only the
					// registration path dismisses the dialog here.
					result = "error";
					if (topicId == 2) {
						dialog.dismiss();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// On failure the chain stops with message 6; otherwise the server's reply becomes
				// the portrait value for the follow-up request.
				if (result.equals("error")) {
					handler.sendEmptyMessage(6);
				} else {
					fileName = result;
					if (topicId == 1) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}
				}
				super.onPostExecute(result);
			}
		}.execute("");
	}

	@Override
	protected void onDestroy() {
		// getCurrentFocus can be null when nothing has focus; the catch swallows that, so
		// super.onDestroy always runs.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
