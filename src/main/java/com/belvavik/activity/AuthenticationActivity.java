/*
 * Collects a name, phone number, ID number and two ID-card photos picked from the gallery, then
 * posts them with the user's token to the certification URL. Each photo button starts a picker
 * with its own request code, and onActivityResult uses that code to choose which path field and
 * preview to fill. Submitting checks the three texts and both paths in order and stops with a
 * toast at the first gap. postData reads both files into Base64 and joins them with a comma; on
 * success the shared user info gets status "1" and the screen closes.
 */
package com.belvavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.util.GetFilePathUtils;
import com.belvavik.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证：姓名、手机号、身份证号和身份证正反面照片（从相册选择），提交后状态变为等待审核("1")
 */
public class AuthenticationActivity extends BaseActivity implements OnClickListener {

	/**
	 * These codes tell onActivityResult which side a picked image belongs to, so the two values
	 * must differ.
	 */
	private static final int REQUEST_CODE_PHOTO_QIAN = 1;
	private static final int REQUEST_CODE_PHOTO_HOU = 2;

	private Button back;
	private EditText name;
	private EditText phone;
	private EditText idNumber;
	private ImageView photoQian, photoHou;
	private TextView tvPhotoQian, tvPhotoHou;
	private TextView submit;
	// 选中的身份证照片路径
	private String pathQian, pathHou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		initView();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.activity_authentication_back);
		name = (EditText) findViewById(R.id.ed_person_name);
		phone = (EditText) findViewById(R.id.ed_person_phone);
		idNumber = (EditText) findViewById(R.id.de_person_id);
		photoQian = (ImageView) findViewById(R.id.activity_authentication_person_photo_qian);
		photoHou = (ImageView) findViewById(R.id.activity_authentication_person_photo_hou);
		tvPhotoQian = (TextView) findViewById(R.id.tv_activity_authentication_person_photo_qian);
		tvPhotoHou = (TextView) findViewById(R.id.tv_activity_authentication_person_photo_hou);
		submit = (TextView) findViewById(R.id.activity_authentication_submit);
	}

	private void setListener() {
		back.setOnClickListener(this);
		photoQian.setOnClickListener(this);
		photoHou.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_authentication_back:
			finish();
			break;
		case R.id.activity_authentication_person_photo_qian:
			goToPhoto(REQUEST_CODE_PHOTO_QIAN);
			break;
		case R.id.activity_authentication_person_photo_hou:
			goToPhoto(REQUEST_CODE_PHOTO_HOU);
			break;
		case R.id.activity_authentication_submit:
			// Inputs are trimmed, so text made only of spaces counts as empty; with the name
			// filled but the phone blank, only the phone toast shows and nothing is sent.
			String nameStr = name.getText().toString().trim();
			String phoneStr = phone.getText().toString().trim();
			String idStr = idNumber.getText().toString().trim();
			if ("".equals(nameStr)) {
				ToastUtils.showToast(this, "请输入真实姓名");
				return;
			}
			if ("".equals(phoneStr)) {
				ToastUtils.showToast(this, "请输入手机号码");
				return;
			}
			if ("".equals(idStr)) {
				ToastUtils.showToast(this, "请输入身份证号");
				return;
			}
			// A path is set only in onActivityResult, so these checks catch a side that was never
			// picked.
			if (pathQian == null) {
				ToastUtils.showToast(this, "请上传身份证正面照片");
				return;
			}
			if (pathHou == null) {
				ToastUtils.showToast(this, "请上传身份证反面照片");
				return;
			}
			postData(nameStr, phoneStr, idStr);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开相册
	 */
	private void goToPhoto(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the earlier path and preview untouched.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// The content Uri is turned into a file path because both decodeFile and encodeBase64File
		// read from a path.
		String path = GetFilePathUtils.getPath(this, data.getData());
		if (requestCode == REQUEST_CODE_PHOTO_QIAN) {
			pathQian = path;
			photoQian.setImageBitmap(BitmapFactory.decodeFile(path));
			tvPhotoQian.setVisibility(View.GONE);
		} else if (requestCode == REQUEST_CODE_PHOTO_HOU) {
			pathHou = path;
			photoHou.setImageBitmap(BitmapFactory.decodeFile(path));
			tvPhotoHou.setVisibility(View.GONE);
		}
	}

	private void postData(String nameStr, String phoneStr, String idStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("certificationName", nameStr);
		params.put("certificationPhone", phoneStr);
		params.put("certificationIdenNo", idStr);
		try {
			// 正反两张照片的Base64，以“,”隔开（Base64中没有逗号）
			params.put("certificationImg", encodeBase64File(pathQian) + "," + encodeBase64File(pathHou));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, "图片转换文件失败");
			return;
		}
		// The waiting dialog is closed in each of the three outcome callbacks below.
		getlDialog().show();
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// Constant.userInfo is read with no null check, so this screen needs a logged-in user.
		headers.put("Token", Constant.userInfo.getAccess_token());
		volleyClient.post(Constant.applicationCertificationUrl, params, headers, 0, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				getlDialog().cancel();
				if (response.getMsg() != null) {
					ToastUtils.showToast(AuthenticationActivity.this, response.getMsg());
				}
				// 已提交，等待审核
				Constant.userInfo.setCertificationStatu("1");
				finish();
			}

			@Override
			public void onRequestFail(String code, String msg) {
				getlDialog().cancel();
				ToastUtils.showToast(AuthenticationActivity.this, msg);
			}

			@Override
			public void onRequestError(String code, String msg) {
				getlDialog().cancel();
				ToastUtils.showToast(AuthenticationActivity.this, msg);
			}

			@Override
			public void onPreRequest() {
			}
		});
	}

	private String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized to the whole file, so each image is held in memory at once; its
		// Base64 text is about four thirds as long, e.g. a 3,000,000-byte photo gives 4,000,000
		// characters.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		// NO_WRAP keeps the output free of newline characters, so the comma join in postData gives
		// exactly two pieces.
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}
}
