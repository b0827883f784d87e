/*
 * Commission-record screen: a balance line at the top and a two-page ViewPager (GetDirstFragment
 * then OutDirstFragment) under a RadioGroup of tabs. Swiping checks the tab at the same index and
 * slides an indicator bar; checking a tab jumps the pager to that index, so the pages and the
 * group's children must be in the same order. The balance is read from Constant.userInfo on every
 * onResume and shown with two decimals.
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
import android.widget.TextView;

import com.belvavik.adapter.GuideAdapter;
import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.fragment.GetDirstFragment;
import com.belvavik.fragment.OutDirstFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 分销记录：顶部显示佣金，下面两页佣金记录（收入 type 1、转出 type 3），
 * 标签栏与 ViewPager 按下标互相联动，和余额页面一样。
 */
public class DistributionActivity extends FragmentActivity {

	private Button back;
	private TextView money;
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
	/**
	 * Always two decimal places: "12.5" is shown as "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity_distri);
		initView();
		setData();
		setListener();
	}

	private void initView() {
		back = (Button) findViewById(R.id.iv_activity_distribution_back);
		money = (TextView) findViewById(R.id.tv_dir_total_money);
		footerBar = (ImageView) findViewById(R.id.iv_fragment_dir_view_iv);
		mTabRg = (RadioGroup) findViewById(R.id.tab_fragment_dir_rg_menu);
		mViewPager = (ViewPager) findViewById(R.id.vp_fragment_dir_list_fragment);
		// 页面顺序与 mTabRg 中单选按钮的顺序一致
		fragments = new ArrayList<Fragment>();
		fragments.add(new GetDirstFragment());
		fragments.add(new OutDirstFragment());
		adapter = new GuideAdapter(getSupportFragmentManager());
		// 指示条宽度为屏幕的一半，每个标签一格
		ViewGroup.LayoutParams para = footerBar.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080-pixel-wide screen gives offset 540, so the bar for page 1 sits at x 540.
		offset = dm.widthPixels / 2;
		para.width = offset;
		footerBar.setLayoutParams(para);
	}

	private void setData() {
		adapter.setData(fragments);
		mViewPager.setAdapter(adapter);
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				// Checking the tab here also fires the RadioGroup listener, which asks the pager
				// for the page it already shows.
				mTabRg.check(mTabRg.getChildAt(arg0).getId());
				// The bar slides from its last page to the new one: from page 0 to 1 with offset
				// 540 it moves from x 0 to 540.
				Animation animation = new TranslateAnimation(currIndex * offset, arg0 * offset, 0, 0);
				currIndex = arg0;
				// fillAfter keeps the bar at the end position, since the animation alone does not
				// move the view's layout.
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
				// The checked id is mapped back to its child index, and that index is the page;
				// false jumps without the scroll animation.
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

	@Override
	protected void onResume() {
		// 每次回到本页都刷新佣金，别的页面转出后这里能看到新值
		if (Constant.userInfo.getShareMoney() != null) {
			money.setText(df.format(Double.valueOf(Constant.userInfo.getShareMoney())));
		}
		super.onResume();
	}
}
