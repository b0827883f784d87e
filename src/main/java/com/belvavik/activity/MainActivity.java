/*
 * Runs the home screen of a shop account. On each resume it fetches the shop details, the
 * certification data and the unread-message flag with the saved access token, fills the amount and
 * certification views, and may start an update check. Taps open other screens, and the same order
 * screen is reused with different parentId extras. Tapping the head image starts a chain of
 * activity results (camera or gallery, then a square crop, then a Base64 upload) that shares one
 * target file, mOutputFile. A receiver registered in onCreate and removed in onDestroy toasts
 * pushed messages, and the shop-info and upload replies update Constant.userInfo and save it to
 * preferences.
 */
package com.belvavik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CertificationIn;
import com.belvavik.modle.CertificationInfo;
import com.belvavik.modle.HeadImgInfo;
import com.belvavik.modle.LoginInfo;
import com.belvavik.modle.NewsInfo;
import com.belvavik.modle.UpdateInfo;
import com.belvavik.util.GetFilePathUtils;
import com.belvavik.util.JpushUtils;
import com.belvavik.util.PreferencesUtils;
import com.belvavik.util.ToastUtils;
import com.belvavik.util.UpdateManager;
import com.belvavik.view.CircularImage;
import com.belvavik.view.LayoutDialog;
import com.belvavik.view.LayoutDialog.onClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements OnClickListener {
	/**
	 * MessageReceiver accepts only broadcasts carrying this action, and it reads the KEY_MESSAGE
	 * and KEY_EXTRAS string extras from them.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.che7eandroid.activity.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Cleared in onPause; no shown code of this class reads it.
	 */
	public static boolean isForeground = false;

	/**
	 * onActivityResult tells the camera, crop and gallery results apart by these codes, so each of
	 * the three must stay distinct.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 0;
	private static final int REQUEST_CODE_CLIP_PHOTO = 1;
	private static final int REQUEST_CODE_GOTO_PHOTO = 3;

	private CircularImage headImage;
	private Button setting;
	private Button news;
	private TextView storeInfo;
	private TextView commissionAmount;
	private TextView balanceAmount;
	private TextView balanceDetails;
	private TextView commissionToBalance;
	private TextView channel;
	private TextView order;
	private TextView orderCheck;
	private TextView orderComplete;
	private TextView waitPay;
	private TextView alreadyPay;
	private TextView vouchers;
	private TextView records;
	private TextView menber;
	private LinearLayout createVouchers;
	private LinearLayout giveVouchers;
	private PopupWindow popupwindow;

	private TextView unAuthentication, authentication;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
	 * the first press always counts as more than 2000 ms ago.
	 */
	private long firstTime = 0;
	private MessageReceiver mMessageReceiver;

	/**
	 * Target file of the photo chain. takePhoto and goToPhoto set it, the camera and the crop
	 * write into it, and uploadHeadImg reads and then deletes it.
	 */
	private File mOutputFile;
	/**
	 * Formats amounts with exactly two decimals; for example "12.5" parsed as a double gives
	 * "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private LayoutDialog certifyDialog, pendingDialog;

	/**
	 * Version data handed over by the launching intent; it stays null when that extra is absent,
	 * and setData then skips the update check.
	 */
	private UpdateInfo updateInfo = null;
	private UpdateManager mUpdateManager;
	private CertificationIn certificationIn;
	private ImageView notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The camera may outlive this screen; the file it writes to comes back with the saved state.
		if (savedInstanceState != null) {
			mOutputFile = (File) savedInstanceState.getSerializable("outputFile");
		}
		// The views must be found and the dialogs built before setListener attaches handlers to
		// them.
		initView();
		setListener();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerMessageReceiver();
	}

	private void initView() {
		// The loading dialog shown here is cancelled only by the callbacks of getMsg, so it stays
		// up until that request answers.
		getlDialog().show();
		updateInfo = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
		headImage = (CircularImage) findViewById(R.id.ci_main_user_center_icon);
		setting = (Button) findViewById(R.id.iv_activity_main_setting);
		news = (Button) findViewById(R.id.iv_activity_news_main);
		storeInfo = (TextView) findViewById(R.id.tv_main_activity_store_info);
		commissionAmount = (TextView) findViewById(R.id.tv_cousss_yu_e);
		balanceAmount = (TextView) findViewById(R.id.tv_money_yu_e);
		balanceDetails = (TextView) findViewById(R.id.tv_get_yong_ji);
		commissionToBalance = (TextView) findViewById(R.id.tv_get_yu_e);
		channel = (TextView) findViewById(R.id.tv_get_main_dist_channel);

		order = (TextView) findViewById(R.id.tv_main_activity_order_all);
		orderCheck = (TextView) findViewById(R.id.tv_main_activity_order_check);
		orderComplete = (TextView) findViewById(R.id.tv_main_activity_order_complete);
		waitPay = (TextView) findViewById(R.id.tv_main_activity_order_waitting_pay);
		alreadyPay = (TextView) findViewById(R.id.tv_main_activity_order_pay_success);

		vouchers = (TextView) findViewById(R.id.tv_main_activity_vouchers_all);
		records = (TextView) findViewById(R.id.tv_main_activity_check_distribution_records);
		menber = (TextView) findViewById(R.id.tv_main_activity_check_my_menber);

		createVouchers = (LinearLayout) findViewById(R.id.tv_main_activity_create_new_vouchers);
		giveVouchers = (LinearLayout) findViewById(R.id.tv_main_activity_give_new_vouchers);
		unAuthentication = (TextView) findViewById(R.id.tv_main_activity_store_info_unauthentication);
		authentication = (TextView) findViewById(R.id.tv_main_activity_store_info_authentication);
		notice = (ImageView) findViewById(R.id.item_notice_center_pictuer_corner);
		// Builds the photo popup once; onClick only shows it.
		initmPopupWindowView();
		// Both dialogs get their click handlers in setListener. certifyDialog is shown from
		// getShopInfo, and pendingDialog from the certification view's click.
		certifyDialog = new LayoutDialog(this, "当前账户尚未认证，无法提现，请立即认证", "不在提示此消息", "立即验证", "稍后验证");
		pendingDialog = new LayoutDialog(this, "当前账户已认证，等待后台审核", "", "确定", "取消");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so a camera or crop result that arrives after
		// recreation still finds its file.
		outState.putSerializable("outputFile", mOutputFile);
	}

	@Override
	protected void onResume() {
		// All three requests run asynchronously and in parallel, so none may rely on another's
		// response. They repeat on every resume, which refreshes the amounts after a return from
		// any sub-screen.
		getShopInfo();
		getCrt();
		getMsg();
		// setData does not wait for the requests; it only compares versions, so the update check
		// is repeated on every resume.
		setData();
		super.onResume();
	}

	private void setData() {
		// Yields 0 when the package lookup fails, so any update whose version is above 0 then
		// counts as newer.
		int versionCode = getAppVersionCode(this);
		if (updateInfo != null) {
			try {
				int code = updateInfo.getVersion();
				// Only a strictly newer version with a download URL starts the update. For
				// example, installed 5 against offered 6 calls checkUpdateInfo, while 6 against 6
				// does nothing.
				if (versionCode < code) {
					if (updateInfo.getDownloadUrl() != null) {
						mUpdateManager = new UpdateManager(this, updateInfo.getDownloadUrl());
						mUpdateManager.checkUpdateInfo();
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void setListener() {
		headImage.setOnClickListener(this);
		setting.setOnClickListener(this);
		storeInfo.setOnClickListener(this);
		news.setOnClickListener(this);
		balanceDetails.setOnClickListener(this);
		commissionToBalance.setOnClickListener(this);
		channel.setOnClickListener(this);

		order.setOnClickListener(this);
		orderCheck.setOnClickListener(this);
		orderComplete.setOnClickListener(this);
		waitPay.setOnClickListener(this);
		alreadyPay.setOnClickListener(this);

		vouchers.setOnClickListener(this);
		records.setOnClickListener(this);
		menber.setOnClickListener(this);

		createVouchers.setOnClickListener(this);
		giveVouchers.setOnClickListener(this);
		unAuthentication.setOnClickListener(this);
		// The confirming button of the certification prompt opens AuthenticationActivity.
		certifyDialog.setOnClickListener(new onClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(MainActivity.this, AuthenticationActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		// The pending-review dialog has nothing to do on confirm.
		pendingDialog.setOnClickListener(new onClickListener() {

			@Override
			public void onClick() {

			}
		});

	}

	/**
	 * Every view set in setListener routes here. Each case either acts directly or prepares an
	 * intent, which the single check at the end starts.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ci_main_user_center_icon:
			// Shows the full-screen photo popup anchored at the bottom, offset 20 px horizontally;
			// no intent is set, so nothing is started.
			popupwindow.showAtLocation(v, Gravity.BOTTOM, 20, 0);
			break;
		case R.id.iv_activity_main_setting:
			intent = new Intent(this, SettingActivity.class);
			break;
		case R.id.tv_main_activity_store_info:
			intent = new Intent(this, StoreInfoActivity.class);
			break;
		case R.id.iv_activity_news_main:
			intent = new Intent(this, NoticeCenterActivity.class);
			break;
		case R.id.tv_get_yong_ji:
			intent = new Intent(this, BalanceActivity.class);
			break;
		case R.id.tv_get_yu_e:
			intent = new Intent(this, CommissionToBalanceActivity.class);
			break;
		case R.id.tv_get_main_dist_channel:
			intent = new Intent(this, MyChannelActivity.class);
			break;
		// Four entries reuse OrderActivity and differ only in the parentId extra ("0", "4", "1",
		// "3"); the order-check entry has its own activity.
		case R.id.tv_main_activity_order_all:
			intent = new Intent(this, OrderActivity.class);
			intent.putExtra("parentId", "0");
			break;
		case R.id.tv_main_activity_order_check:
			intent = new Intent(this, CheckOrderActivity.class);
			break;
		case R.id.tv_main_activity_order_complete:
			intent = new Intent(this, OrderActivity.class);
			intent.putExtra("parentId", "4");
			break;
		case R.id.tv_main_activity_order_waitting_pay:
			intent = new Intent(this, OrderActivity.class);
			intent.putExtra("parentId", "1");
			break;
		case R.id.tv_main_activity_order_pay_success:
			intent = new Intent(this, OrderActivity.class);
			intent.putExtra("parentId", "3");
			break;
		case R.id.tv_main_activity_create_new_vouchers:
			intent = new Intent(this, GenerateVouchersActivity.class);

			break;
		case R.id.tv_main_activity_give_new_vouchers:
			intent = new Intent(this, CouponActivity.class);

			break;
		case R.id.tv_main_activity_store_info_unauthentication:
			// The decision reads Constant.userInfo as last saved by getShopInfo. Status "0" or "4"
			// on an uncertified account opens AuthenticationActivity, and "1" or "2" shows
			// pendingDialog. Any other status, or "0"/"4" on a certified account, does nothing.
			if ("0".equals(Constant.userInfo.getCertificationStatu())
					|| "4".equals(Constant.userInfo.getCertificationStatu())) {
				if (!Constant.userInfo.isCertification()) {
					intent = new Intent(this, AuthenticationActivity.class);
				}
			} else if ("1".equals(Constant.userInfo.getCertificationStatu())
					|| "2".equals(Constant.userInfo.getCertificationStatu())) {
				pendingDialog.show();
			}
			break;
		case R.id.tv_main_activity_vouchers_all:
			intent = new Intent(this, VouchersActivity.class);

			break;
		case R.id.tv_main_activity_check_distribution_records:
			intent = new Intent(this, DistributionActivity.class);
			break;
		case R.id.tv_main_activity_check_my_menber:
			intent = new Intent(this, MyMenberActivity.class);
			break;
		default:
			break;
		}

		// Stays null for the popup, for the certification cases that show a dialog or do nothing,
		// and for unknown ids, so nothing is started then.
		if (intent != null) {
			startActivity(intent);
		}

	}

	/**
	 * 获取应用的版本号
	 */
	private int getAppVersionCode(Context context) {
		// Reads the versionCode of the fixed package name rather than the calling context's
		// package; any exception is printed and 0 is returned.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo("com.belvavik.application", 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void getMsg() {
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// The Token header is sent only when a non-empty token exists; otherwise the request goes
		// without it.
		if (Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		volleyClient.get(Constant.existMsgUrl, null, headers, 1, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				// The notice corner image is shown when isSource reports true and is hidden
				// otherwise, so each resume sets it afresh.
				NewsInfo newsInfo = new Gson().fromJson(response.getData(), new TypeToken<NewsInfo>() {
				}.getType());
				if (newsInfo.isSource()) {
					notice.setVisibility(View.VISIBLE);
				} else {
					notice.setVisibility(View.GONE);
				}
				// The fail and error paths cancel the loading dialog too, so it closes whatever
				// the outcome.
				getlDialog().cancel();
			}

			@Override
			public void onRequestFail(String code, String msg) {
				getlDialog().cancel();
			}

			@Override
			public void onRequestError(String code, String msg) {
				getlDialog().cancel();
			}

			@Override
			public void onPreRequest() {

			}
		});
	}

	private void getCrt() {
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		if (Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())) {
			headers.put("Token", Constant.userInfo.getAccess_token());
		}
		volleyClient.get(Constant.getCertificationInfoUrl, null, headers, 1, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				CertificationInfo certificationInfo = new Gson().fromJson(response.getData(),
						new TypeToken<CertificationInfo>() {
						}.getType());
				// A response without source keeps the previous certificationIn, and failures leave
				// it unchanged as well.
				if (certificationInfo.getSource() != null && !"".equals(certificationInfo.getSource())) {
					certificationIn = certificationInfo.getSource();
				}
			}

			@Override
			public void onRequestFail(String code, String msg) {
			}

			@Override
			public void onRequestError(String code, String msg) {
			}

			@Override
			public void onPreRequest() {

			}
		});
	}

	public void getShopInfo() {
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);
		Map<String, String> headers = new HashMap<String, String>();
		// Unlike getMsg and getCrt, the token header is added here without checking it first.
		headers.put("Token", Constant.userInfo.getAccess_token());
		volleyClient.get(Constant.getStoreInfoUrl, null, headers, 0, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				LoginInfo loginInfos = new Gson().fromJson(response.getData(), new TypeToken<LoginInfo>() {
				}.getType());
				// The fields are handled one by one. A null or empty photo falls back to the
				// default header drawable, and a null or empty name or amount keeps the view's
				// current text.
				if (loginInfos.getSource() != null && !"".equals(loginInfos.getSource())) {
					if (!"".equals(loginInfos.getSource().getPhoto()) && loginInfos.getSource().getPhoto() != null)
						imageLoader.displayImage(loginInfos.getSource().getPhoto(), headImage, options);
					else {
						headImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_header));
					}
					if (loginInfos.getSource().getShopName() != null && !"".equals(loginInfos.getSource().getShopName())) {
						storeInfo.setText(loginInfos.getSource().getShopName());
					}
					if (loginInfos.getSource().getShareMoney() != null
							&& !"".equals(loginInfos.getSource().getShareMoney())) {
						// For example, shareMoney "8" is shown as 佣金：8.00元.
						commissionAmount.setText("佣金：" + df.format(Double.valueOf(loginInfos.getSource().getShareMoney())) + "元");
					}
					if (loginInfos.getSource().getMoney() != null && !"".equals(loginInfos.getSource().getMoney())) {
						balanceAmount.setText("账户余额：" + df.format(Double.valueOf(loginInfos.getSource().getMoney())) + "元");
					}
					// The certification prompt appears only for status "0" or "4", an uncertified
					// account and Constant.remberinfo false. Since this runs on every resume, it
					// can reappear each time while those conditions hold.
					if ("0".equals(loginInfos.getSource().getCertificationStatu())
							|| "4".equals(loginInfos.getSource().getCertificationStatu())) {
						if (!loginInfos.getSource().isCertification()) {
							if (!Constant.remberinfo)
								certifyDialog.show();
						}
					}

					// Exactly one of the two certification views is visible, chosen by
					// isCertification alone, not by the status string.
					if (loginInfos.getSource().isCertification()) {
						authentication.setVisibility(View.VISIBLE);
						unAuthentication.setVisibility(View.GONE);
					} else {
						unAuthentication.setVisibility(View.VISIBLE);
						authentication.setVisibility(View.GONE);
					}
					// Copies the certification, its status and both amounts into the shared user info and
					// saves it as JSON under "UserInfo", so later certification clicks see the latest status.
					Constant.userInfo.setCertification(loginInfos.getSource().isCertification());
					Constant.userInfo.setCertificationStatu(loginInfos.getSource().getCertificationStatu());
					Constant.userInfo.setMoney(loginInfos.getSource().getMoney());
					Constant.userInfo.setShareMoney(loginInfos.getSource().getShareMoney());
					PreferencesUtils.setStringPreferences("UserInfo", "UserInfo", new Gson().toJson(Constant.userInfo));
				}
			}

			@Override
			public void onRequestFail(String code, String msg) {
			}

			@Override
			public void onRequestError(String code, String msg) {
			}

			@Override
			public void onPreRequest() {
			}
		});
	}

	/**
	 * Inflates the popup view and wires its three buttons. Each button dismisses the popup after
	 * its action, so it never stays open over the camera or gallery screen.
	 */
	protected void initmPopupWindowView() {
		// 获取自定义布局的视图
		View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
		// 创建铺满全屏的PopupWindow实例
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 使其聚焦
		popupwindow.setFocusable(true);
		// 设置允许在外点击消失
		popupwindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// The buttons are looked up in the popup's own view, not in the activity layout.
		Button takePhotoButton = (Button) customView.findViewById(R.id.popview_button1);
		Button galleryButton = (Button) customView.findViewById(R.id.popview_button2);
		Button cancelButton = (Button) customView.findViewById(R.id.popview_button3);
		takePhotoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without any camera the popup still closes, after hasCarema has shown its toast.
				if (hasCarema()) {
					takePhoto();
				}
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
		});

		galleryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToPhoto();
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other request code are ignored.
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			onTakePhotoFinished(resultCode, data);
		} else if (requestCode == REQUEST_CODE_GOTO_PHOTO) {
			onGotoPhotoFinished(resultCode, data);
		} else if (requestCode == REQUEST_CODE_CLIP_PHOTO) {
			onClipPhotoFinished(resultCode, data);
		}
	}

	/**
	 * 判断照相机是否存在
	 */
	private boolean hasCarema() {
		// Either a back or a front camera is enough.
		PackageManager pm = getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			return true;
		}
		Toast.makeText(this, "未检测到照相机", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The file is named after the current time in milliseconds, such as <millis>.jpg, in the
		// external storage root, and each photo gets a new name.
		mOutputFile = new File(sdPath, System.currentTimeMillis() + ".jpg");

		Uri uri = Uri.fromFile(mOutputFile);

		Intent newIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 打开相册
	 */
	private void goToPhoto() {
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The file made here is not written by the gallery; it becomes the crop's output target in
		// clipPhoto.
		mOutputFile = new File(sdPath, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setType("image/*");// 相片类型
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQUEST_CODE_GOTO_PHOTO);
	}

	/**
	 * 拍照完成回调
	 * 
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            结果数据
	 */
	private void onTakePhotoFinished(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();

		} else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();

		} else {
			// The camera wrote its picture into mOutputFile, so the crop reads that file and
			// writes its output to the same path.
			clipPhoto(Uri.fromFile(mOutputFile));

		}

	}

	/**
	 * 访问图库完成回调
	 * 
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            结果数据
	 */
	private void onGotoPhotoFinished(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "取消获取图片", Toast.LENGTH_SHORT).show();

		} else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();

		} else {
			// The content URI returned by the picker is turned into a file path, and the crop
			// reads from that file while writing to mOutputFile.
			File file = new File(GetFilePathUtils.getPath(this, data.getData()));
			// 直接使用选中图片的uri进行裁剪
			clipPhoto(Uri.fromFile(file));
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 *            需要裁剪图片的uri
	 */
	private void clipPhoto(Uri uri) {
		// Requests a 1:1 crop scaled to 150 by 150 pixels and written to mOutputFile; the result
		// comes back under REQUEST_CODE_CLIP_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("output", Uri.fromFile(new File(mOutputFile.getAbsolutePath())));
		startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
	}

	/**
	 * 裁剪图片完成
	 * 
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            结果数据
	 */
	private void onClipPhotoFinished(int resultCode, Intent data) {
		// A cancel and any other non-OK code get separate toasts; neither one uploads.
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this, "取消裁剪", Toast.LENGTH_SHORT).show();

		} else {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "裁剪失败", Toast.LENGTH_SHORT).show();
			} else {
				// Only a finished crop is uploaded.
				uploadHeadImg(mOutputFile.getAbsolutePath());
			}
		}
	}

	private void uploadHeadImg(String path) {
		VolleyHttpClient volleyClient = VolleyHttpClient.getInstance(this);

		Map<String, String> params = new HashMap<String, String>();
		// If encoding throws, the toast says so and nothing is sent.
		try {
			// The whole file is read into memory and Base64-encoded; "size" is the length of the
			// encoded string, not the file's byte count.
			String imageStr = encodeBase64File(path);
			params.put("base64", imageStr);
			params.put("size", imageStr.length() + "");
			System.out.println(imageStr);
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtils.showToast(this, "图片转换文件失败");
			return;
		}
		// The local file is deleted once encoded, before the request is sent, so a failed upload
		// cannot be retried from it.
		File file = new File(path);
		if (file.exists())
			file.delete();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Token", Constant.userInfo.getAccess_token());
		// Sends the image as form parameters with the token header. On success the reply's source
		// becomes the new head image URL.
		volleyClient.post(Constant.uploadHeadImgUrl, params, headers, 0, new RequestListener() {

			@Override
			public void onRequestSuccess(BaseResponse response) {
				HeadImgInfo headImgInfo = new Gson().fromJson(response.getData(), new TypeToken<HeadImgInfo>() {
				}.getType());
				if (headImgInfo.getSource() != null) {
					// Backslashes in the returned path become forward slashes, for example a\b.jpg
					// becomes a/b.jpg, and the image reloads only when that differs from the
					// view's tag.
					headImgInfo.setSource(headImgInfo.getSource().replace("\\", "/"));
					if (!headImgInfo.getSource().equals(headImage.getTag()))
						imageLoader.displayImage(headImgInfo.getSource(), headImage, options);
				}
				// The photo is stored and saved even when source is null.
				Constant.userInfo.setPhoto(headImgInfo.getSource());
				PreferencesUtils.setStringPreferences("UserInfo", "UserInfo", new Gson().toJson(Constant.userInfo));
			}

			@Override
			public void onRequestFail(String code, String msg) {
				ToastUtils.showToast(MainActivity.this, msg);
			}

			@Override
			public void onRequestError(String code, String msg) {

			}

			@Override
			public void onPreRequest() {

			}
		});

	}
	
	/**
	 * Returns the file's bytes as Base64 text in Base64.DEFAULT form, which ends lines with
	 * newlines; a missing file makes the stream constructor throw, which uploadHeadImg catches.
	 */
	public String encodeBase64File(String path) throws Exception {
		   File  file = new File(path);
		    FileInputStream inputFile = new FileInputStream(file);
		    // The buffer size comes from the file length cast to int.
		    byte[] buffer = new byte[(int)file.length()];
		    inputFile.read(buffer);
		    inputFile.close();
		    return Base64.encodeToString(buffer, Base64.DEFAULT);
		}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Exit needs two back presses within 2000 ms. With firstTime 10000, a press at 11500
			// differs by 1500 and finishes; a press at 13000 differs by 3000, so it only toasts
			// and resets firstTime.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				// After finish the event still goes on to the superclass below.
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration from onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	// for receive customer msg from jpush server
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority lets this receiver get the broadcast ahead of lower-priority receivers of
		// the same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Inner class, so it can call the enclosing activity's setCostomMsg directly.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				// Produces "message : <text>\n", followed by "extras : <extras>\n" only when the
				// extras are not empty.
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!JpushUtils.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	/**
	 * Shows the composed push text as a toast.
	 */
	private void setCostomMsg(String msg) {
		ToastUtils.showToast(this, msg);
	}

}
