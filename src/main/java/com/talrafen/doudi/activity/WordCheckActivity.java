/*
 * Screen that sends the text typed in the edit field to a server check and shows the returned HTML
 * back in the same field, and, when a stored preference flag equals 1, also shows a banner ad
 * below it. A tap on the check button goes through onClick, which either runs getWord or opens
 * VipActivity; getWord's success callback replaces the field's text with the styled result. The ad
 * path runs loadExpressAd, then bindAdListener on the first loaded ad: its render callback puts
 * the ad view into bannerLay, and bindDislike hides the banner when the user dismisses it.
 * mBannerAd is kept so that onDestroy can release it.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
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
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.utils.adutil.DislikeDialog;
import com.talrafen.doudi.utils.adutil.TTAdManagerHolder;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 敏感词检测界面
 */
public class WordCheckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reference to this screen, used as the Context for dialogs, intents and ad calls made from
     * inside anonymous callbacks.
     */
    private Activity activity;
    private TextView tvCheck;
    private TextView tvWarn;
    private EditText etContent;
    /**
     * Holds the banner view. It is emptied before each load, on load failure and on dislike, and
     * it is shown or hidden by the render callbacks.
     */
    FrameLayout bannerLay;

    /**
     * A fresh dialog is created on every check; only onStatus and onError dismiss it.
     */
    DialogLoading loadingInit;
    /**
     * First ad of the last successful load; it stays null until then, which is why onDestroy
     * checks it.
     */
    TTNativeExpressAd mBannerAd;
    /**
     * Created only on the ad path in onCreate, and it must be set before loadExpressAd uses it.
     */
    TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_check);
        activity = this;
        ImmersionBar.with(this).init();
        RelativeLayout backLay = findViewById(R.id.back_lay);
        tvCheck = findViewById(R.id.check_tv);
        tvWarn = findViewById(R.id.warn_tv);
        etContent = findViewById(R.id.word_check_et);

        bannerLay = findViewById(R.id.banner_weijinci_container);

        backLay.setOnClickListener(this);
        tvCheck.setOnClickListener(this);
        // Html.fromHtml applies the font tag, so the marked part of the hint is drawn in red.
        tvWarn.setText(Html.fromHtml("提示：系统会根据最新违禁词词库和广告法中的相关关键词进行检查，查出关键词汇后会进行<font color='#D91616'>标红处理</font>，请及时修改，文案不是唯一过审标准，请仔细阅读各平台细则。"));
        // The banner is loaded only when this stored flag is 1; the ad loader is created first
        // because loadExpressAd calls it.
        if (SharePManager.getShowYinsi() == 1) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            loadExpressAd();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.check_tv: //检查敏感词
                String content = etContent.getText().toString();
                // Spaces are removed only for the emptiness test, so input made of spaces alone is
                // rejected, while the text actually sent keeps its spaces.
                if (!TextUtils.isEmpty(content.replace(" ", ""))) {
                    // A cached VIP flag of 1 runs the check directly. Otherwise the check still
                    // runs on devices that BaseTools.isHuaWei accepts, and any other user is sent
                    // to VipActivity instead.
                    if (SharePManager.getCachedVip() == 1) {
                        getWord(etContent.getText().toString());
                    } else {
                        if (BaseTools.isHuaWei(activity)) {
                            getWord(etContent.getText().toString());
                        } else {
                            toIntent(VipActivity.class);
                        }
                    }
                } else {
                    ToastHelper.showCenterToast("请输入要检查文案");
                }

                break;

        }
    }

    /**
     * 获取敏感词
     */
    private void getWord(String content) {
        // The loading dialog stays up until onStatus or onError dismisses it.
        loadingInit = new DialogLoading(activity);
        loadingInit.showLoading();
        Map<String, String> initData = new HashMap<>();
        //请求参数
        initData.put("id_user", SharePManager.getCachedUserid());
        initData.put("text", content);
        initData.put("qudao",getString(R.string.youmeng_channel));
        initData.put("versions",getString(R.string.update_version));
        LogUtil.log(initData.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the instance returned by getInstance before getRequestService
        // builds the call.
        managers.setHEADER_URL("https://api.example/app/");
        rxManager.addObserver(
                managers.doRequest(managers.getRequestService().getFontWord(initData), new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The server returns HTML, which replaces the field's content as styled
                        // text. The button label then switches to a re-check label and the cursor
                        // moves to the end. An empty result leaves the field as it was.
                        if (!TextUtils.isEmpty(result)) {
                            etContent.setText("");
                            etContent.setText(Html.fromHtml(result));
                            tvCheck.setText("重新查询");
                            etContent.setSelection(etContent.getText().toString().length());
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        loadingInit.dismiss();
                        // Status 1006 shows the server message and opens VipActivity, status 1002
                        // only shows the message, and any other status just closes the dialog.
                        if ("1006".equals(errorBean.getStatus())) {
                            ToastHelper.showCenterToast(errorBean.getMessage());
                            toIntent(VipActivity.class);
                        } else if ("1002".equals(errorBean.getStatus())) {
                            ToastHelper.showCenterToast(errorBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingInit.dismiss();
                    }
                })
        );
    }

    private void toIntent(Class cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }

    /*加载广告*/
    private void loadExpressAd() {
        // Clears any earlier banner before a new request.
        bannerLay.removeAllViews();
        // Asks for up to two banner ads, sized 300 by 150 dp, for the slot id stored in resources.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.csj_weijincibanner_id))
                .setAdCount(2)
                .setExpressViewAcceptedSize(300f, 150f) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                bannerLay.removeAllViews();
                LogUtil.log("load fail:" + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad in the list is used. It rotates every 30 000 ms, and render()
                // is called before bindAdListener attaches the callbacks that place the rendered
                // view.
                mBannerAd = list.get(0);
                //设置广告轮播时间
                mBannerAd.setSlideIntervalTime(30 * 1000);
                mBannerAd.render();
                bindAdListener(mBannerAd);
            }
        });
    }

    /**
     * Attaches the render callbacks, then the default-style dislike handling, and adds a download
     * listener only for download-type ads.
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
            public void onRenderSuccess(View view, float v, float v1) {
                // On a successful render the container is made visible and emptied, so that this
                // ad's view is the only child.
                bannerLay.setVisibility(View.VISIBLE);
                bannerLay.removeAllViews();
                bannerLay.addView(view);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // A failed render hides the whole container.
                bannerLay.setVisibility(View.GONE);

            }
        });
        // Passing false selects the SDK's default dislike popup rather than DislikeDialog.
        bindDislike(ad, false);
        //下载类广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            // Ads of any other interaction type return here without a download listener.
            return;
        }
        // Every download callback is left empty, so download progress is received but not shown.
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * With customStyle true, builds a DislikeDialog from the ad's dislike info and skips the ad
     * entirely when there are no filter words. Otherwise it registers the default popup. In both
     * cases a chosen reason empties and hides bannerLay.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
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
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerLay.removeAllViews();
                bannerLay.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner ad only if one was loaded.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        // Swaps in an empty layout after the rest of the teardown.
        setContentView(R.layout.view_null);
    }
}
