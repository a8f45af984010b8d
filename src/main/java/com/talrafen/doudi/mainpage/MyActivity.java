/*
 * Builds the mine tab from cached values. onCreate finds the text views and wires each row and the
 * bottom tab group. onResume rereads the cache into those views every time the screen returns, so
 * changes made on other screens show up here. An empty cached user id counts as logged out
 * throughout, and then the user row, the bind row and the cs tab open LoginActivity. Tab switches
 * replace this screen with the chosen one, except when going to login, so leaving the login screen
 * comes back here.
 */
package com.talrafen.doudi.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.BindSWActivity;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.activity.SetActivity;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.permission.PermissionAsk;

/**
 * The "mine" tab: the user as the app has cached them (login, membership, points and words)
 * and the way to settings, account binding, membership, customer service and login.
 */
public class MyActivity extends BaseActivity {
    /**
     * Looked up once in onCreate and refreshed with cached text on every onResume.
     */
    private TextView nameTv;
    private TextView phoneTv;
    private TextView vipTv;
    private TextView jifenTv;
    private TextView zishuTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        ImmersionBar.with(this).init();
        nameTv = findViewById(R.id.my_name_tv);
        phoneTv = findViewById(R.id.my_phone_tv);
        vipTv = findViewById(R.id.my_vip_tv);
        jifenTv = findViewById(R.id.my_jifen_tv);
        zishuTv = findViewById(R.id.my_zishu_tv);
        // A tap acts only when no user id is cached; a logged-in user's tap does nothing.
        findViewById(R.id.my_user_lay).setOnClickListener(v -> {
            if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        });
        findViewById(R.id.my_vip_lay).setOnClickListener(v -> startActivity(new Intent(this, VipActivity.class)));
        findViewById(R.id.my_bind_lay).setOnClickListener(v -> {
            Class<?> to = TextUtils.isEmpty(SharePManager.getCachedUserid()) ? LoginActivity.class : BindSWActivity.class;
            startActivity(new Intent(this, to));
        });
        findViewById(R.id.my_set_lay).setOnClickListener(v -> startActivity(new Intent(this, SetActivity.class)));
        // The service screen opens only when PermissionAsk calls back, after showMethodKefu is
        // shown.
        findViewById(R.id.my_kefu_lay).setOnClickListener(v -> {
            PermissionAsk permissionAsk = new PermissionAsk(this);
            permissionAsk.setOnPermissionClick(() ->
                    Unicorn.openServiceActivity(this, "联系客服", new ConsultSource(null, "我的", null)));
            permissionAsk.showMethodKefu();
        });
        RadioGroup tabs = findViewById(R.id.tabs_myrgs);
        // When getShowYinsi returns 0, the child at index 2 is removed. The index is positional,
        // so reordering the layout's tabs changes which one goes.
        if (SharePManager.getShowYinsi() == 0) {
            tabs.removeViewAt(2);
        }
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            Class<?> to;
            // The ds tab is this screen itself, so checking it does nothing, and that includes the
            // check made in onResume.
            if (checkedId == R.id.tab_myrb_ds) {
                return;
            } else if (checkedId == R.id.tab_myrb_as) {
                to = MainActivity.class;
            } else if (checkedId == R.id.tab_myrb_bs) {
                to = ToolActivity.class;
            } else if (checkedId == R.id.tab_myrb_cs) {
                to = TextUtils.isEmpty(SharePManager.getCachedUserid()) ? LoginActivity.class : MyVoiceActivity.class;
            } else if (SharePManager.getIS_INIT_Chat()) {
                AppManager.get().finishAllActivities();
                return;
            } else {
                to = ChatActivity.class;
            }
            startActivity(new Intent(this, to));
            // Login is opened on top and this screen is kept, so backing out of login lands here.
            // Every other target replaces this screen, and the zero transition makes the swap look
            // like a tab change.
            if (to != LoginActivity.class) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioGroup tabs = findViewById(R.id.tabs_myrgs);
        // Re-checks this screen's tab on each return, since a tab tapped before opening login
        // would otherwise stay checked; the listener ignores this id.
        tabs.check(R.id.tab_myrb_ds);
        boolean loggedIn = !TextUtils.isEmpty(SharePManager.getCachedUserid());
        String name = SharePManager.getCachedUsername();
        // Three cases: no user id shows the login prompt, a user id with an empty cached name
        // shows a fixed default name, and anything else shows the cached name.
        nameTv.setText(!loggedIn ? "点击登录" : TextUtils.isEmpty(name) ? "斗帝用户" : name);
        phoneTv.setText(loggedIn ? SharePManager.getCachedPhone() : "登录后可同步配音记录");
        // Only a cached vip value of exactly 1 shows the end date; any other value, such as 0 or
        // 2, shows the no-membership text.
        vipTv.setText(SharePManager.getCachedVip() == 1 ? "会员有效期至 " + SharePManager.getCACHED_VIP_END() : "未开通会员");
        jifenTv.setText("积分：" + SharePManager.getCache_Jifen());
        zishuTv.setText("字数：" + SharePManager.getCache_Zishu());
    }
}
