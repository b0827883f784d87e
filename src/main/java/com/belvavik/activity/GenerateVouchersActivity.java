/*
 * Runs a form for creating coupons. onCreate fills the static year, month and day strings, loads
 * the coupon type list from the server into couponTypeInfos, and sends every tap to onClick. The
 * type picker and the two date dialogs write their choices back into TextViews. The confirm tap
 * reads every field as text, checks them in a fixed order, maps the type label to a category code
 * and posts the values through generateCoupon. That request's callbacks close the loading dialog
 * and show either a success dialog, whose confirm finishes the screen, or a failure dialog.
 */
package com.belvavik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.CouponTypeIn;
import com.belvavik.modle.CouponTypeInfo;
import com.belvavik.util.DateUtils;
import com.belvavik.util.ToastUtils;
import com.belvavik.view.ChangeAddressDialog;
import com.belvavik.view.LayoutDialog;
import com.data.time.selecter.wheel.StrericWheelAdapter;
import com.data.time.selecter.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on its own views and routes them all through onClick, which picks an action
 * by view id.
 */
public class GenerateVouchersActivity extends BaseActivity implements View.OnClickListener {
    private Button back;                                                    //返回
    private TextView type;                                                 //优惠券类型
    private EditText couponName;                                          //优惠券名称
    private EditText vouchersMoney;                                       //优惠券面额
    private EditText limitmoney;                                          //优惠券最低消费金额
    private EditText munber;                                              //优惠券数量
    private TextView startTime;                                           //优惠券开始时间
    private TextView endTime;                                             //优惠券结束时间
    private RelativeLayout generateRightNow;                             //确定生成
    private ChangeAddressDialog mChangeAddressDialog;
    /**
     * Stays null until the success callback in getData parses the server list; the type picker is
     * built from it and the chosen row's value is written into the type TextView.
     */
    private List<CouponTypeInfo> couponTypeInfos;
    private LayoutDialog successDialog;
    private LayoutDialog failDialog;
    /**
     * Reassigned each time a date dialog opens, so the positive-button listener of that dialog
     * reads the wheels it just inflated rather than those of an earlier dialog.
     */
    private WheelView yearWheel, monthWheel, dayWheel;

    /**
     * These arrays are static, so every instance shares them; initContent refills the year, month
     * and day arrays on each onCreate, and the wheel adapters take them directly, so they must be
     * filled before any date dialog opens.
     */
    public static String[] yearContent = null;
    public static String[] monthContent = null;
    public static String[] dayContent = null;
    public static String[] hourContent = null;
    public static String[] minuteContent = null;
    public static String[] secondContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_vouchers);

        // initView must run before setListener because it creates the success and failure dialogs
        // that setListener attaches listeners to; initContent must run before a date dialog needs
        // its arrays.
        initView();
        initContent();
        setData();       //web端获取数据
        setListener();   //设置监听

    }

    private void initView() {
        back = (Button) findViewById(R.id.activity_generate_vouchers_back);
        type = (TextView) findViewById(R.id.activity_generate_vouchers_choose_type);
        couponName = (EditText) findViewById(R.id.activity_generate_vouchers_title);                        //优惠券名称
        vouchersMoney = (EditText) findViewById(R.id.activity_generate_vouchers_money);                    //优惠券面额
        limitmoney = (EditText) findViewById(R.id.activity_generate_vouchers_limit_money);                //限制的金额
        munber = (EditText) findViewById(R.id.activity_generate_vouchers_generate_munber);                //生成的数量
        startTime = (TextView) findViewById(R.id.activity_generate_vouchers_start_time);                 //开始时间
        endTime = (TextView) findViewById(R.id.activity_generate_vouchers_end_time);                    //结束时间
        generateRightNow = (RelativeLayout) findViewById(R.id.activity_generate_vouchers_next);         //确认生成按钮调用接口

        //生成代金券成功和失败的提示框
        successDialog = new LayoutDialog(this, "生成代金券成功", "", "确定", "取消");
        failDialog = new LayoutDialog(this, "生成代金券失败", "", "确定", "取消");

    }

    /**
     * Only starts the asynchronous type request; the list arrives later through getData's success
     * callback.
     */
    private void setData() {
        getData();
    }


    private void setListener() {
        back.setOnClickListener(this);
        type.setOnClickListener(this);
        // The money, limit and count fields get this listener too, but onClick has no case for
        // their ids, so a tap on them runs nothing here.
        vouchersMoney.setOnClickListener(this);
        limitmoney.setOnClickListener(this);
        munber.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        generateRightNow.setOnClickListener(this);
        //生成代金券成功 确定取消弹框的监听
        successDialog.setOnClickListener(new LayoutDialog.onClickListener() {
            @Override
            public void onClick() {
                // Confirming the success dialog closes the screen.
                finish();
            }
        });
        //生成代金券失败
        failDialog.setOnClickListener(new LayoutDialog.onClickListener() {
            // Confirming the failure dialog runs no code here, so the screen stays open with the
            // values already entered.
            @Override
            public void onClick() {
            }
        });
    }


    /**
     * 初始化年月日显示的内容
     */
    public void initContent() {
        int i;
        // Twenty consecutive years from the base year the loop adds; index i holds base plus i, so
        // index 0 is the base year and index 19 the last one offered.
        yearContent = new String[20];
        for (i = 0; i < yearContent.length; i++) {
            yearContent[i] = String.valueOf(i + 2016);
        }

        monthContent = new String[12];
        for (i = 0; i < monthContent.length; i++) {
            monthContent[i] = String.valueOf(i + 1);
            // Pads single digits so the chosen date reads as two-digit month and day; for example
            // i = 0 gives "1", padded to "01", while i = 9 gives "10" and is left as is.
            if (monthContent[i].length() < 2) {
                monthContent[i] = "0" + monthContent[i];
            }
        }

        // Always 31 entries whatever month is chosen, so the wheel can produce days that do not
        // exist in that month.
        dayContent = new String[31];
        for (i = 0; i < dayContent.length; i++) {
            dayContent[i] = String.valueOf(i + 1);
            if (dayContent[i].length() < 2) {
                dayContent[i] = "0" + dayContent[i];
            }
        }
    }


    /**
     * 监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the ids listed below do anything; clicks on any other registered view fall through
        // the switch.
        switch (v.getId()) {
            //返回上一级
            case R.id.activity_generate_vouchers_back:
                finish();
                break;
            //选择优惠券类型
            case R.id.activity_generate_vouchers_choose_type:
                // The picker opens once getData() has succeeded. Until then a tap asks for the
                // types again.
                if (couponTypeInfos == null) {
                    getData();
                }
                if (couponTypeInfos != null) {
                    if (!couponTypeInfos.equals("")) {
                        // A new picker is built on each tap from the current list, so it always
                        // reflects the latest loaded types.
                        mChangeAddressDialog = new ChangeAddressDialog(this, couponTypeInfos);
                        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
                            @Override
                            public void confirm(int area, CouponTypeInfo sourceBean) {
                                // Switches the text to opaque black so a chosen value stands apart
                                // from the prompt.
                                type.setTextColor(0xff000000);
                                type.setText(couponTypeInfos.get(area).getValue());
                                mChangeAddressDialog.dismiss();
                                // Clearing the field after dismissing means the next tap builds a
                                // fresh picker instead of reusing this one.
                                mChangeAddressDialog = null;
                            }

                            @Override
                            public void cancel() {
                                mChangeAddressDialog.dismiss();
                                mChangeAddressDialog = null;
                            }
                        });
                        mChangeAddressDialog.show();
                    }
                }
                break;

            //结束时间
            case R.id.activity_generate_vouchers_end_time:
                // Each open inflates a new picker layout, so the wheels start from today's date
                // rather than from an earlier choice.
                LayoutInflater factory1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = factory1.inflate(R.layout.time_picker, null);
                final Calendar calendar1 = Calendar.getInstance();

                int curYear1 = calendar1.get(Calendar.YEAR);
                int curMonth1 = calendar1.get(Calendar.MONTH) + 1;
                int curDay1 = calendar1.get(Calendar.DATE);
                yearWheel = (WheelView) view1.findViewById(R.id.yearwheel);
                monthWheel = (WheelView) view1.findViewById(R.id.monthwheel);
                dayWheel = (WheelView) view1.findViewById(R.id.daywheel);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setView(view1);
                //年
                yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
                // The index is the current year minus the same base used in initContent; for
                // example, in the third year of the range curYear1 minus the base is 2 and the
                // wheel shows yearContent[2].
                yearWheel.setCurrentItem(curYear1 - 2016);
                // Cyclic wheels wrap from the last entry back to the first, so day 31 scrolls on
                // to 01.
                yearWheel.setCyclic(true);
                yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
                //月
                monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
                // Calendar.MONTH counts from 0, the +1 above gives the human month and the -1 here
                // turns it back into an index; in March MONTH is 2, curMonth1 is 3 and the wheel
                // shows monthContent[2], which is "03".
                monthWheel.setCurrentItem(curMonth1 - 1);
                monthWheel.setCyclic(true);
                monthWheel.setInterpolator(new AnticipateOvershootInterpolator());

                dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
                dayWheel.setCurrentItem(curDay1 - 1);
                dayWheel.setCyclic(true);
                dayWheel.setInterpolator(new AnticipateOvershootInterpolator());

                builder1.setTitle("选取时间");
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        // Joins the three wheel values with hyphens, giving year-MM-dd; month
                        // index 2 and day index 6 end the string in -03-07, the form DateUtils
                        // receives on confirm.
                        sb.append(yearWheel.getCurrentItemValue()).append("-")
                                .append(monthWheel.getCurrentItemValue()).append("-")
                                .append(dayWheel.getCurrentItemValue());
                        endTime.setTextColor(0xff000000);
                        endTime.setText(sb);
                        dialog.cancel();
                    }
                });

                builder1.show();
                break;


            // Builds the same picker as the end-time case but writes the chosen date into
            // startTime.
            case R.id.activity_generate_vouchers_start_time:    //开始时间
                LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = factory.inflate(R.layout.time_picker, null);
                final Calendar calendar = Calendar.getInstance();
                int curYear = calendar.get(Calendar.YEAR);
                int curMonth = calendar.get(Calendar.MONTH) + 1;
                int curDay = calendar.get(Calendar.DATE);
                yearWheel = (WheelView) view.findViewById(R.id.yearwheel);
                monthWheel = (WheelView) view.findViewById(R.id.monthwheel);
                dayWheel = (WheelView) view.findViewById(R.id.daywheel);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);

                //年
                yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
                yearWheel.setCurrentItem(curYear - 2016);
                yearWheel.setCyclic(true);
                yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
                //月
                monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
                monthWheel.setCurrentItem(curMonth - 1);
                monthWheel.setCyclic(true);
                monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
                //日
                dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
                dayWheel.setCurrentItem(curDay - 1);
                dayWheel.setCyclic(true);
                dayWheel.setInterpolator(new AnticipateOvershootInterpolator());

                builder.setTitle("选取时间");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(yearWheel.getCurrentItemValue()).append("-")
                                .append(monthWheel.getCurrentItemValue()).append("-")
                                .append(dayWheel.getCurrentItemValue());

                        startTime.setTextColor(0xff000000);
                        startTime.setText(sb);
                        dialog.cancel();
                    }
                });

                builder.show();
                break;

            //确认生成按钮 调用生成优惠券接口 拿到优惠券信息
            case R.id.activity_generate_vouchers_next:                             //确定生成优惠券
                //获取现在的系统时间拿去对比优惠券开始时间和结束时间
                String time = DateUtils.timestampToDate(String.valueOf(System.currentTimeMillis()));
                // Stays empty when the type label matches none of the five labels below, and is
                // then sent as an empty CouponCategory.
                String couponCategory = "";
                String text = couponName.getText().toString().trim();                   //取出优惠券的名字
                String Type = type.getText().toString().trim();                         //取出优惠券的类型
                String SendCount = munber.getText().toString().trim();                  //取出优惠券的数量
                String ShowPrice = vouchersMoney.getText().toString().trim();           //取出优惠券面额
                String LimitPrice = limitmoney.getText().toString().trim();              //取出优惠券的最低消费金额
                String Start = startTime.getText().toString().trim();                   //取出优惠券开始时间
                String End = endTime.getText().toString().trim();                       //取出优惠券结束时间
                String Description = "";

                // Fields are checked in a fixed order: name, type, count, face value, minimum
                // spend, start, end. The first empty one shows its toast and no request is sent.
                if (text != null && !"".equals(text)) {
                    if (Type != null && !"".equals(Type) && !"请选择类型".equals(Type)) {
                        // Maps the displayed type label to the category code posted as
                        // CouponCategory.
                        if ("通用券".equals(Type)) {
                            couponCategory = "2";
                        } else if ("保养券".equals(Type)) {
                            couponCategory = "3";
                        } else if ("装潢券".equals(Type)) {
                            couponCategory = "5";
                        } else if ("洗车券".equals(Type)) {
                            couponCategory = "1";
                        } else if ("美容券".equals(Type)) {
                            couponCategory = "4";
                        }

                        if (SendCount != null && !"".equals(SendCount)) {
                            if (ShowPrice != null && !"".equals(ShowPrice)) {
                                if (LimitPrice != null && !"".equals(LimitPrice)) {
                                    if (Start != null && !"".equals(Start) && !"请选择开始时间".equals(Start)) {
                                        if (End != null && !"".equals(End) && !"请选择结束时间".equals(End)) {
                                            // Every month's wheel offers 31 days, so a day the month
                                            // lacks, such as 02-30, is refused here.
                                            if (!DateUtils.isDate(Start) || !DateUtils.isDate(End)) {
                                                ToastUtils.showToast(this, "所选日期不存在，请重新输入时间");
                                                // This break leaves the whole switch, so the
                                                // remaining checks and the request are skipped.
                                                break;
                                            }
                                            //对比优惠券的开始时间和结束时间
                                            if (DateUtils.compare_date(Start, End) == 1) {
                                                ToastUtils.showToast(this, "开始时间晚于结束时间，请重新输入时间");
                                                break;
                                            }
                                            //对比开始时间和现在的时间
                                            if (DateUtils.compare_date(time, Start) == 1) {
                                                ToastUtils.showToast(this, "开始时间早于北京当前时间，请重新输入时间");
                                                break;
                                            }
                                            //对比结束时间和现在的时间
                                            if (DateUtils.compare_date(time, End) == 1) {
                                                ToastUtils.showToast(this, "结束时间早于北京当前时间，请重新输入时间");
                                                break;
                                            }
                                            // Reached only when every field is filled and all four
                                            // date checks pass.
                                            generateCoupon(text, couponCategory, SendCount, ShowPrice, LimitPrice, Start, End, Description);
                                        } else {
                                            ToastUtils.showToast(this, "请输入优惠券结束时间");
                                        }
                                    } else {
                                        ToastUtils.showToast(this, "请输入优惠券开始时间");
                                    }
                                } else {
                                    ToastUtils.showToast(this, "请输入优惠券最低消费金额");
                                }
                            } else {
                                ToastUtils.showToast(this, "请输入优惠券面额");
                            }
                        } else {
                            ToastUtils.showToast(this, "请输入优惠券数量");
                        }
                    } else {
                        ToastUtils.showToast(this, "请输入优惠券类型");
                    }
                } else {
                    ToastUtils.showToast(this, "请输入优惠券名称");
                }

                break;
        }
    }


    /**
     * Loads the coupon type list for the type picker. On failure or error, the message is shown and
     * couponTypeInfos keeps its previous value, which is null on first load.
     */
    public void getData() {
        // The Token header is added only when the user info exists and its access token is neither
        // null nor empty; otherwise the request goes without it.
        VolleyHttpClient client = VolleyHttpClient.getInstance(this);
        Map<String, String> httpheader = new HashMap<String, String>();
        if (Constant.userInfo != null) {
            if (Constant.userInfo.getAccess_token() != null) {
                if (!"".equals(Constant.userInfo.getAccess_token())) {
                    httpheader.put("Token", Constant.userInfo.getAccess_token());
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        client.get(Constant.getCouponCategoryUrl, params, httpheader, 1, new RequestListener() {
            @Override
            public void onPreRequest() {
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                // Parses the response data into CouponTypeIn and replaces couponTypeInfos with its
                // source list, which the type picker then reads.
                CouponTypeIn couponTypeIn = new Gson().fromJson(response.getData(), new TypeToken<CouponTypeIn>() {
                }.getType());
                couponTypeInfos = couponTypeIn.getSource();
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                ToastUtils.showToast(GenerateVouchersActivity.this, errorMsg);
            }

            @Override
            public void onRequestError(String error, String errorMsg) {
                ToastUtils.showToast(GenerateVouchersActivity.this, errorMsg);
            }
        });
    }


    /**
     * 传入参数请求生成优惠券接口
     *
     * @param text           优惠券名字
     * @param CouponCategory 优惠券类型编号
     * @param SendCount      优惠券数量
     * @param ShowPrice      优惠券面额
     * @param LimitPrice     优惠券最低消费金额
     * @param Start          优惠券开始时间
     * @param End            优惠券结束时间
     * @param Description    优惠券描述
     */
    public void generateCoupon(String text, String CouponCategory, String SendCount, String ShowPrice, String LimitPrice, String Start, String End, String Description) {
        // The loading dialog is shown before the request starts, and each of the three result
        // callbacks below cancels it.
        getlDialog().show();
        VolleyHttpClient client = VolleyHttpClient.getInstance(this);
        Map<String, String> httpheader = new HashMap<String, String>();
        if (Constant.userInfo != null) {
            if (Constant.userInfo.getAccess_token() != null) {
                if (!"".equals(Constant.userInfo.getAccess_token())) {
                    httpheader.put("Token", Constant.userInfo.getAccess_token());
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        // Keys sent to the server match the form fields; Description always arrives as an empty
        // string from onClick.
        params.put("Text", text);
        params.put("CouponCategory", CouponCategory);
        params.put("SendCount", SendCount);
        params.put("ShowPrice", ShowPrice);
        params.put("LimitPrice", LimitPrice);
        params.put("Start", Start);
        params.put("End", End);
        params.put("Description", Description);
        client.post(Constant.generateCouponUrl, params, httpheader, 1, new RequestListener() {
            @Override
            public void onPreRequest() {

            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                // Shows a toast and the success dialog, whose confirm finishes the activity, then
                // closes the loading dialog.
                ToastUtils.showToast(GenerateVouchersActivity.this, "生成成功");
                // Confirming the success dialog closes this screen.
                successDialog.show();
                getlDialog().cancel();
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                // A null errorMsg only skips the toast; the failure dialog is still shown and the
                // loading dialog closed.
                if (errorMsg != null) {
                    ToastUtils.showToast(GenerateVouchersActivity.this, errorMsg);
                }
                failDialog.show();
                getlDialog().cancel();
            }

            @Override
            public void onRequestError(String error, String errorMsg) {
                // A request that never got its answer shows the failure dialog too.
                failDialog.show();
                getlDialog().cancel();
            }
        });
    }
}
