/*
 * Implements a settings screen that routes taps to web pages, login, mode switching, logout,
 * account cancellation, a fake cache clear and an in-app update check. The update flow runs in
 * order: getVersionData stores the download URL and sets isDown, showUpdateTan shows a dialog
 * whose progress label is also the start button, requestDown asks for permission, downloadFile
 * streams progress into that dialog, and update checks the saved APK's signature before handing it
 * to the system installer. The isDown flag is shared across these steps and keeps more than one
 * download from starting at a time. When SharePManager.getShowYinsi() is 1, a banner express ad is
 * also loaded into bannerLay, and it is destroyed in onDestroy.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.MyFileProvider;
import com.talrafen.doudi.bean.UpdateBean;
import com.talrafen.doudi.utils.adutil.DislikeDialog;
import com.talrafen.doudi.utils.adutil.TTAdManagerHolder;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.RandomUntil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.download.DownloadAppUtil;
import com.talrafen.doudi.utils.download.DownloadListener;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;
import com.qiyukf.unicorn.api.Unicorn;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Exit-confirmation dialog; showExit creates it and the click listener dismisses it.
     */
    Dialog dialogs;
    /**
     * Cancellation dialog; showZhuxiaoTan creates it, and onClick and zhuXiao dismiss it.
     */
    private Dialog dialogZhu;
    FrameLayout bannerLay;
    /**
     * True when a download URL is known and no download is running; the version response, a failed
     * download, and a rejected or missing APK set it to true, and requestDown sets it to false.
     */
    private boolean isDown;
    /**
     * Download URL taken from the last successful version response; downloadFile reads it.
     */
    private String Update_URL;
    private Activity activity;
    /**
     * Static field that onCreate sets to the most recently created instance.
     */
    public static SetActivity is;
    /**
     * Progress widgets of the latest update dialog; each call to showUpdateTan replaces them, so
     * progress is drawn into whichever dialog was shown last.
     */
    private ProgressBar mProgress;
    private TextView mPro;
    TTAdNative mTTAdNative;
    TTNativeExpressAd mBannerAd;
    private TextView tvCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK client is created here and created again below when ads are enabled, so
        // mTTAdNative is never null by the time loadExpressAd runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        activity=SetActivity.this;
        is=this;

        ImmersionBar.with(this).init();

        mTTAdNative=TTAdManagerHolder.get().createAdNative(this);
        RelativeLayout backLay=findViewById(R.id.back_lay);
        LinearLayout banbenLay=findViewById(R.id.banben_lay);
        TextView exitLoginView=findViewById(R.id.exit_login);
        TextView banbenTv=findViewById(R.id.banben_tv);
        tvCache=findViewById(R.id.clean_tv);
        bannerLay=findViewById(R.id.banner_container);
        LinearLayout beianLay=findViewById(R.id.beian_lay);
        LinearLayout switchModelLay=findViewById(R.id.switch_model_lay);
        LinearLayout xieyiLay=findViewById(R.id.xieyi_lay);
        LinearLayout yinsiLay=findViewById(R.id.yinsi_lay);
        LinearLayout cleanLay=findViewById(R.id.clean_lay);
        LinearLayout zhuxiaoLay=findViewById(R.id.zhuxiao_lay);
        zhuxiaoLay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        exitLoginView.setOnClickListener(this);
        cleanLay.setOnClickListener(this);
        banbenLay.setOnClickListener(this);
        xieyiLay.setOnClickListener(this);
        yinsiLay.setOnClickListener(this);
        beianLay.setOnClickListener(this);

        banbenTv.setText(getResources().getString(R.string.app_version));
        switchModelLay.setOnClickListener(this);

        // The displayed cache size is a random placeholder value
        String cacheSize=String.valueOf(RandomUntil.getNum(120, 800));
        tvCache.setText(cacheSize+"KB");
        // The banner is only requested when the flag equals exactly 1; for any other value
        // bannerLay stays as the layout defines it.
        if (SharePManager.getShowYinsi()==1) {
            mTTAdNative=TTAdManagerHolder.get().createAdNative(activity);
            loadExpressAd();
        }
        // The logout and cancellation entries only make sense for a signed-in user, so both are
        // hidden when no user id is cached.
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
            exitLoginView.setVisibility(View.GONE);
            zhuxiaoLay.setVisibility(View.GONE);
        } else {
            exitLoginView.setVisibility(View.VISIBLE);
            zhuxiaoLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the page's rows and the two buttons of the cancellation dialog,
        // because showZhuxiaoTan registers this activity as their listener.
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.beian_lay:
                toIntent(WebActivity.class,"12");
                break;
            case R.id.xieyi_lay:
                toIntent(WebActivity.class,"1");
                break;
            case R.id.yinsi_lay:
                toIntent(WebActivity.class,"2");
                break;
            case R.id.exit_login:
                showExit();
                break;
            case R.id.zhuxiao_lay:
                showZhuxiaoTan();
                break;
            // The chat-service session is logged out before the cancellation request is sent,
            // whatever the server later answers.
            case R.id.queren_zhuxiao:
                Unicorn.logout();
                zhuXiao();
                break;
            case R.id.zaixiang_zhuxiao:
                dialogZhu.dismiss();
                break;
            case R.id.banben_lay:
                setUpdate();
                break;
            case R.id.clean_lay:
                // Nothing is deleted; only the label is reset to 0.0KB.
                ToastHelper.showCenterToast("已清理");
                tvCache.setText("0.0KB");
                break;
            case R.id.switch_model_lay:
                // Signed-out users go to login with type "2". Signed-in users go to
                // SwitchModelActivity when no value is cached under KEY_CACHED_SHAONIAN, and to
                // SwitchPWDActivity otherwise.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class,"2");
                }  else {
                    if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())) {
                        startActivity(new Intent(activity,SwitchModelActivity.class));
                    } else {
                        startActivity(new Intent(activity,SwitchPWDActivity.class));
                    }
                }
                break;
        }
    }

    /**
     * Every screen opened this way gets its mode as the string extra "type", which the target
     * activity reads.
     */
    private void toIntent(Class clazz,String type){
        Intent intent=new Intent(activity,clazz);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    /**
     * The server compares the version string from resources and decides whether an update exists.
     */
    private void setUpdate(){
        Map<String,String> map=new HashMap<>();
        map.put("versions",getString(R.string.update_version));
        getVersionData(map);
    }

    private void getVersionData(Map<String,String> map){
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base URL is set on the RetrofitManagers instance before the request service is used
        // to build the call.
        retrofitManagers.setHEADER_URL("https://service.example/app/");
        rxManager.addObserver(retrofitManagers.doRequest(
                retrofitManagers.getRequestService().getUpdateUrl(map),
                new RxObserverListener<UpdateBean>(){
                    @Override
                    public void onSuccess(UpdateBean bean) {
                        // A null body is ignored. Otherwise the URL is stored and isDown is set
                        // before the dialog opens, so a tap on the dialog's button can start the
                        // download at once.
                        if (bean!=null) {
                            Update_URL=bean.getDownload_url();
                            isDown=true;
                            // The dialog is only shown when AppUtil.isDismiss reports true for
                            // this activity.
                            if (AppUtil.isDismiss(activity)) {
                                showUpdateTan(bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        // Only status 1002 produces a toast; any other status reaching this
                        // callback is silently dropped.
                        if ("1002".equals(errorBean.getStatus())) {
                            ToastHelper.showCenterToast("已是最新版本");
                        }
                    }
                }));
    }
    /**
     * Sends the cached user id together with the app version. The outcome is judged only in
     * onStatus, since onSuccess does nothing.
     */
    private void zhuXiao(){
        Map<String,String> map=new HashMap<>();
        map.put("id_user",SharePManager.getCachedUserid());
        map.put("versions",getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://service.example/app/");
        rxManager.addObserver(retrofitManagers.doRequest(
                retrofitManagers.getRequestService().zhuxiao(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String bean) {
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        // On status 1001 the cached session is cleared and the screen closes, but
                        // only if dialogZhu exists. Any other status shows the server's message,
                        // or a fixed fallback text when that message is empty.
                        if ("1001".equals(errorBean.getStatus())){
                            ToastHelper.showCenterToast("注销成功");
                            if (dialogZhu!=null) {
                                dialogZhu.dismiss();
                                SharePManager.clearCache();
                                SetActivity.this.finish();
                            }
                        } else {
                            if (ExampleUtil.isEmpty(errorBean.getMessage())) {
                                ToastHelper.showCenterToast("注销失败");
                            } else {
                                ToastHelper.showCenterToast(errorBean.getMessage());
                            }
                        }
                    }
                }));
    }

    private void requestDown(){
        // The download itself runs from the permission helper's toControl callback, so it starts
        // only after PermissionAsk calls back.
        final PermissionAsk permissionAsk=new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                // isDown is cleared before the download starts, so repeated permission callbacks
                // or taps start only one download until a new version response or a failed
                // download sets it again.
                if (isDown) {
                    isDown=false;
                    downloadFile();
                }
            }
        });
        permissionAsk.showMethod();

    }
    private void downloadFile(){
        // Progress and result callbacks are wrapped in runOnUiThread so that the dialog's views
        // are always touched on the main thread.
        DownloadAppUtil downloadAppUtil=new DownloadAppUtil("update");
        downloadAppUtil.downloadFile(Update_URL, new DownloadListener() {
            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onProgress(final int currentLength) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setProgress(currentLength);
                        if (currentLength > 50) {///如果进度大于50，字体颜色设置白色
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            mPro.setTextColor(Color.parseColor("#f71a1a"));
                        }
                        mPro.setText(currentLength + "%");
                    }
                });

            }
            @Override
            public void onFinish(String localPath) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 下载完成
                        update();
                    }
                });
            }
            @Override
            public void onFailure(final String erroInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting isDown back to true lets the user tap the progress label again
                        // to retry.
                        isDown=true;
                        Toast.makeText(activity, erroInfo, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Fixed location of the downloaded APK in the public Downloads folder, computed once when the
     * activity object is built.
     */
    private String saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
            Environment.DIRECTORY_DOWNLOADS + "/update.apk";

    /**
     * A missing file or a failed signature check sets isDown back to true and returns without a
     * message, so the user can download again.
     */
    private void update() {
        File file = new File(saveFileName);
        if (!file.exists()) {
            isDown=true;
            return;
        }
        if (!isSignedLikeThisApp(file)) {
            isDown=true;
            return;
        }
        // 跳转安装
        Uri uri = null;
        // A content URI from the app's FileProvider authority is used instead of a file path. The
        // read-permission grant below lets the package installer open that URI.
        uri = MyFileProvider.getUriForFile(activity,
                "com.talrafen.doudi.myfileprovider",
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        Environment.DIRECTORY_DOWNLOADS + "/", "update.apk"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the archive declares this app's package name and its signing
     * certificates equal the installed app's, element by element and in order via Arrays.equals.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An unreadable archive, missing signatures or an empty signature list counts as a
            // mismatch, as does a lookup failure in the catch block below.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Listener for buttons inside the update and exit dialogs, kept apart from the activity's own
     * onClick.
     */
    private View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.update_progress_info:
                    // The progress label doubles as the start button. Taps while isDown is false,
                    // during or right after a download, do nothing.
                    if (isDown) {
                        requestDown();
                    }
                    break;
                case R.id.exit_user_app:
                    // Confirming logout clears the cached session and logs out of the chat service
                    // before the screen closes.
                    dialogs.dismiss();
                    SharePManager.clearCache();
                    Unicorn.logout();
                    finish();
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
            }
        }
    };
    /**
     * The dialog cannot be cancelled, so it stays open through the download.
     */
    private void showUpdateTan(String msg){
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view=View.inflate(activity,R.layout.dialog_update_lay,null);
        mProgress =view.findViewById(R.id.update_progress);
        mPro =view.findViewById(R.id.update_progress_info);
        TextView info=view.findViewById(R.id.update_info);
        info.setText(msg);
        mPro.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(view); //自定义布局应该在这里添加，要在dialog.show()的前面
        dialog.show();

    }


    private void showZhuxiaoTan(){
        // Stored in a field because onClick and zhuXiao dismiss it later.
        dialogZhu = new Dialog(activity, R.style.Dialog);
        View view=View.inflate(activity,R.layout.dialog_zhuxiao_lay,null);
        TextView queren=view.findViewById(R.id.queren_zhuxiao);
        TextView fou=view.findViewById(R.id.zaixiang_zhuxiao);
        queren.setOnClickListener(this);
        fou.setOnClickListener(this);
        dialogZhu.setCancelable(false);
        dialogZhu.setContentView(view); //自定义布局应该在这里添加，要在dialog.show()的前面
        dialogZhu.show();

    }
    private void showExit(){
        dialogs = new Dialog(activity, R.style.Dialog);
        View view=View.inflate(activity,R.layout.dialog_exit_lay,null);
        TextView queding=view.findViewById(R.id.exit_user_app);
        TextView quxiao=view.findViewById(R.id.know_user_app);
        TextView tuichuView=view.findViewById(R.id.tuichu_view);
        queding.setOnClickListener(click);
        quxiao.setOnClickListener(click);
        dialogs.setCancelable(false);
        dialogs.setContentView(view); //自定义布局应该在这里添加，要在dialog.show()的前面
        dialogs.show();

    }
    private void loadExpressAd(){
        // Old banner views are removed before the request, so a slot that fails to load stays
        // empty.
        bannerLay.removeAllViews();
        String codeId = activity.getString(R.string.csj_tongyongbanner_id);
        // Two ads are requested at a 300×150 accepted size, but only the first ad returned is
        // shown.
        int count = 2;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(count)
                .setExpressViewAcceptedSize(300, 150)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerLay.removeAllViews();
                LogUtil.log("load fail:" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // The carousel interval is given in milliseconds: 30 * 1000 = 30000, i.e. 30
                // seconds.
                mBannerAd = ads.get(0);
                mBannerAd.setSlideIntervalTime(30 * 1000);
                mBannerAd.render();
                bindAdListener(mBannerAd);
            }
        });
    }


    /**
     * Render success swaps the ad's view into bannerLay and makes it visible, and render failure
     * hides the container. bindDislike is always called with false here, so the SDK's own dislike
     * dialog is used.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                bannerLay.setVisibility(View.GONE);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerLay.setVisibility(View.VISIBLE);
                bannerLay.removeAllViews();
                bannerLay.addView(view);
            }
        });
        bindDislike(ad, false);
        // A download listener is attached only for download-type ads, and its callbacks do
        // nothing.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });

    }
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom-dialog path applies only when the ad supplies at least one filter word;
        // otherwise no dislike UI is set and the method returns.
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo != null) {
                List<FilterWord> words = dislikeInfo.getFilterWords();
                if (words != null && !words.isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                        @Override
                        public void onItemClick(FilterWord filterWord) {
                            bannerLay.setVisibility(View.GONE);
                            //用户选择不喜欢原因后，移除广告展示
                            bannerLay.removeAllViews();
                        }
                    });
                    ad.setDislikeDialog(dislikeDialog);
                }

            }
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing any dislike reason removes the banner and hides its container.
                bannerLay.removeAllViews();
                bannerLay.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner ad's resources are released when the screen is destroyed. The content view is
        // then swapped for an empty layout.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        setContentView(R.layout.view_null);
    }
}
