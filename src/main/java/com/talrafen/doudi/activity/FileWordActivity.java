/*
 * Turns a pasted share text into extracted text: it pulls the first http or https link out of the
 * link field, then makes two chained server calls and shows the reply in an editable result box.
 * Tapping extract first shows the PermissionAsk dialog. Its callback goes through the login and
 * VIP checks in parseFileMethod. Then parseVideo opens a loading dialog and parseVideoLink
 * resolves the link to a media list. Only a first medium of type video with a resource URL leads
 * on to tiquWenan, which fetches the text. Text watchers on both fields post codes to mHandler,
 * which recolors the buttons, and a banner ad loads when the cached privacy flag equals 1.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.bean.ParseVideoAll;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.adutil.DislikeDialog;
import com.talrafen.doudi.utils.adutil.TTAdManagerHolder;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogWarnInfo;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps view references, the link of the last extract attempt and the shared loading dialog, which
 * both request callbacks dismiss.
 */
public class FileWordActivity extends BaseActivity implements View.OnClickListener{
   private Activity activity;
   private TextView zhantieTv;
   private EditText  urlVideo;
   private EditText  showWordEt;
   Button copyBtn;
   Button   toMainBtn;
   private TextView   tiquTv;
   private TextView cleanTv;
   /**
    * Set by findUrlByStr on each extract attempt and sent as url in both requests. It is null
    * before the first attempt and empty when the input held no link. The link-field watcher
    * compares new input against it.
    */
   private String etUrl;
   RadioGroup rg;
   /**
    * A new dialog is created on each attempt that passes validation, and callbacks dismiss
    * whichever instance this field holds at that moment.
    */
   DialogLoading loading;
   RelativeLayout linkLay;


   /**
    * Panel made visible only after pickWenan returns a non-empty string, and hidden when the reply
    * is empty.
    */
   LinearLayout  finishLay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_word);
        activity = this;
        ImmersionBar.with(this).init();

        initView();
        // With any other flag value, mTTAdNative stays null and loadExpressAd is never reached, so
        // the banner container is left as inflated.
        if (SharePManager.getShowYinsi() == 1) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

            loadExpressAd();
        }

    }


    private void initView() {
        zhantieTv = findViewById(R.id.copy_tv);
        linkLay=findViewById(R.id.et_link_lay);
        urlVideo=findViewById(R.id.video_url_et);
        showWordEt=findViewById(R.id.show_word_et);
        copyBtn=findViewById(R.id.copy_filewenan_tv);
        toMainBtn=findViewById(R.id.to_main_btn);
        bannerLay=findViewById(R.id.banner_wenan_container);
        tiquTv=findViewById(R.id.tiqu_tv);
        cleanTv=findViewById(R.id.clean_tv);
        finishLay=findViewById(R.id.tiqu_wancheng_lay);
        RelativeLayout retreatLay = (RelativeLayout) findViewById(R.id.back_lay);
        rg = (RadioGroup) activity.findViewById(R.id.control_rgs);
        showWordEt.setMovementMethod(ScrollingMovementMethod.getInstance());
        retreatLay.setOnClickListener(this);
        tiquTv.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        cleanTv.setOnClickListener(this);
        toMainBtn.setOnClickListener(this);
        zhantieTv.setOnClickListener(this);


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        // The watchers are attached only after every view is bound, because the handler messages
        // they post touch copyBtn, toMainBtn and tiquTv.
        controlContent();

        controlFContent();

    }

    private void toIntent(Class clz) {
        Intent intent = new Intent(activity, clz);
        startActivity(intent);

    }

    @Override
    public void onClick(View view) {
         switch (view.getId()){
             case  R.id.back_lay:
                 finish();
                 break;
             case  R.id.copy_filewenan_tv:
                 // Copying happens only when the result box holds text; an empty box gives a toast
                 // instead.
                 if(TextUtils.isEmpty(showWordEt.getText().toString())){
                     ToastHelper.showCenterToast("暂无识别结果");
                 }else {
                     ToastHelper.showCenterToast("复制成功");

                     StringUtil.copyStr(activity, showWordEt.getText().toString());

                 }
                 break;
             case  R.id.copy_tv:

                  // Only the first clipboard item's text is used, and getClipboardMsg returns an
                  // empty string for every missing piece, which leads to the toast below.
                  String  content=getClipboardMsg();

                 if(TextUtils.isEmpty(content)){
                     ToastHelper.showCenterToast("请先复制内容");

                 }else {
                     urlVideo.setText(content);
                 }
                 break;
             case  R.id.tiqu_tv:
                  // Clearing the result box fires its watcher, which posts code 3 and greys the
                  // copy and to-main buttons until new text arrives.
                  showWordEt.setText("");
                  initPermission();
                 break;
             case  R.id.to_main_btn:
                 if(TextUtils.isEmpty(showWordEt.getText().toString())){
                     ToastHelper.showCenterToast("暂无识别结果");
                 }else {
                     // Other activities tracked by AppManager are finished first. Then
                     // MainActivity starts with the text under the et_content extra, and this
                     // screen finishes as well.
                     AppManager.get().finishAllExcept(FileWordActivity.class);
                     Intent intent = new Intent(activity, MainActivity.class);
                     intent.putExtra("et_content", showWordEt.getText().toString());

                     startActivity(intent);
                     finish();

                 }


                 break;
             case R.id.clean_tv:
                 urlVideo.setText("");
                 break;
             default:
                 break;
         }
    }


    /**
     * Runs after permissions are granted. With no cached user id it opens login. When
     * BaseTools.isHuaWei returns true it parses without a VIP check. Otherwise a cached VIP value
     * of 0 opens VipActivity, and any other value parses.
     */
    private void parseFileMethod() {

        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {

            if (BaseTools.isHuaWei(activity)) {
                toParse();
            } else {
                if (SharePManager.getCachedVip() == 0) {
                    toIntent(VipActivity.class);

                } else {
                    toParse();
                }

            }
        }
    }
    private void toParse() {
        parseVideo();
    }

    /**
     * The dialog's toControl callback is the only route from the extract tap into parseFileMethod.
     */
    private void initPermission() {
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                parseFileMethod();
            }
        });
        permissionAsk.showMethod();

    }




    /**
     * etUrl is overwritten on every attempt, including one that finds no link, and that changes
     * how the link-field watcher colors the extract button afterwards.
     */
    private void parseVideo() {
        etUrl = urlVideo.getText().toString();
         etUrl= findUrlByStr(etUrl);
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else if (ExampleUtil.isEmpty(etUrl)) {
            ToastHelper.showCenterToast("请输入视频链接");
        } else {
            loading = new DialogLoading(activity);
            loading.showLoading();

            parseVideoLink();

        }
    }


    /**
     * First request: sends the user id, come_from 1, the link, and the channel and version strings
     * to pickVideo, then decides from the returned media list whether to continue.
     */
    private void parseVideoLink() {
        Map<String, String> datas = new HashMap<>();
        datas.put("id_user", SharePManager.getCachedUserid());
        datas.put("come_from","1");
        datas.put("url", etUrl);
        datas.put("qudao", getString(R.string.youmeng_channel));
        datas.put("versions", getString(R.string.update_version));
        LogUtil.log(datas.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();//实例化retrofit的管理类对象
        // The base URL is set on the instance returned by getInstance before the request service
        // is obtained.
        retrofitManager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().pickVideo(datas), new RxObserverListener<ParseVideoAll>() {
                    @Override
                    public void onSuccess(ParseVideoAll result) {

                        // Only the first medium decides the outcome. A video with a non-empty
                        // resource URL chains into tiquWenan and leaves the dialog open for that
                        // second call. A video without a URL, a non-video item or an empty list
                        // dismisses the dialog and shows a message.
                        if (result != null) {
                            if (result.getMedias() != null && !result.getMedias().isEmpty()) {
                                if(result.getMedias().size()>=1){
                                    if ("video".equals(result.getMedias().get(0).getMedia_type())) {

                                        if (TextUtils.isEmpty(result.getMedias().get(0).getResource_url())) {
                                            if (loading != null) {
                                                loading .dismiss();
                                            }
                                            ToastHelper.showCenterToast("提取失败，请重试！");
                                        } else {
                                            tiquWenan(result.getMedias().get(0).getResource_url());
                                        }
                                    } else {
                                        if (loading != null) {
                                            loading .dismiss();
                                        }
                                        new DialogWarnInfo(activity).showWarn("非视频链接，请重新复制视频链接");
                                    }
                                }else {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    new DialogWarnInfo(activity).showWarn("非视频链接，请重新复制视频链接");



                                }

                            } else {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                ToastHelper.showCenterToast("内容为空");

                            }
                        }

                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        // Only status 1002 is acted on in this override: it dismisses the dialog
                        // and shows the server message. Other statuses get no handling here.
                        if ("1002".equals(errorBean.getStatus())) {
                            if (loading != null) {
                                loading .dismiss();
                            }
                            ToastHelper.showCenterToast(errorBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The superclass handling runs first, and then the dialog is dismissed so
                        // the screen is usable again.
                        super.onError(e);
                        if (loading != null) {
                            loading .dismiss();
                        }

                    }

                }
        ));
    }


    /**
     * Second request: sends the resolved media URL as file_url together with the original link. A
     * non-empty string reply fills the result box, and the box's watcher then enables the copy and
     * to-main buttons.
     */
    private void  tiquWenan (String  zuihouUrl){
        Map<String, String> datas = new HashMap<>();
        datas.put("id_user", SharePManager.getCachedUserid());
        datas.put("file_url", zuihouUrl);
        datas.put("url", etUrl);

        datas.put("qudao", getString(R.string.youmeng_channel));
        datas.put("versions", getString(R.string.update_version));
        LogUtil.log(datas.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();//实例化retrofit的管理类对象
        retrofitManager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().pickWenan(datas), new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (loading != null) {
                            loading .dismiss();
                        }
                        if(!TextUtils.isEmpty(result)) {
                            finishLay.setVisibility(View.VISIBLE);

                            showWordEt.setText(result);
                            // The cursor is placed after the last character of the inserted text.
                            showWordEt.setSelection(result.length());
                        }else {
                            finishLay.setVisibility(View.GONE);

                        }

                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if ("1002".equals(errorBean.getStatus())) {
                            if (loading != null) {
                                loading .dismiss();
                            }
                            ToastHelper.showCenterToast(errorBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (loading != null) {
                            loading .dismiss();
                        }

                    }

                }
        ));

    }


    /**
     * Returns the text between the first "/video/" and the last "/". The +7 skips the seven
     * characters of "/video/". For "/video/123/", indexOf gives 0 and lastIndexOf gives 10, so
     * substring(7, 10) is "123".
     */
    public  static   String  getItemId(String url){
       String  itemID=url.substring(url.indexOf("/video/")+7,url.lastIndexOf("/"));


       return  itemID;
    }


    /**
     * Message codes: 2 dismisses the loading dialog, 3 recolors copy and to-main by whether the
     * result box is empty, 5 highlights extract and 6 greys it. The no-argument Handler binds to
     * the looper of the thread that constructs the activity.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==2){
                if (loading != null) {
                    loading .dismiss();
                }

            }else if (msg.what==3){
                if(TextUtils.isEmpty(showWordEt.getText().toString())){
                    copyBtn.setBackgroundResource(R.drawable.lay_black2a_solid4);
                    toMainBtn.setBackgroundResource(R.drawable.lay_black2a_solid4);


                }else {
                    copyBtn.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                    toMainBtn.setBackgroundResource(R.drawable.lay_blue4_bj);

                }
            }else if (msg.what==5){
                tiquTv.setBackgroundResource(R.drawable.lay_oragen2e_solid4);



            }else if (msg.what==6){
                tiquTv.setBackgroundResource(R.drawable.lay_grayc9_solid);


            }

        }
    };

    /**
     * Any change to the result box, whether typing, setText from tiquWenan or clearing on extract,
     * posts code 3, so the two action buttons follow its emptiness.
     */
    private void controlContent() {

         showWordEt.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {

                 // The check matters after onDestroy, which sets mHandler to null.
                 if (mHandler != null) {
                     mHandler.sendEmptyMessage(3);
                 }

             }

             @Override
             public void afterTextChanged(Editable s) {
             }
         });
    }
    /**
     * Recolors extract after each edit of the link field. It posts 5 (highlight) when the text is
     * longer than 5 characters and either no link was extracted yet or the link found now differs
     * from etUrl. It posts 6 (grey) for 5 characters or fewer, or when the same link as the last
     * attempt is present. So re-pasting the text just extracted greys the button, and pasting a
     * different link highlights it.
     */
    private void controlFContent() {

        urlVideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String  newContent=urlVideo.getText().toString();

                if(newContent!=null){
                    if (newContent.length()>5){

                        // TextUtils.isEmpty treats both a null etUrl (no attempt yet) and an empty
                        // one (an attempt without a link) as nothing extracted.
                        if(TextUtils.isEmpty(etUrl)){
                            mHandler.sendEmptyMessage(5);

                        }else {
                            String  newUrl=findUrlByStr(newContent);
                            if(!etUrl.equals(newUrl)){

                                mHandler.sendEmptyMessage(5);

                            }else {
                                mHandler.sendEmptyMessage(6);
                            }

                        }
                    }else {
                        mHandler.sendEmptyMessage(6);

                    }

                }else {
                    mHandler.sendEmptyMessage(6);

                }
             }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final View decorView = getWindow().getDecorView();

    }



    /**
     * Reads the clipboard service through the application context and returns the primary clip's
     * first item as a string. A missing service, clip, item or text gives an empty string instead.
     */
    public String getClipboardMsg() {
        ClipboardManager cmb = (ClipboardManager) MyApp.getMyApp().getSystemService(Context.CLIPBOARD_SERVICE);
        String contents = "";
        if (cmb == null) {
            return contents;
        }
        ClipData clipData = cmb.getPrimaryClip();
        // A clip with zero items returns early, so item 0 is never read from an empty clip.
        if (clipData == null || clipData.getItemCount() <= 0) {
            return contents;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return contents;
        }
        CharSequence charSequence = item.getText();
        if (charSequence == null) {
            return contents;
        }
        return charSequence.toString();
    }

    FrameLayout bannerLay;
    /**
     * Created in onCreate only when the privacy flag equals 1; loadExpressAd needs it to be set.
     */
    TTAdNative mTTAdNative;
    /**
     * Requests banner ads for the slot id from resources, asking for two ads at an accepted size
     * of 300 by 150 dp. A failed load just empties the container and logs the message.
     */
    private void loadExpressAd(){

        // Removes any earlier banner view before the new request is made.
        bannerLay .removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string. csj_wenanbanner_id))
                .setAdCount(2)
                .setExpressViewAcceptedSize(300, 150) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerLay.removeAllViews();
                LogUtil.log("load fail:" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the ad at index 0 is kept and rendered. The slide interval is 30 * 1000 =
                // 30000 ms, and the view reaches the screen through bindAdListener.
                mBannerAd = ads.get(0);
                mBannerAd.setSlideIntervalTime(30 * 1000);
                mBannerAd .render();
                bindAdListener( mBannerAd );

            }
        });
    }

    /**
     * The rendered view is added only in onRenderSuccess, after the container is cleared, so a new
     * render replaces the old view instead of stacking beside it. A render failure hides the
     * container.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view,  int type) {
            }

            @Override
            public void onAdShow(View view,  int type) {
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
        //dislike设置
        bindDislike(ad, false);
        // 4: download-type ad
        if (ad.getInteractionType() != 4) {

            // Ads of any other interaction type leave here without a download listener.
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

    /**
     * Called with customStyle false from bindAdListener, so the default-callback branch runs;
     * choosing a dislike option empties and hides the banner. The custom branch returns early when
     * the ad offers no filter words.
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

    /**
     * The last loaded banner ad, kept so that onDestroy can destroy it.
     */
    TTNativeExpressAd mBannerAd;
    /**
     * Destroys the banner ad, drops pending messages and nulls mHandler so later result-box
     * watcher callbacks skip posting. It then swaps in an empty layout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBannerAd != null) {

            mBannerAd.destroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        setContentView(R.layout.view_null);


    }


    public static String findUrlByStr(String content) {

        String regex = "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {

            return matcher.group();
        }
        return "";
    }

}
