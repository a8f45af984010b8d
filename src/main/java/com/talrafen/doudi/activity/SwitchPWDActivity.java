/*
 * Collects a four-digit password from a number grid and uses it to turn the teen mode on or off.
 * Whether a password is stored through SharePManager decides the mode. With none stored,
 * confirming saves the digits and closes SetActivity, SwitchModelActivity and this screen through
 * their static is fields. With one stored, a matching entry clears it and closes SetActivity and
 * this screen. Digits are kept in mNumberStack, which the grid listener, deleteNumber,
 * clearnNumber and the confirm button share, and refreshNumberViews mirrors its size into the four
 * display fields.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.password.InputPwdNumberAdapter;
import com.talrafen.doudi.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <p>描述：青少年模式独立密码页面
 */

public class SwitchPWDActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    RelativeLayout backLay;
    TextView tvBtn;
    TextView tvWarn;
    TextView tvWarnTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_pwd);
        activity = this;
        ImmersionBar.with(this).init();
        initview();
    }

    private boolean mIsPassword = true;//是否密码显示，否则默认为数字
    private TextView mNumber1TextView;
    private TextView mNumber2TextView;
    private TextView mNumber3TextView;
    private TextView mNumber4TextView;
    private InputPwdNumberAdapter mNumberAdapter;
    private MyGridView mNumbersGridView;
    private Stack<Integer> mNumberStack;
    private List<TextView> mNumberViewList;
    private static final String PASSWORD_NUMBER_SYMBOL = "●";
    /**
     * Length of the password; the grid listener refuses a fifth digit, and confirm requires
     * exactly four.
     */
    private static final int NUMBER_COUNT = 4;
    /**
     * Grid positions of the special keys: 9 clears, 10 enters zero and 11 deletes, while positions
     * 0 to 8 enter the digits 1 to 9.
     */
    private static final int NUMBER_BUTTON_CLEAR = 9;
    private static final int NUMBER_BUTTON_ZERO = 10;
    private static final int NUMBER_BUTTON_DELETE = 11;
    private String finalpwd = "";

    private void initview() {
        backLay = findViewById(R.id.back_lay1);
        tvBtn = findViewById(R.id.confirm_btn_tv);
        tvWarnTitle = findViewById(R.id.set_warn_tv);
        tvWarn = findViewById(R.id.warn_tv1);
        // An empty stored password means setup mode, and a non-empty one means the entry is
        // checked in order to switch the mode off; the same test is repeated when choosing toasts
        // and on confirm.
        if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())) {
            tvWarnTitle.setText("设置独立密码");
            tvWarn.setText("开启青少年模式，需要先设置独立密码");

        } else {
            tvWarnTitle.setText("输入独立密码");
            tvWarn.setText("关闭青少年模式，请输入独立密码");

        }
        mNumber1TextView = (TextView) findViewById(R.id.number_1_textView);
        mNumber2TextView = (TextView) findViewById(R.id.number_2_textView);
        mNumber3TextView = (TextView) findViewById(R.id.number_3_textView);
        mNumber4TextView = (TextView) findViewById(R.id.number_4_textView);
        mNumberStack = new Stack<>();
        mNumberViewList = new ArrayList<>();
        mNumberAdapter = new InputPwdNumberAdapter(activity);
        mNumberViewList.add(mNumber1TextView);
        mNumberViewList.add(mNumber2TextView);
        mNumberViewList.add(mNumber3TextView);
        mNumberViewList.add(mNumber4TextView);
        mNumbersGridView = (MyGridView) findViewById(R.id.numbers_gridView);
        mNumbersGridView.setAdapter(mNumberAdapter);
        mNumbersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clear returns early because clearnNumber already refreshes the display.
                if (position == NUMBER_BUTTON_CLEAR) {//清除键
                    clearnNumber();
                    return;
                } else if (position == NUMBER_BUTTON_DELETE) {//删除键
                    deleteNumber();
                } else {//普通数字
                    //最多四位数
                    if (mNumberStack.size() == NUMBER_COUNT) {
                        // When four digits are already held, further digit taps only show a toast
                        // telling the user to confirm, and the stack stays unchanged.
                        if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())) {
                            ToastHelper.showCenterToast("已输入4位密码，请点击确认开启");
                        } else {
                            ToastHelper.showCenterToast("已输入4位密码，请点击确认关闭");
                        }
                        return;
                    }
                    if (mNumberStack.size() < NUMBER_COUNT) {
                        // Position 10 is the zero key, so it pushes 0 rather than 11; any other
                        // digit cell pushes position plus one, so position 4 pushes 5.
                        if (position == NUMBER_BUTTON_ZERO) {
                            mNumberStack.push(0);
                        } else {
                            mNumberStack.push(position + 1);//第一个位置对应数字1，依次类推
                        }
                    }
                }
                // Runs after both a digit push and a delete so the dots match the stack size.
                refreshNumberViews(mNumberStack);
            }
        });
        backLay.setOnClickListener(this);
        tvBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay1:
                finish();
                break;
            case R.id.confirm_btn_tv:
                if (mNumberStack.size() == 4) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Stack iterates from bottom to top, so the digits join in the order they were
                    // typed: pressing 1, 0, 5, 9 yields "1059".
                    for (int digit : mNumberStack) {
                        stringBuilder.append(digit);
                    }
                    finalpwd = stringBuilder.toString();
                    if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())) {
                        SharePManager.setKEY_CACHED_SHAONIAN(finalpwd);
                        ToastHelper.showCenterToast("青少年模式已开启");
                        SetActivity.is.finish();
                        SwitchModelActivity.is.finish();
                        finish();
                    } else {
                        // On a mismatch nothing is cleared, so the four digits stay entered and
                        // must be deleted or cleared before a retry.
                        if (SharePManager.getKEY_CACHED_SHAONIAN().equals(finalpwd)) {
                            SharePManager.setKEY_CACHED_SHAONIAN("");
                            ToastHelper.showCenterToast("青少年模式已关闭");
                            SetActivity.is.finish();
                            finish();
                        } else {
                            ToastHelper.showCenterToast("独立密码输入错误");
                        }
                    }
                } else {
                    ToastHelper.showCenterToast("请输入四位独立密码");
                }
                break;
        }
    }

    public void clearnNumber() {
        mNumberStack.clear();
        refreshNumberViews(mNumberStack);
    }

    public void deleteNumber() {
        LogUtil.log("数组长度是：" + mNumberStack.size());
        //如果没有输入过数字，点击无效
        if (mNumberStack.empty() || mNumberStack.size() > 4) {
            // An empty stack is left alone, since pop on an empty Stack throws
            // EmptyStackException.
            return;
        } else {
            //如果不为空，删除最后一位
            mNumberStack.pop();
        }
    }

    public void refreshNumberViews(Stack<Integer> numberStack) {
        // Each of the four fields shows the mask symbol when its index is below the stack size and
        // is blank otherwise; with two digits held, fields one and two show the dot and fields
        // three and four are empty.
        int numberCount = mNumberViewList.size();
        for (int i = 0; i < numberCount; i++) {
            if (i < numberStack.size()) {
                if (mIsPassword) {//如果是密码
                    mNumberViewList.get(i).setText(PASSWORD_NUMBER_SYMBOL);
                } else {//如果非密码
                    mNumberViewList.get(i).setText(String.valueOf(numberStack.get(i).intValue()));
                }
            } else {
                mNumberViewList.get(i).setText("");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         setContentView(R.layout.view_null);
    }
}
