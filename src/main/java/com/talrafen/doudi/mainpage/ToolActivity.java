/*
 * Serves as a tool hub screen: tapping an entry opens a tool screen, and most entries first send a
 * usage log and require a cached user id, opening LoginActivity when there is none. Entries with
 * codes 1 to 6 go through a PermissionAsk prompt, whose toControl callback hands the code to
 * toOther to pick the screen. A bottom RadioGroup switches to the other main screens, usually by
 * starting the target and finishing this one without animation. When SharePManager.getShowYinsi()
 * returns 1, a banner express ad is requested, rendered into bannerLay and given interaction and
 * dislike listeners, and onDestroy destroys it. Pressing back opens an exit dialog.
 */
package com.talrafen.doudi.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.FileWordActivity;
import com.talrafen.doudi.activity.ImageWordActivity;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.activity.MD5ChangeActivity;
import com.talrafen.doudi.activity.QuShuiYinActivity;
import com.talrafen.doudi.activity.SpliteActivity;
import com.talrafen.doudi.activity.VideoExpActivity;
import com.talrafen.doudi.activity.VoiceExpActivity;
import com.talrafen.doudi.activity.VolumeCleanActivity;
import com.talrafen.doudi.activity.VolumeEnlargeActivity;
import com.talrafen.doudi.activity.WebPageActivity;
import com.talrafen.doudi.activity.WordCheckActivity;
import com.talrafen.doudi.actyduo.DuorenActivity;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.txttovideo.TxtImg2VideoActivity;
import com.talrafen.doudi.utils.adutil.DislikeDialog;
import com.talrafen.doudi.utils.adutil.TTAdManagerHolder;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the single onClick below handles every tool entry except
 * chuangzuo_bot_lay, dispatching on the clicked view's id.
 */
public class ToolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity as the Context for intents, dialogs, the ad SDK and resource strings.
     */
    private Activity activity;
    public RadioGroup mainRadioGroup;
    /**
     * Created only when getShowYinsi() returns 1, so it stays null otherwise, and loadExpressAd
     * relies on it being set.
     */
    TTAdNative mTTAdNative;
    /**
     * The first ad from the last successful load; onDestroy releases it when it is non-null.
     */
    TTNativeExpressAd mBannerAd;
    /**
     * Assigned in iniView; the ad callbacks empty it, add the rendered view to it and toggle its
     * visibility.
     */
    FrameLayout bannerLay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        activity = this;
        ImmersionBar.with(this).init();
        // Must run before loadExpressAd, because loadExpressAd and its callbacks use bannerLay,
        // which iniView assigns.
        iniView();
        if (SharePManager.getShowYinsi() == 1) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            loadExpressAd();
        }
    }
    private void iniView() {
        LinearLayout videoWenziLay = findViewById(R.id.video_wenzi_lay);
        LinearLayout wenanJingxuanLay = findViewById(R.id.wenan_jingxuan_lay);
        LinearLayout chuangzuoBotLay = findViewById(R.id.chuangzuo_bot_lay);
        LinearLayout jingxuanExpLay = findViewById(R.id.jingxuan_exp_lay);
        bannerLay = findViewById(R.id.banner_tool_container);
        LinearLayout videoShuiyinLay = findViewById(R.id.video_shuiyin_lay);
        LinearLayout md5Lay = findViewById(R.id.md5_lay);
        LinearLayout tupianWenziLay = findViewById(R.id.tupian_wenzi_lay);
        LinearLayout sanlianLay = findViewById(R.id.sanlian_lay);
        LinearLayout weijinLay = findViewById(R.id.weijin_lay);
        LinearLayout webviewLay = findViewById(R.id.webview_lay);
        LinearLayout duojueseLay = findViewById(R.id.duojuese__lay);
        LinearLayout volumeEnlargeLay = findViewById(R.id.volume_enlarge_lay);
        LinearLayout volumeCleanLay = findViewById(R.id.volume_clean_lay);

        videoWenziLay.setOnClickListener(this);
        // This entry skips onClick, the login check and the usage log, and goes straight to the
        // permission prompt with code 6.
        chuangzuoBotLay.setOnClickListener(v -> initPermission(6));
        volumeCleanLay.setOnClickListener(this);
        videoShuiyinLay.setOnClickListener(this);
        md5Lay.setOnClickListener(this);
        tupianWenziLay.setOnClickListener(this);
        sanlianLay.setOnClickListener(this);
        weijinLay.setOnClickListener(this);
        webviewLay.setOnClickListener(this);
        duojueseLay.setOnClickListener(this);
        wenanJingxuanLay.setOnClickListener(this);
        volumeEnlargeLay.setOnClickListener(this);


        mainRadioGroup = findViewById(R.id.tabs_toolrgs);
        jingxuanExpLay.setOnClickListener(this);
        // The same flag that gates the banner ad decides the tab bar: with 0 the child at index 2
        // is removed by position, so this depends on the child order in activity_tool.
        if (SharePManager.getShowYinsi() == 0) {
            mainRadioGroup.removeViewAt(2);
        }
        // Tab changes start the target screen and finish this one with
        // overridePendingTransition(0, 0), so no transition animation plays. The chat tab with
        // getIS_INIT_Chat() true, and the tab_toolrb_cs tab without a user id, do not follow that
        // pattern.
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_toolrb_as:
                        toIntent(MainActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_toolrb_cs:
                        // With no cached user id, LoginActivity opens on top and this activity is
                        // not finished, unlike the other tab branches.
                        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                            toIntent(LoginActivity.class);
                        } else {
                            toIntent(MyVoiceActivity.class);
                            finish();
                            overridePendingTransition(0, 0);
                        }

                        break;
                    case R.id.tab_toolrb_ds:
                        toIntent(MyActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_toolrb_ms:
                        // When this flag is true, no chat screen is started; AppManager finishes
                        // all tracked activities instead.
                        if (SharePManager.getIS_INIT_Chat()) {
                            AppManager.get().finishAllActivities();
                        } else {
                            toIntent(ChatActivity.class);
                            finish();
                            overridePendingTransition(0, 0);
                        }

                        break;
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Gated entries call addClickMenu before the login check, so the log is sent even when the
        // user is routed to login.
        switch (v.getId()) {
            case R.id.video_wenzi_lay:
                addClickMenu("tool_tiqu_wenan");
                // TextUtils.isEmpty is true for both null and "", so either value counts as logged
                // out.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    // The tool screen does not start here; initPermission shows the prompt and the
                    // code reaches toOther only when its callback fires.
                    initPermission(2);
                }
                break;
            case R.id.jingxuan_exp_lay:
                toIntent(VideoExpActivity.class);
                break;
            case R.id.volume_clean_lay:
                toIntent(VolumeCleanActivity.class);
                break;
            case R.id.video_shuiyin_lay:
                addClickMenu("tool_qushuiyin");
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    initPermission(1);
                }

                break;
            case R.id.md5_lay:
                addClickMenu("tool_md5");
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    initPermission(3);
                }
                break;
            case R.id.tupian_wenzi_lay:
                addClickMenu("tool_img_tiqu_wenan");
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    initPermission(4);
                }
                break;
            case R.id.sanlian_lay:
                addClickMenu("tool_sanlian");
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    initPermission(5);
                }
                break;
            case R.id.weijin_lay:
                addClickMenu("tool_weijinci");
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    // This gated entry starts its screen directly, without a permission prompt.
                    toIntent(WordCheckActivity.class);
                }
                break;
            case R.id.webview_lay:
                addClickMenu("tool_wangye");
                // Logged but not gated: the user id sent by addClickMenu can be empty here.
                toIntent(WebPageActivity.class);
                break;
            case R.id.duojuese__lay:
                addClickMenu("tool_duorenpeiyin");
                toIntent(DuorenActivity.class);
                break;
            case R.id.wenan_jingxuan_lay:
                // The log is sent after the screen is started; the neighbouring jingxuan_exp,
                // volume_clean and volume_enlarge entries send no log at all.
                toIntent(VoiceExpActivity.class);
                addClickMenu("tool_jingxuanwenan");
                break;
            case R.id.volume_enlarge_lay:
                toIntent(VolumeEnlargeActivity.class);
                break;
        }
    }
    /**
     * Registers a toControl callback that forwards position to toOther, then shows the prompt. If
     * PermissionAsk never calls toControl, no tool screen opens. For example, a tap on md5_lay
     * while logged in passes 3, and MD5ChangeActivity opens only from that callback.
     */
    private void initPermission(int position) {
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                toOther(position);
            }
        });
        permissionAsk.showMethod();
    }
    /**
     * Codes 1 to 6 map to QuShuiYinActivity, FileWordActivity, MD5ChangeActivity,
     * ImageWordActivity, SpliteActivity and TxtImg2VideoActivity in that order. Any other value
     * starts nothing; the text-to-video entry (chuangzuo_bot_lay) passes 6.
     */
    private void toOther(int position) {
        if (position == 1) {
            toIntent(QuShuiYinActivity.class);
        } else if (position == 2) {
            toIntent(FileWordActivity.class);
        } else if (position == 3) {
            toIntent(MD5ChangeActivity.class);
        } else if (position == 4) {
            toIntent(ImageWordActivity.class);
        } else if (position == 5) {
            toIntent(SpliteActivity.class);
        } else if (position == 6) {
            toIntent(TxtImg2VideoActivity.class);
        }
    }
    /**
     * Builds an explicit intent with no extras or flags, so target screens receive no data from
     * here.
     */
    private void toIntent(Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }
    /**
     * Recreated on every showExit call; the click listener below always dismisses whichever dialog
     * was created last.
     */
    Dialog dialogs;
    // Exit dialog buttons: quit the app or just close the dialog
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.exit_user_app:
                    dialogs.dismiss();
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
            }
        }
    };
    @Override
    public void onBackPressed() {
        showExit();
    }
    private void showExit() {
        dialogs = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView tv_exit = view.findViewById(R.id.exit_user_app);
        TextView tv_know = view.findViewById(R.id.know_user_app);
        tv_exit.setOnClickListener(click);
        tv_know.setOnClickListener(click);
        // Not cancelable, so neither back nor an outside touch closes the dialog, and one of its
        // two buttons must be used.
        dialogs.setCancelable(false);
        dialogs.setContentView(view);
        dialogs.show();
    }
    // Reports which tool entry was clicked
    private void addClickMenu(String come_from){
        // The request body has three fields: the cached user id, the entry's tag (such as
        // "tool_md5") and the version string from resources.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("come_from", come_from);
        map.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base URL is set on the shared singleton before getRequestService() is called on the
        // next line, so the request service is obtained only after the address is in place.
        retrofitManagers.setHEADER_URL("https://service.example/api/");
        // The response is ignored: onSuccess and onStatus do nothing, and onError only defers to
        // the listener's superclass, so a failed log never affects navigation.
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().addUseLog(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String entity) {
            }
            @Override
            public void onStatus(ErrorBean error) {
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }
    private void loadExpressAd() {
        // Clears any earlier ad view before a new request, so the container is empty while
        // loading.
        bannerLay.removeAllViews();
        // Requests two ads sized 300 by 150 for the code id in csj_tongyongbanner_id; only the
        // first returned ad is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.csj_tongyongbanner_id))
                .setAdCount(2)
                .setExpressViewAcceptedSize(300, 150)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load failure the container is emptied, its visibility is left as it was,
                // and only the SDK message is logged.
                bannerLay.removeAllViews();
                LogUtil.log("load fail:" + message);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Keeps the first ad and sets a slide interval of 30 * 1000 = 30000 milliseconds
                // before rendering it; the view reaches the screen only in onRenderSuccess.
                mBannerAd = ads.get(0);
                mBannerAd.setSlideIntervalTime(30 * 1000);
                mBannerAd.render();
                bindAdListener(mBannerAd);
            }
        });
    }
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
                // A render failure hides the whole container rather than leaving an empty slot.
                bannerLay.setVisibility(View.GONE);
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Shows the container and replaces its contents with the single rendered ad view,
                // so a second success does not stack views.
                bannerLay.setVisibility(View.VISIBLE);
                bannerLay.removeAllViews();
                bannerLay.addView(view);
            }
        });
        // Passes false, so the SDK dislike-callback branch of bindDislike is the one taken for
        // this banner.
        bindDislike(ad, false);
        // Only download-type ads (interaction type 4) get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        // Every download callback is empty; the listener is attached, but no download progress is
        // shown on this screen.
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
    // customStyle: own dislike dialog, otherwise the SDK's default dislike callback
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom branch sets no dialog at all when the ad has no dislike info or no filter
        // words; otherwise choosing any word hides and empties the banner.
        if (customStyle) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    bannerLay.setVisibility(View.GONE);
                    bannerLay.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        // Choosing a dislike reason empties and hides the container whatever the position or
        // value; cancelling or showing the dislike view changes nothing.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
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
        // mBannerAd is still null when the flag was not 1 or no ad ever loaded, so the check
        // avoids calling destroy on nothing.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        setContentView(R.layout.view_null);
    }
}
