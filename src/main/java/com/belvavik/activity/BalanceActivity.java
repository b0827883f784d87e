/*
 * Shows the user's balance above three swipeable record lists and decides what the cash-out button
 * does from the user's certification state. onCreate runs initView, setData and setListener in
 * that order: views, dialogs, fragments and the indicator size must exist before the adapter is
 * attached and listeners are set. The pager and the RadioGroup drive each other. A page change
 * checks the radio child at the same index and slides the indicator bar, and a check moves the
 * pager to that child's index. The balance text is read from the shared Constant.userInfo on every
 * resume, so changes made on other screens show up on return.
 */
package com.belvavik.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvavik.adapter.GuideAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.fragment.GetCashRecomdeFragment;
import com.belvavik.fragment.RechargeRecordFragment;
import com.belvavik.fragment.TransferRecordFragment;
import com.belvavik.util.SystemBarTintManager;
import com.belvavik.view.LayoutDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BalanceActivity extends FragmentActivity {

	private TextView commissionToBalance;
	private TextView getCash;
	private Button back;
	private ImageView footerBar;
	private RadioGroup mTabRg;
	private List<Fragment> fragments;
	private GuideAdapter adapter;
	private ViewPager mViewPager;
	private LayoutDialog pendingDialog;
	private LayoutDialog certifyDialog;
	private LayoutDialog failedDialog;
	/**
	 * Width of one tab in pixels, set in InitImageView; each indicator step is built from it.
	 */
	private int offset = 0;
	/**
	 * Page the indicator currently rests on; it is the start point of the next slide.
	 */
	private int currIndex = 0;
	/**
	 * Never assigned here, so it stays 0 and a tab step equals offset.
	 */
	private int bmpW;
	private TextView money;
	/**
	 * Two fixed decimals, e.g. 12.5 is shown as "12.50" and 3 as "3.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity_balance);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.gary);
		}
		initView();
		setData();
		setListener();
	}
	private void initView(){
		back = (Button) findViewById(R.id.activity_balance_activity_back);
		commissionToBalance = (TextView) findViewById(R.id.activity_balance_activity_zhuan_yong);
		getCash = (TextView) findViewById(R.id.activity_balance_activity_get_money);
		footerBar = (ImageView) findViewById(R.id.iv_fragment_balance_view);
		mTabRg = (RadioGroup) findViewById(R.id.tab_fragment_balance_rg_menu);
		mViewPager = (ViewPager) findViewById(R.id.vp_fragment_balcance_list_fragment);
		money = (TextView) findViewById(R.id.tv_balance_total_money);
		certifyDialog = new LayoutDialog(this, "当前账户尚未认证，无法提现，请立即认证", "","立即验证","稍后验证");
		pendingDialog = new LayoutDialog(this, "当前账户已认证，等待后台审核", "","确定","取消");
		failedDialog = new LayoutDialog(this, "当前账户失败，请重新认证", "","确定","取消");
		fragments = new ArrayList<Fragment>();
		fragments.add(new RechargeRecordFragment());
		fragments.add(new TransferRecordFragment());
		fragments.add(new GetCashRecomdeFragment());
		adapter = new GuideAdapter(getSupportFragmentManager());
		// Runs after footerBar is found, because it reads and rewrites that view's layout params.
		InitImageView();
	
	}
	private void setData() {
	    adapter.setData(fragments);
	    mViewPager.setAdapter(adapter);
	}
	private void setListener(){
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				// Radio children must be in the same order as the fragments. The check fires
				// onCheckedChanged, whose setCurrentItem targets the page already shown.
				mTabRg.check(mTabRg.getChildAt(arg0).getId());
				int one = offset * 1 + bmpW;
				// Slides from the old tab to the new one. With a 1080 px screen one is 360, so
				// going from page 0 to page 2 moves from x=0 to x=720.
				Animation animation = new TranslateAnimation(currIndex * one, one * arg0, 0, 0);
				currIndex = arg0;
				// A view animation does not move the view itself, so fillAfter keeps the bar drawn
				// at the end position.
				animation.setFillAfter(true);
				animation.setDuration(100);
				footerBar.startAnimation(animation);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the checked child's index and shows the page with that index, without
				// scrolling.
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						mViewPager.setCurrentItem(i, false);
					}
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		commissionToBalance.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
			Intent intent = new Intent(BalanceActivity.this,CommissionToBalanceActivity.class);
			startActivity(intent);
				
			}
		});
		getCash.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			// Certified users go straight to cash-out. Otherwise status "0" asks for
			// certification, "1" or "2" shows the pending notice, and "4" shows the failure
			// notice. Any other status does nothing.
			if(Constant.userInfo.isCertification()){
				Intent intent = new Intent(BalanceActivity.this,CommissionActivity.class);
				
				startActivity(intent);
			}else if(!Constant.userInfo.isCertification()&&"0".equals(Constant.userInfo.getCertificationStatu())){
				certifyDialog.show();
			}else if(!Constant.userInfo.isCertification()&&("2".equals(Constant.userInfo.getCertificationStatu())||"1".equals(Constant.userInfo.getCertificationStatu()))){
				pendingDialog.show();
			}else if("4".equals(Constant.userInfo.getCertificationStatu())){
				failedDialog.show();
			}
				
			}
		});
		// Shared by the not-certified and failed dialogs. It opens AuthenticationActivity and
		// closes this screen, so the balance is reloaded when this screen is opened again.
		LayoutDialog.onClickListener toAuthentication = new LayoutDialog.onClickListener() {
			public void onClick() {
				Intent intent = new Intent(BalanceActivity.this,AuthenticationActivity.class);
				startActivity(intent);
				finish();
			}
		};
		certifyDialog.setOnClickListener(toAuthentication);
		failedDialog.setOnClickListener(toAuthentication);
		// The pending dialog's button only closes the dialog.
		pendingDialog.setOnClickListener(new LayoutDialog.onClickListener() {
			public void onClick() {
				
			}
		});
	}
	private void InitImageView() {
		ViewGroup.LayoutParams para = footerBar.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Each of the three tabs gets a third of the screen. For example, 1080 px gives a 360 px
		// bar.
		para.width = screenW / 3;
		footerBar.setLayoutParams(para);
		offset = (screenW / 3 / 1);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		footerBar.setImageMatrix(matrix);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent bit and leaves the other window flags as they
			// are.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		// Skipped when no balance is known, so the previous text stays. The value must parse as a
		// number, e.g. "7.1" is shown as "7.10".
		if(Constant.userInfo.getMoney()!=null){
		money.setText(df.format(Double.valueOf(Constant.userInfo.getMoney())));
		}
		
		super.onResume();
	}


}
