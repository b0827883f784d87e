/*
 * Lets the user request a withdrawal of the account balance to a bank card. On creation it masks
 * the stored mobile number, fetches the current balance to show and store in Constant.userInfo,
 * and resumes a verification-code countdown if one is still running. The code button sends an SMS
 * code and starts a one-second countdown kept in the shared Constant.time, so the count outlives
 * this screen. Submitting checks the form fields in a fixed order and then posts them with the
 * login token. On success a dialog leads on to CommissionDetialsActivity.
 */
package com.belvavik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavik.application.Constant;
import com.belvavik.application.R;
import com.belvavik.http.BaseResponse;
import com.belvavik.http.RequestListener;
import com.belvavik.http.VolleyHttpClient;
import com.belvavik.modle.LoginInfo;
import com.belvavik.modle.PhoneInfo;
import com.belvavik.modle.ReospnInfo;
import com.belvavik.modle.UserInfo;
import com.belvavik.util.ToastUtils;
import com.belvavik.view.LayoutDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class CommissionActivity extends BaseActivity implements View.OnClickListener {
    private Button back;
    private TextView money;
    private EditText amount;//提现金额
    private EditText contactsPerson;//联系人
    private EditText bankName;
    private EditText cardNum;
    private EditText personId;//身份证6位
    private EditText inputCode;//验证码
    private TextView phone;
    private RelativeLayout submit;
    private LayoutDialog successDialog;
    private TextView verificationCode;
    /**
     * Formats balances with exactly two decimals, so 1234.5 is shown as "1234.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Created on the main thread, so every message is handled there. The message carries nothing;
     * each one only redraws the code button from Constant.time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IdentifyingCodeStatus();
        }
    };

    /**
     * Each run lowers Constant.time by one, asks mHandler to redraw, and schedules itself one
     * second later while the count is above zero. Starting from 3, it runs at 2, 1 and 0 and then
     * stops; the redraw at 0 resets the count to MAXTIME.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Constant.time--;
            Message message = new Message();
            mHandler.sendMessage(message);
            if (Constant.time > 0) {
                mHandler.postDelayed(mRunnable, 1000);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        setData();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (Button) findViewById(R.id.iv_activity_commission_cash_back);
        money = (TextView) findViewById(R.id.tv_activity_commission_cash_money);
        amount = (EditText) findViewById(R.id.ed_activity_commission_cash_get_money);
        contactsPerson = (EditText) findViewById(R.id.ed_activity_commission_cash_people);
        phone = (TextView) findViewById(R.id.ed_activity_commission_cash_phone);
        bankName = (EditText) findViewById(R.id.ed_activity_commission_cash_bank_name);
        cardNum = (EditText) findViewById(R.id.ed_activity_commission_cash_bank_card);
        personId = (EditText) findViewById(R.id.ed_activity_commission_cash_person_id);
        verificationCode = (TextView) findViewById(R.id.rl_activity_balance_get_yan_zheng_ma);
        inputCode = (EditText) findViewById(R.id.rl_activity_balance_input_yan_zheng_ma);
        submit = (RelativeLayout) findViewById(R.id.rl_activity_commission_cash_submit);

        // Its confirm action is attached in setListener; it is shown only after a successful
        // submit in sendData.
        successDialog = new LayoutDialog(this, "申请提现成功，等待后台处理", "", "确认", "取消");
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Masks the characters at positions 3 to 6, so "12345678901" is shown as "123****8901".
        // StringBuffer.replace shortens the end to the string length, so shorter numbers are
        // masked up to their end.
        if (Constant.userInfo.getMobilePhone() != null && !"".equals(Constant.userInfo.getMobilePhone())) {
            String mobile = Constant.userInfo.getMobilePhone();
            StringBuffer str = new StringBuffer(mobile);
            String newStr = String.valueOf(str.replace(3, 7, "****"));
            phone.setText(newStr);
        }
        getData();
        // A count below MAXTIME means a countdown began on an earlier visit and was frozen when
        // that screen was destroyed. Posting the runnable again resumes it from the stored value.
        if (Constant.time < Constant.MAXTIME) {
            countDown();
        }
    }


    /**
     * 设置监听
     */
    private void setListener() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        verificationCode.setOnClickListener(this);
        // Finishing after opening the detail screen keeps Back from returning to the filled-in
        // form.
        successDialog.setOnClickListener(new LayoutDialog.onClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent(CommissionActivity.this, CommissionDetialsActivity.class);
                startActivity(intent);
                finish();

            }

        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_commission_cash_back:
                CommissionActivity.this.finish();
                break;
            case R.id.rl_activity_balance_get_yan_zheng_ma:
                // Sending is only allowed while the count is idle at MAXTIME. Clicks during a
                // countdown do nothing.
                if (Constant.time >= Constant.MAXTIME) {
                    SendMsg();//发送验证码
                    // The countdown starts whether or not the SMS request later succeeds.
                    countDown();// 重新设置倒计时
                }
                break;
            case R.id.rl_activity_commission_cash_submit:
                // The checks run in order and the first failure shows a toast and returns: empty
                // amount, bank name, card number, ID digits, code, and contact person. After them
                // come the numeric amount, the balance limit and the card length.
                String Amount = amount.getText().toString().trim();
                String ContactsPerson = contactsPerson.getText().toString().trim();
                String BankName = bankName.getText().toString().trim();
                String CardNum = cardNum.getText().toString().trim();
                String PersonId = personId.getText().toString().trim();
                String yanzheng = inputCode.getText().toString().trim();
                if (Amount == null || "".equals(Amount)) {
                    ToastUtils.showToast(CommissionActivity.this, "请填写提现金额");
                    return;
                }
                if (BankName == null || "".equals(BankName)) {
                    ToastUtils.showToast(CommissionActivity.this, "请正确填写银行名");
                    return;
                }
                if (CardNum == null || "".equals(CardNum)) {
                    ToastUtils.showToast(CommissionActivity.this, "请正确填写银行卡号位数");
                    return;
                }
                // Only the length is checked: "12345" is refused, while any six characters pass,
                // digits or not.
                if (PersonId == null || PersonId.length() != 6) {
                    ToastUtils.showToast(CommissionActivity.this, "请输入身份证后6位");
                    return;
                }
                if (yanzheng == null || "".equals(yanzheng)) {
                    ToastUtils.showToast(CommissionActivity.this, "请填写验证码");
                    return;
                }
                if (ContactsPerson == null || "".equals(ContactsPerson)) {
                    ToastUtils.showToast(CommissionActivity.this, "请正确填写联系人");
                    return;
                }

                // The amounts are compared in full, so 100.90 against a balance of 100.50 is
                // refused, and an amount equal to the balance is allowed. An amount that is not a
                // number, such as a lone ".", is asked for again.
                Double amountValue;
                try {
                    amountValue = Double.valueOf(Amount);
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(CommissionActivity.this, "请填写提现金额");
                    return;
                }
                // This is the balance stored by getData when the screen opened, not a fresh server
                // value.
                Double balanceValue = Double.valueOf(Constant.userInfo.getMoney());
                if (amountValue > balanceValue) {
                    ToastUtils.showToast(CommissionActivity.this, "提现金额应低于账户余额");
                    return;
                }
                // Only 16- or 19-character card numbers pass, so an 18-digit number is refused.
                // This is checked after the balance, so a too-large amount is reported first.
                if (CardNum.length() != 19 && CardNum.length() != 16) {
                    ToastUtils.showToast(CommissionActivity.this, "请正确填写16位银行卡号或者19位");
                    return;
                }

                sendData();
                break;
        }
    }

    /**
     * Builds a GET URL carrying the same fields as sendData, with the values appended as typed. On
     * status 200 it decodes the body as UTF-8 and closes the progress dialog without reading the
     * body. On failure it shows a network toast.
     */
    public void getCarTrafficInfo() {
        getlDialog().show();
        String url = Constant.getCashUrl + "?userName=" + contactsPerson.getText().toString().trim() + "&identNo=" + personId.getText().toString().trim() + "&msgCode=" + inputCode.getText().toString().trim() + "&bankNo="
                + cardNum.getText().toString().trim() + "&bankName=" + bankName.getText().toString() + "&money="
                + amount.getText().toString().trim()
                + "&phone=" + Constant.userInfo.getMobilePhone()
                + "&remarks=";
        AsyncHttpClient client = new AsyncHttpClient();
        if (Constant.userInfo != null) {
            client.addHeader("Token", Constant.userInfo.getAccess_token());
        }
        client.get(CommissionActivity.this, url, null, "application/json", new AsyncHttpResponseHandler() {

            // 链接成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String str = null;
                    try {
                        str = new String(responseBody, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    getlDialog().cancel();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showToast(CommissionActivity.this, "服务器连接失败，请检查网络设置");
                getlDialog().cancel();
            }
        });

    }

    /**
     * 通过volley框架 请求网络
     */
    private void sendData() {
        // Sends the form as POST parameters under the same names as the query in
        // getCarTrafficInfo. Unlike the other fields, bankName is not trimmed, and money is sent
        // as typed text, such as "100.5".
        getlDialog().show();
        VolleyHttpClient httpClient = VolleyHttpClient.getInstance(this);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Token", Constant.userInfo.getAccess_token());
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", contactsPerson.getText().toString().trim());
        params.put("identNo", personId.getText().toString().trim());
        params.put("msgCode", inputCode.getText().toString().trim());
        params.put("bankNo", cardNum.getText().toString().trim());
        params.put("bankName", bankName.getText().toString());
        params.put("money", amount.getText().toString().trim());
        params.put("phone", Constant.userInfo.getMobilePhone());
        params.put("remarks", "");
        // On success, successDialog is shown. On failure, the server message is shown if there is one.
        // On error, only the progress dialog is closed.
        httpClient.post(Constant.getCashUrl,
                params,
                headers,
                0, new RequestListener() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        ToastUtils.showToast(CommissionActivity.this, "申请提现以成功，等待后台处理");
                        successDialog.show();
                        getlDialog().cancel();
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        if (msg != null) {
                            ToastUtils.showToast(CommissionActivity.this, msg);
                        }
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

    /**
     * 通过volley框架 请求网络
     */
    private void getData() {
        // Loads the store info and reads the user from the LoginInfo source field. The balance is
        // shown with a "¥" prefix and two decimals and written back into Constant.userInfo, which
        // is the value the submit check in onClick compares against. With no source, 0.00 is shown
        // and the stored balance is left unchanged. Failure and error only close the progress
        // dialog.
        getlDialog().show();
        VolleyHttpClient httpClient = VolleyHttpClient.getInstance(this);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Token", Constant.userInfo.getAccess_token());

        httpClient.get(Constant.getStoreInfoUrl,
                null,
                headers,
                0, new RequestListener() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        LoginInfo loginInfos = new Gson().fromJson(response.getData(), new TypeToken<LoginInfo>() {
                        }.getType());
                        UserInfo userInfo = loginInfos.getSource();

                        if (userInfo != null) {
                            String balance = userInfo.getMoney();
                            Double balanceValue = Double.valueOf(balance);
                            money.setText("¥   " + df.format(balanceValue));
                            Constant.userInfo.setMoney(balance);
                        } else {
                            money.setText("¥   0.00");
                        }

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

    /**
     * Does nothing when no mobile number is stored. Otherwise it posts the number as JSON built
     * from PhoneInfo, and adds the token header only when a non-empty token exists.
     */
    private void SendMsg() {
        if (Constant.userInfo.getMobilePhone() != null && !"".equals(Constant.userInfo.getMobilePhone())) {
            getlDialog().show();
            HttpEntity entity = null;
            PhoneInfo paramIn = new PhoneInfo();
            paramIn.setMobilePhone(Constant.userInfo.getMobilePhone());
            try {
                entity = new StringEntity(new Gson().toJson(paramIn), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            if (Constant.userInfo != null && Constant.userInfo.getAccess_token() != null && !"".equals(Constant.userInfo.getAccess_token())) {
                client.addHeader("Token", Constant.userInfo.getAccess_token());
            }
            client.post(CommissionActivity.this, Constant.sendMsgUrl, entity, "application/json", new AsyncHttpResponseHandler() {

                // 链接成功
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Success is judged twice: the HTTP status must be 200 and the response code
                    // field must be the string "200". Any other code shows the server message, if
                    // one is given.
                    if (statusCode == 200) {
                        String str = null;
                        try {
                            str = new String(responseBody, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        ReospnInfo response = new Gson().fromJson(str, ReospnInfo.class);
                        if ("200".equals(response.getCode())) {
                            ToastUtils.showToast(CommissionActivity.this, "短信发送成功，请查看手机");
                        } else {
                            if (response.getMsg() != null) {
                                ToastUtils.showToast(CommissionActivity.this, response.getMsg());
                            }
                        }
                        getlDialog().cancel();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    getlDialog().cancel();
                }
            });
        }
    }

    /**
     * Posts with no delay, so the first decrement and redraw happen at once. A fresh start from
     * MAXTIME therefore shows MAXTIME − 1 right away.
     */
    private void countDown() {
        mHandler.post(mRunnable);// 每隔1s执行
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so no runnable outlives the activity. Constant.time keeps its value,
        // which setData uses to resume on the next visit.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * At zero it resets the count to MAXTIME, which re-enables sending through the check in
     * onClick, and restores the orange "获取验证码" label. Otherwise it shows the gray button with the
     * seconds left, for example "重新发送(5)" at 5.
     */
    public void IdentifyingCodeStatus() {
        if (Constant.time <= 0) {
            Constant.time = Constant.MAXTIME;
            verificationCode.setText("获取验证码");
            verificationCode.setBackgroundResource(R.color.identifying_code_background_orange);
        } else {
            verificationCode.setBackgroundResource(R.color.identifying_code_background_gary);
            verificationCode.setText("重新发送(" + Constant.time + ")");
        }
    }

}
