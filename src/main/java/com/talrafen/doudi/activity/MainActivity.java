/*
 * Main host screen: builds the MainsView, hands it to a MainsController and starts on item 0. A
 * static field is keeps the running instance so other code can switch items through setCurrent. On
 * each resume it hides the navigation bar when one is present and, if a user id is cached, fetches
 * membership status from the server into SharePManager. The back key opens an exit dialog instead
 * of closing the screen.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.mvc.MainsController;
import com.talrafen.doudi.mvc.MainsView;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.screenutil.ScreenTools;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private MainsView mainView;
    private MainsController mainsController;
    private Activity activity;
    public static MainActivity is;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //布局不受屏幕边界限制
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_main);
        AppUtil.setBarTextColor(this, false);
        // On recreation the whole restored fragment back stack is popped before the controller
        // selects item 0.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        is = this;
        activity = this;
        mainView = (MainsView) findViewById(R.id.main_view);
        mainView.initModule();
        mainsController = new MainsController(mainView, this);
        mainsController.setCurrentItem(0);
    }

    public void setCurrent(int index) {
        mainsController.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not clear a newer one.
        if (is == this) {
            is = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ScreenTools.hasNavBar(this)) {
            //虚拟导航键隐藏
            ScreenTools.hideBottomUIMenu(this);
        }

        // The membership query runs only when a user id is cached, and again on every resume.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
        }
    }

    private void getIsVip() {
        // Sends the cached user id plus the channel and version strings from resources.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        RxManager manager=new RxManager();
        RetrofitManagers manager1 = RetrofitManagers.getInstance();
        // Sets the base address on the shared singleton before getRequestService is called on it.
        manager1.setHEADER_URL("http://203.0.113.10:8008/");
        manager.addObserver(manager1.doRequest(manager1.getRequestService().isVip(params),
                new RxObserverListener<VipBean>() {
                    @Override
                    public void onSuccess(VipBean bean) {
                        // A null result leaves the cached membership values unchanged; onStatus
                        // does nothing, so failed requests also keep the old cache.
                        if (bean != null) {
                            SharePManager.setCachedVip(bean.getIs_member());
                            SharePManager.setCACHED_VIP_END(bean.getTime_to());
                            SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {

                    }
                }));
    }

    @Override
    public void onBackPressed() {
        showExit();
    }

    Dialog dialogs;
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.exit_user_app:
                    dialogs.dismiss();
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
            }
        }
    };

    private void showExit(){
        // A new dialog is built on every back press and stored in dialogs, which the click
        // listener dismisses.
        dialogs = new Dialog(activity, R.style.Dialog);
        View views = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView exit_ys = (TextView) views.findViewById(R.id.exit_user_app);
        TextView know_ys = (TextView) views.findViewById(R.id.know_user_app);
        exit_ys.setOnClickListener(click);
        know_ys.setOnClickListener(click);
        // Not cancelable, so back or an outside touch cannot close it; only the two buttons can.
        dialogs.setCancelable(false);
        dialogs.setContentView(views);
        dialogs.show();
    }
}
