/*
 * Lets the user pay for a ticket with a membership card. The user enters the card password and an
 * SMS code, and the purchase runs through ApiManager.buyTicket on a background thread. The result
 * string is posted to handler on the main thread. Handler shows a toast for the order status,
 * opens the ticket detail screen and finishes with RES_BUY_PAY. The code button calls the same API
 * with an empty code and starts a 60-second countdown on member_code_btn, which onDestroy cancels.
 * sid, ps and cardDiscount come from the launching intent and feed every API call.
 */
package com.lorvania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.ShowMsgUtil;
import com.lorvania.api.entity.CardDiscount;
import com.lorvania.api.entity.Order;
import com.lorvania.common.BaseActivity;
import com.lorvania.common.Constants;
import com.lorvania.custom.TitleEditText;
import com.lorvania.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.member_payfor_layout)
public class MemberPayForActivity extends BaseActivity {

    @ViewInject(R.id.common_title_center_txt)
    private TextView title;
    @ViewInject(R.id.common_title_left_img)
    private ImageView limage;
    @ViewInject(R.id.member_kh_detail_txt)
    private TextView member_kh_detail_txt;
    @ViewInject(R.id.member_pwd_detail_txt)
    private TitleEditText member_pwd_detail_txt;
    @ViewInject(R.id.member_code_detail_txt)
    private EditText member_code_detail_txt;
    @ViewInject(R.id.member_code_btn)
    private Button member_code_btn;

    /**
     * Both are read from the intent in onCreate and passed unchanged as the first and last
     * arguments of every buyTicket call.
     */
    private String sid,ps;
    /**
     * Supplies the card number and discount price to both buyTicket calls; it is assigned in
     * onCreate only when the intent carries a "cardDiscount" extra.
     */
    private CardDiscount cardDiscount;
    private CountDownTimer timer;// 重发倒计时, 离开界面时取消

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        this.title.setText("会员卡支付");
        limage.setImageResource(R.drawable.left);

        sid = (String) getIntent().getSerializableExtra("sid");
        ps = (String)getIntent().getSerializableExtra("ps");
        Object obj = getIntent().getSerializableExtra("cardDiscount");

        // 隐藏密码
        this.member_pwd_detail_txt.hidePwd();

        if (null != obj) {
            cardDiscount = (CardDiscount) obj;
            this.member_kh_detail_txt.setText("会员卡号:" + cardDiscount.getCardno());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until the code button is pressed at least once.
        if (timer != null) {
            // Cancelling stops onTick and onFinish from updating the button after the activity is
            // destroyed.
            timer.cancel();
        }
    }

    /**
     * 确定
     */
    @OnClick(R.id.btn_member_ok)
    public void ok(View v) {
        final String pwd = member_pwd_detail_txt.getText().toString();
        if (pwd == null || "".equals(pwd)) {
            ToastUtil.showToast(this, "请输入会员卡密码！", 0);
            return;
        }
        // 判断密码是否为数字 和字母
        Pattern p = Pattern.compile("^[a-zA-Z_0-9]+$");// 正则表达式
        // The character class also accepts underscore, so "ab_12" passes while "ab-12" or "ab 12"
        // is rejected with the toast below.
        Matcher m = p.matcher(pwd);
        boolean dig = m.matches();
        if (!dig) {
            // 输入的不是字母 和数字
            ToastUtil.showToast(this, "会员卡密码只能输入数字和字母！", 0);
            return;
        }

        // 短信验证码
        final String yzm = member_code_detail_txt.getText().toString();
        // Only emptiness is checked; a code of any length or character set is sent as typed.
        if (yzm == null || "".equals(yzm)) {
            ToastUtil.showToast(this, "请输入您收到的短信验证码！", 0);
            return;
        }

        // The popup is shown before the request starts. handler hides it whatever the result.
        showLoadPopWindow(v);
        // pwd and yzm are final locals so the anonymous Runnable can capture the values read at
        // click time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 购票
                String orderstatus = ApiManager.buyTicket(sid, "1", cardDiscount.getCardno(), pwd, yzm, cardDiscount.getDiscountPrice(),ps);

                // buyTicket blocks, so it runs off the main thread. Its result goes through
                // handler so that the views are only touched on the main thread.
                Message ms = handler.obtainMessage();
                // orderstatus may be null or empty; handleMessage treats that as a failure and
                // calls ShowMsgUtil instead of navigating.
                ms.obj = orderstatus;
                handler.sendMessage(ms);
            }
        }).start();

    }




    /**
     * 验证码
     */
    @OnClick(R.id.btn_member_yzm)
    public void yzm(View v) {
        final String pwd = member_pwd_detail_txt.getText().toString();
        if (pwd == null || "".equals(pwd)) {
            ToastUtil.showToast(this, "请先输入会员卡密码！", 0);
            return;
        }
        // Runs 60000 ms with a tick every 1000 ms; with integer division a remaining 45300 ms
        // shows as 45. A new timer replaces the field on each press, so onDestroy cancels only the
        // latest one.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // While counting down the button is greyed out and disabled so no second request
                // can be started from it.
                member_code_btn.setBackgroundColor(Color.parseColor("#AAAAAA"));
                member_code_btn.setText(millisUntilFinished / 1000 + "秒后可重发");
                member_code_btn.setEnabled(false);
            }

            public void onFinish() {
                // Restores the orange colour, the label and the enabled state once the 60 seconds
                // run out.
                member_code_btn.setBackgroundColor(Color.parseColor("#EE8A13"));
                member_code_btn.setText("获取验证码");
                member_code_btn.setEnabled(true);
            }

        }.start();

        // The return value is discarded and no message is posted, so no popup or toast follows
        // this request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 购票接口传入空验证码，用于获取短信验证码
                ApiManager.buyTicket(sid, "1", cardDiscount.getCardno(), pwd, "", cardDiscount.getDiscountPrice(),ps);

            }
        }).start();
    }


    /**
     * 删除EditText中内容
     */
    @OnClick(R.id.btn_member_sryzm)
    public void sryzm(View view) {
        // Clears only the SMS code field; the password field keeps its text.
        member_code_detail_txt.setText("");
    }


    /**
     * 返回
     */
    @OnClick(R.id.common_title_left_img)
    public void backFn(View view) {
        // Finishes without setting a result, unlike the success path in handler.
        finish();
    }

    /**
     * 购票回调 解析返回的订单状态
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The popup is hidden first so that it also closes on the failure branch.
            hideLoadPopWindow();
            String orderstatus = (String) msg.obj;
            // Any non-empty string leads to the ticket detail screen; a value other than "true",
            // "doing" or "false" shows no toast but still navigates.
            if (null != orderstatus && !"".equals(orderstatus)) {
                if ("true".equals(orderstatus)) {
                    ToastUtil.showToast(MemberPayForActivity.this, "出票成功，请注意查收短信！", 0);
                } else if ("doing".equals(orderstatus)) {
                    ToastUtil.showToast(MemberPayForActivity.this, "正在努力出票中，请耐心等待……", 0);
                } else if ("false".equals(orderstatus)) {
                    ToastUtil.showToast(MemberPayForActivity.this, "很抱歉，出票失败，正在为您退款……", 0);
                }

                // The detail screen receives an Order that carries only sid, under the key "t".
                Intent intent = new Intent(MemberPayForActivity.this, MyMovieTicketDetailActivity.class);
                Bundle bundle = new Bundle();
                Order t = new Order();
                t.setSid(sid);
                bundle.putSerializable("t", t);
                intent.putExtras(bundle);
                startActivity(intent);
                // setResult comes before finish so the calling activity receives RES_BUY_PAY when
                // this screen closes.
                setResult(Constants.RES_BUY_PAY);
                finish();
            } else {
                ShowMsgUtil.showMsg(MemberPayForActivity.this);
            }

        }

    };


}
