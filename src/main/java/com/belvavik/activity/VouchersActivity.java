/*
 * Voucher screen with three pages (AllVouchersFragment, CanUseFragment, AlreadyUseFragment) under
 * a RadioGroup of tabs. The pager and the tabs follow each other by index, so both must list the
 * same order. An indicator bar one third of the screen wide slides under the current tab.
 */
package com.belvavik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.belvavik.adapter.GuideAdapter;
import com.belvavik.application.R;
import com.belvavik.fragment.AllVouchersFragment;
import com.belvavik.fragment.AlreadyUseFragment;
import com.belvavik.fragment.CanUseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子券：全部 / 可使用 / 已使用或已过期 三个标签页
 */
public class VouchersActivity extends FragmentActivity {
	private Button back;
	private ImageView footerBar;
	private RadioGroup mTabRg;
	private ViewPager mViewPager;
	private List<Fragment> fragments;
	private GuideAdapter adapter;
	/**
	 * offset is one indicator width in pixels; currIndex is the page the bar was last moved to.
	 */
	private int offset = 0;
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vouchersl);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_vouvher_back);
		footerBar = (ImageView) findViewById(R.id.iv_fragment_order_view);
		mTabRg = (RadioGroup) findViewById(R.id.tab_fragment_order_rg_menu);
		mViewPager = (ViewPager) findViewById(R.id.vp_fragment_order);
		// 页面顺序与 mTabRg 中按钮的顺序一致
		fragments = new ArrayList<Fragment>();
		fragments.add(new AllVouchersFragment());
		fragments.add(new CanUseFragment());
		fragments.add(new AlreadyUseFragment());
		adapter = new GuideAdapter(getSupportFragmentManager());
		// InitImageView sets offset, which onPageSelected multiplies by page index, so it must run
		// before any page change.
		InitImageView();
	}

	private void setData() {
		adapter.setData(fragments);
		mViewPager.setAdapter(adapter);
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				// Checking the tab fires the RadioGroup listener too, which asks the pager for the
				// page it already shows.
				mTabRg.check(mTabRg.getChildAt(arg0).getId());
				// Example with offset 360 on a 1080-pixel screen: from page 0 to 2 the bar slides
				// from x 0 to 720.
				Animation animation = new TranslateAnimation(currIndex * offset, offset * arg0, 0, 0);
				currIndex = arg0;
				// fillAfter keeps the bar where the animation ends, since its layout position does
				// not change.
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
				// The checked button's child index is the page index; the pager jumps there with
				// no scroll animation.
				for (int i = 0; i < group.getChildCount(); i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						mViewPager.setCurrentItem(i, false);
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 标签下的指示条，宽度为屏幕的三分之一
	 */
	private void InitImageView() {
		ViewGroup.LayoutParams para = footerBar.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer division: a 1080-pixel screen gives 360, and so does a 1081-pixel one.
		para.width = screenW / 3;
		footerBar.setLayoutParams(para);
		offset = screenW / 3;
	}
}
