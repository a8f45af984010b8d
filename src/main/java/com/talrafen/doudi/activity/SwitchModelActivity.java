/*
 * Shows the mode switch screen, where the user must tick the agreement box before the switch
 * button opens SwitchPWDActivity; the text link opens WebActivity with type "13". The tick state
 * lives in isGouXuan and is flipped by setImage, which also swaps the check icon.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

/**
 * <p>描述：切换模式页面
 */

public class SwitchModelActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    RelativeLayout backLay;
    TextView tvBtn;
    TextView tvXieyi;
    ImageView ivTongYi;
    private boolean isGouXuan = false;
    /**
     * Holds the most recently created instance, set in onCreate, so SwitchPWDActivity can finish
     * this screen after the mode is turned on.
     */
    public static SwitchModelActivity is;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_model);
        activity = this;
        is = this;
        ImmersionBar.with(this).init();
        initview();
    }

    private void initview() {
        backLay = findViewById(R.id.back_lay);
        tvBtn = findViewById(R.id.switch_btn_tv);
        tvXieyi = findViewById(R.id.ertong_zhiyin_tv);
        ivTongYi = findViewById(R.id.gouxuan_iv);
        backLay.setOnClickListener(this);
        tvBtn.setOnClickListener(this);
        tvXieyi.setOnClickListener(this);
        ivTongYi.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.switch_btn_tv:  //切换
                // Without the tick only a toast appears, so the password screen cannot be reached
                // until setImage has set isGouXuan to true.
                if (isGouXuan) {
                    startActivity(new Intent(activity, SwitchPWDActivity.class));
                }else {
                    ToastHelper.showCenterToast("请勾选同意后开启");
                }
                break;
            case R.id.gouxuan_iv:  //勾选
                setImage();
                break;
            case R.id.ertong_zhiyin_tv:  //儿童指引页
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type","13");
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置选中状态
     * **/
    private void setImage() {
        // Each tap inverts the flag, so two taps return to the unticked state with the grey icon.
        isGouXuan = !isGouXuan;
        if (isGouXuan) {
            ivTongYi.setImageResource(R.mipmap.ic_choose_blue);
        } else {
            ivTongYi.setImageResource(R.mipmap.ic_choose_grey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         setContentView(R.layout.view_null);
    }
}
