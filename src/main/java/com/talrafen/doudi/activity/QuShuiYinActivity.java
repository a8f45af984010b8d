/*
 * Takes a pasted share text, sends it with the cached user id to a parse endpoint, and shows the
 * returned media either as one playable video or as a grid of selectable images, which the user
 * can then save to shared storage. Input goes from the text field through initPermission and
 * parseVideo to parseVideoLink, which fills videoAllBeans and posts a what code to mHandler, and
 * the handler switches the layouts. Downloads run on plain threads and report back to the same
 * handler with codes 0, 3 and 7, while the text watcher posts 5 and 6 to recolour the extract
 * buttons. etUrl holds the last link sent and videoAllBeans the last result; clicks read both
 * later, so the play, copy and save actions expect a successful parse to have come first. A banner
 * ad loads only when SharePManager.getShowYinsi returns 1.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.VideoImgAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.bean.ParseVideoAll;
import com.talrafen.doudi.bean.ParseVideoBean;
import com.talrafen.doudi.utils.adutil.DislikeDialog;
import com.talrafen.doudi.utils.adutil.TTAdManagerHolder;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogWarnSuc;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;
import com.talrafen.doudi.view.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the click listener for every clickable view in initView, so onClick
 * dispatches on the view id.
 */
public class QuShuiYinActivity extends BaseActivity implements View.OnClickListener {
    TextView tvQuShui,tvTopQu,copyLinkTv,bottomSelectTv;
    ImageView ivWarn;
    private ImageView showIv,playIv;
    DialogLoading loading;
    private Activity activity;
    private VideoView videoView;
    MyGridView imgGrid;
    private String etUrl;
    private LinearLayout tiQuLay,playLay,imageLay,imgBtnLay;
    private EditText videoUrlEt;
    FrameLayout bannerLay;//广告容器
    //穿山甲广告
    TTAdNative mTTAdNative;
    TTNativeExpressAd mBannerAd;
    VideoImgAdapter imgAdapter;
    /**
     * Replaced by the media list of each successful parse. Index 0 is the entry the video actions
     * use, and the grid adapter is built over this same list, so select flags set on its beans
     * show in the grid.
     */
    List<ParseVideoBean> videoAllBeans;
    /**
     * Rebuilt from scratch on every grid tap in descending index order, so its index 0 is the
     * highest selected position. It stays null until the first tap, which is why the save-selected
     * button starts disabled.
     */
    List<ParseVideoBean> videoSelectBeans;
    /**
     * Video target folder under the public camera directory. It ends in a slash so a file name can
     * be appended directly, and downVideo creates it on demand.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/" + Environment.DIRECTORY_DCIM + "/ddfiles/";
    /**
     * Image target folder under the public pictures directory, also ending in a slash; downFile
     * creates it on demand.
     */
    private String PATH_IMG_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/" + Environment.DIRECTORY_PICTURES + "/ddimg/";
    /**
     * Path of the last video written by downVideo. It is set before the download starts so that
     * message 3 can pass this exact file to scanFile.
     */
    private String mFilePath = "";

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity, which
     * is the main thread. Worker threads and the network callback post bare what codes here, so
     * every view change happens on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Video result: pause any playback left from an earlier result, hide the image grid
            // and its buttons, and show the poster of the first bean with a play icon over it.
            if(1 == msg.what){
                if(loading != null){
                    loading.dismiss();
                }
                if(videoView != null){
                    if(videoView.isPlaying()){
                        videoView.pause();
                    }
                }
                tvTopQu.setBackgroundResource(R.drawable.lay_grayc9_solid);
                ivWarn.setVisibility(View.GONE);
                tiQuLay.setVisibility(View.GONE);
                tvTopQu.setVisibility(View.VISIBLE);
                playLay.setVisibility(View.VISIBLE);
                showIv.setVisibility(View.VISIBLE);
                playIv.setVisibility(View.VISIBLE);
                imageLay.setVisibility(View.GONE);
                imgBtnLay.setVisibility(View.GONE);
                ImageUtil.loadVoiceImg(activity,videoAllBeans.get(0).getPreview_url(),showIv);
            }else if(2 == msg.what){
                if(loading != null){
                    loading.dismiss();
                }
                tvTopQu.setBackgroundResource(R.drawable.lay_grayc9_solid);
                ivWarn.setVisibility(View.GONE);
                tiQuLay.setVisibility(View.GONE);
                playLay.setVisibility(View.GONE);
                tvTopQu.setVisibility(View.VISIBLE);
                imageLay.setVisibility(View.VISIBLE);
                imgBtnLay.setVisibility(View.VISIBLE);
                initData();
            }else if(msg.what == 0){
                if(loading != null){
                    loading.dismiss();
                }
            }else if(3 == msg.what){
                if(loading != null){
                    loading.dismiss();
                }
                DialogWarnSuc warnSuc = new DialogWarnSuc(activity);
                warnSuc.showWarn("视频已保存到您的相册");
                warnSuc.setOnClick(new DialogWarnSuc.OnClick() {
                    @Override
                    public void onClick() {
                        warnSuc.dismiss();
                    }
                });
                // The media scanner is run on the saved video only on success, so the gallery
                // lists it; image saves scan inside downFile instead.
                scanFile(activity,mFilePath);
            }else if(5 == msg.what){
                tvTopQu.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                tvQuShui.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
            }else if(6 == msg.what){
                tvTopQu.setBackgroundResource(R.drawable.lay_grayc9_solid);
                tvQuShui.setBackgroundResource(R.drawable.lay_grayc9_solid);
            }else if(7 == msg.what){
                if(loading != null){
                    loading.dismiss();
                }
                DialogWarnSuc warnSuc = new DialogWarnSuc(activity);
                warnSuc.showWarn("图片已保存到您的相册");
                warnSuc.setOnClick(new DialogWarnSuc.OnClick() {
                    @Override
                    public void onClick() {
                        warnSuc.dismiss();
                    }
                });
            }
        }
    };

    /**
     * initView has to run before controlContent because the watcher attaches to videoUrlEt, which
     * initView finds. The ad native is created only on the same branch that loads the banner, so
     * mTTAdNative stays null otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qushuiyin);
        this.activity = this;
        ImmersionBar.with(this).init();
        initView();
        controlContent();
        if(SharePManager.getShowYinsi() == 1){
            mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
            loadExpressAd();
        }
    }

    private void initView(){
        RelativeLayout backLay = findViewById(R.id.back_lay);
        ivWarn = findViewById(R.id.warn_title_iv);
        tiQuLay = findViewById(R.id.no_tiqu_lay);
        TextView saveFileTv = findViewById(R.id.save_file_shuiyin);
        TextView cleanTv = findViewById(R.id.clean_tv);
        TextView zhantieTv = findViewById(R.id.zhantie_view);
        videoUrlEt = findViewById(R.id.video_url_et);
        tvQuShui = findViewById(R.id.qushuiyin_tv);
        bannerLay = findViewById(R.id.banner_shuiyin_container);
        showIv = findViewById(R.id.full_video_iv);
        playIv = findViewById(R.id.play_image_iv);
        playLay = findViewById(R.id.video_play_lay);
        tvTopQu = findViewById(R.id.qushuiyintop_tv);
        videoView = findViewById(R.id.video_play_shuiview);
        copyLinkTv = findViewById(R.id.copy_link_shuiyin);
        imageLay = findViewById(R.id.image_pick_lay);
        imgBtnLay = findViewById(R.id.save_imgbtn_lay);
        TextView saveAllTv = findViewById(R.id.save_allimg_tv);
        imgGrid = findViewById(R.id.all_img_gridview);
        TextView allImgTv = findViewById(R.id.all_img_save);
        bottomSelectTv = findViewById(R.id.save_img_shuiyin);
        // Scrolling movement lets a long pasted share text scroll inside the field instead of
        // growing it.
        videoUrlEt.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvQuShui.setOnClickListener(this);
        showIv.setOnClickListener(this);
        backLay.setOnClickListener(this);
        playIv.setOnClickListener(this);
        saveFileTv.setOnClickListener(this);
        tvTopQu.setOnClickListener(this);
        cleanTv.setOnClickListener(this);
        zhantieTv.setOnClickListener(this);
        copyLinkTv.setOnClickListener(this);
        bottomSelectTv.setOnClickListener(this);
        // Stays disabled until a grid tap leaves at least one image selected.
        bottomSelectTv.setEnabled(false);
        saveAllTv.setOnClickListener(this);
        allImgTv.setOnClickListener(this);
    }

    /**
     * Runs on each image result and binds a new adapter over the current videoAllBeans, so the
     * grid always reflects the latest parse.
     */
    private void initData(){
        imgAdapter = new VideoImgAdapter(activity,videoAllBeans);
        imgGrid.setAdapter(imgAdapter);
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the flag on the shared bean, and then the whole selection is
                // recomputed. For example, selecting positions 1 and 3 of five gives
                // videoSelectBeans [3, 1] and the label 保存(已选2张).
                if(videoAllBeans.get(position).isSelect()){
                    videoAllBeans.get(position).setSelect(false);
                }else{
                    videoAllBeans.get(position).setSelect(true);
                }
                imgAdapter.setSelect(999);
                videoSelectBeans = new ArrayList<>();
                for(int i = videoAllBeans.size() - 1;i>= 0;i--){
                    if(videoAllBeans.get(i).isSelect()){
                        videoSelectBeans.add(videoAllBeans.get(i));
                    }
                }
                if(videoSelectBeans.size() > 0){
                    bottomSelectTv.setEnabled(true);
                    bottomSelectTv.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                    bottomSelectTv.setText("保存(已选"+videoSelectBeans.size()+"张)");
                }else{
                    bottomSelectTv.setEnabled(false);
                    bottomSelectTv.setBackgroundResource(R.drawable.lay_grayc9_solid);
                    bottomSelectTv.setText("保存(已选0张)");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_lay:
                finish();
                break;
            // The main extract button only checks that the field is not empty. Parsing starts
            // later, from the permission callback.
            case R.id.qushuiyin_tv:
                etUrl = videoUrlEt.getText().toString();

                if(TextUtils.isEmpty(etUrl)){
                    ToastHelper.showCenterToast("请先复制视频链接");
                    return;
                }
                initPermission();
                break;
            case R.id.full_video_iv:
                initVideo();
                break;
            case R.id.play_image_iv:
                initVideo();
                break;
            // Runs the video download on a new thread because downVideo does blocking network and
            // file IO. Message 3 or 0 closes the loading dialog.
            case R.id.save_file_shuiyin:
                showLoad();
                new Thread(){
                    @Override
                    public void run() {
                        downVideo(videoAllBeans.get(0).getResource_url(),"");
                    }
                }.start();
                break;
            // Re-extracts only when the field differs from etUrl, the text last sent. Messages 1
            // and 2 make this button visible after a parse of etUrl.
            case R.id.qushuiyintop_tv:
                String etTopUrl = videoUrlEt.getText().toString();
                if(!TextUtils.isEmpty(etTopUrl)){
                    if(etUrl.equals(etTopUrl)){
                        ToastHelper.showCenterToast("已提取完成");
                    }else{
                        etUrl = etTopUrl;
                        initPermission();
                    }
                }
                break;
            case R.id.clean_tv:
                videoUrlEt.setText("");
                break;
            // Fills the field from the clipboard. getClipboardMsg returns an empty string rather
            // than null, so a single isEmpty check covers every missing case.
            case R.id.zhantie_view:
                String msg = getClipboardMsg();
                if(!TextUtils.isEmpty(msg)){
                    videoUrlEt.setText(msg);
                }else{
                    ToastHelper.showCenterToast("请先复制内容");
                }
                break;
            case R.id.copy_link_shuiyin:
                ToastHelper.showCenterToast("已复制无水印视频链接");
                StringUtil.copyStr(activity,videoAllBeans.get(0).getResource_url());
                break;
            // Saves the chosen images one at a time on a single background thread, from the last
            // selected index down to 0. Each name carries DateUtils.currentTime() and the index,
            // so index 2 gives 图片_<time>_2.jpg.
            case R.id.save_img_shuiyin:
                showLoad();
                new Thread(){
                    @Override
                    public void run() {
                        for(int i = videoSelectBeans.size() - 1;i>= 0;i--){
                            downFile(videoSelectBeans,"图片"+"_"+DateUtils.currentTime()+"_"+i+".jpg",i);
                        }
                    }
                }.start();
                break;
            // Both save-all buttons first mark every bean selected so the grid shows them checked.
            // They then download the full list in the same descending order as the selected save.
            case R.id.save_allimg_tv:
            case R.id.all_img_save:
                for(int i = videoAllBeans.size() - 1;i>= 0;i--){
                    videoAllBeans.get(i).setSelect(true);
                }
                imgAdapter.notifyDataSetChanged();
                showLoad();
                new Thread(){
                    @Override
                    public void run() {
                        for(int i = videoAllBeans.size() - 1;i>= 0;i--){
                            downFile(videoAllBeans,"图片"+"_"+DateUtils.currentTime()+"_"+i+".jpg",i);
                        }
                    }
                }.start();
                break;
        }
    }

    /**
     * Returns the text between the first '/video/' and the last slash, starting 7 past the marker
     * because the marker is seven characters long. For example, a/video/123/ yields 123.
     */
    public static String getItemId(String input){
        int start = input.indexOf("/video/") + 7;
        int end = input.lastIndexOf("/");
        return input.substring(start,end);
    }

    /**
     * Blocking download of vurl into PATH_FINAL_FILE. The file is named from videoTitle, or from a
     * fixed prefix plus DateUtils.currentTime() when the title is empty. A title over 20
     * characters is cut to 16 plus '...', so a 25-character title becomes 19. The method posts 3
     * on success and 0 on an empty url or IOException.
     */
    public void downVideo(String vurl,String videoTitle) {
        if(TextUtils.isEmpty(videoTitle)){
            videoTitle = "无水印视频_"+DateUtils.currentTime();
        }else{
            if(videoTitle.length() > 20){
                videoTitle = videoTitle.substring(0,16)+"...";
            }
        }
        // Set before the url check, so message 3 scans exactly the file written below.
        mFilePath = PATH_FINAL_FILE +videoTitle+ ".mp4";
        if (TextUtils.isEmpty(vurl)) {
            mHandler.sendEmptyMessage(0);
            ToastHelper.showCenterToast("视频链接错误");
            return;
        }
        try{
            URL url = new URL(vurl);
            //打开连接
            URLConnection urlConnection = url.openConnection();
            //得到流
            InputStream inputStream = urlConnection.getInputStream();
            File file = new File(mFilePath);
            //判断文件目录是否存在
            File parentFile = file.getParentFile();
            // mkdirs creates every missing folder in the chain. Its result is not checked, so a
            // failure shows up as an IOException when the output stream opens.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            //存放数据的数组
            byte[] bytes = new byte[1024];
            int len;//读取的长度
            //读取流中的数据
            while ((len = inputStream.read(bytes)) != -1){
                fileOutputStream.write(bytes,0,len);
            }
            inputStream.close();
            fileOutputStream.close();
            mHandler.sendEmptyMessage(3);

        } catch (IOException e) {
            LogUtil.log("异常"+e.getMessage());
            mHandler.sendEmptyMessage(0);
            ToastHelper.showCenterToast("下载失败");
        }
    }

    /**
     * Blocking download of the bean at index pisiton in downBeans into PATH_IMG_FILE under the
     * given name, followed by a media scan of the written file. A failure at index 0 posts 0 to
     * close the loading dialog; failures at other indexes only show a toast.
     */
    public void downFile(List<ParseVideoBean> downBeans,String videoTitle,int pisiton) {
        // This local hides the field of the same name, so image saves leave the path that message
        // 3 scans untouched.
        String mFilePath = PATH_IMG_FILE + videoTitle;
        try{
            URL url = new URL(downBeans.get(pisiton).getResource_url());
            //打开连接
            URLConnection urlConnection = url.openConnection();
            //得到流
            InputStream inputStream = urlConnection.getInputStream();
            File file = new File(mFilePath);
            //判断文件目录是否存在
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            //存放数据的数组
            byte[] bytes = new byte[1024];
            int len;//读取的长度
            //读取流中的数据
            while ((len = inputStream.read(bytes)) != -1){
                fileOutputStream.write(bytes,0,len);
            }
            scanFile(activity,mFilePath);
            // Message 7 goes out for the bean at index 0, which the callers' descending loops reach
            // last, so it follows every other download.
            if(pisiton == 0){
                mHandler.sendEmptyMessage(7);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            ToastHelper.showCenterToast("下载失败");
            if(pisiton == 0){
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    public static String findUrlByStr(String longUrl){
        String regEx = newsContent;
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(longUrl);
        if (m.find()) {
            return m.group();
        }
        return "";
    }
    /**
     * The body class allows the usual URL characters. The final class excludes ?, !, :, comma,
     * period and semicolon, so trailing punctuation is dropped.
     */
    private static final String newsContent =
            "https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

    /**
     * Parsing starts only from the permission dialog's callback, so without a grant no folders are
     * made and no request is sent. toControl creates both folders before it calls parseVideo.
     */
    private void initPermission(){
        PermissionAsk pAsk =new PermissionAsk(activity);
        pAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                createImages();
                createMovies();
                parseVideo();
            }
        });
        pAsk.showMethod();
    }

    /**
     * Creates the Images folder on external storage when it is missing and does nothing when it
     * exists. The file name in the path serves only to derive the folder.
     */
    private void createImages(){
        String filePath = Environment.getExternalStorageDirectory()+"/Images/peiyin.png";
        File file = new File(filePath);
         //判断文件目录是否存在
        File parentFile = file.getParentFile();
        if (parentFile == null || parentFile.exists()) {
            return ;
        }
        File videoPath = new File(filePath).getParentFile();
         //如果存放图片的文件夹不存在就创建一个
        if(videoPath != null && !videoPath.exists()){
            videoPath.mkdirs();
        }
    }

    /**
     * Same as createImages, for the Movies folder.
     */
    private void createMovies(){
        String videoUrl = Environment.getExternalStorageDirectory()+"/Movies/peiyin.mp4";
        File file = new File(videoUrl);
        //判断文件目录是否存在
        File parentFile = file.getParentFile();
        if (parentFile == null || parentFile.exists()) {
            return ;
        }
        File videoPath = new File(videoUrl).getParentFile();
        //如果存放视频的文件夹不存在就创建一个
        if(videoPath != null && !videoPath.exists()){
            videoPath.mkdirs();
        }
    }

    /**
     * Each call builds a new dialog and overwrites loading, so the dismiss paths reach only the
     * most recent one.
     */
    private void showLoad(){
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /*解析视频*/
    private void parseVideo() {
        // Checks before the network call. With no cached user id it opens LoginActivity.
        // Otherwise, BaseTools.isHuaWei or a cached vip flag of 1 lets the request go ahead behind
        // a loading dialog, and any other case opens VipActivity.
        String cachedUserid = SharePManager.getCachedUserid();
        if(TextUtils.isEmpty(cachedUserid)){
            toIntent(LoginActivity.class);
        }else{
            //华为设备直接解析
            if(BaseTools.isHuaWei(activity)){
                showLoad();
                parseVideoLink();
            }else{
                //判断是否是会员
                if(SharePManager.getCachedVip() == 1){//已经是会员了
                    showLoad();
                    parseVideoLink();
                }else{//不是会员，去开通会员
                    toIntent(VipActivity.class);
                }
            }
        }
    }

    /**
     * Sends the user id, the link in etUrl, a fixed come_from of "0" and two string resources to
     * pickVideo. setHEADER_URL is called on the object getInstance returns before the request is
     * built.
     */
    private void parseVideoLink(){
        Map<String,String> parMap = new HashMap<>();
        parMap.put("id_user", SharePManager.getCachedUserid());
        parMap.put("url", etUrl);
        parMap.put("come_from", "0");
        parMap.put("qudao", getString(R.string.youmeng_channel));
        parMap.put("versions",getString(R.string.update_version));
        LogUtil.log(parMap.toString());
        RxManager manager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin/");
        manager.addObserver(instance
                .doRequest(instance.getRequestService().pickVideo(parMap), new RxObserverListener<ParseVideoAll>() {
                    @Override
                    public void onSuccess(ParseVideoAll parseVideoAll) {
                        if(parseVideoAll != null){
                            if(parseVideoAll.getMedias() != null && !parseVideoAll.getMedias().isEmpty()) {
                                videoAllBeans = new ArrayList<>();
                                videoAllBeans= parseVideoAll.getMedias();
                                // The first media's type picks the layout: 'video' posts 1 and any
                                // other type posts 2. A mixed list is therefore shown as a video
                                // only when its first entry is a video.
                                if(videoAllBeans.size() >= 1 && "video".equals(videoAllBeans.get(0).getMedia_type())){
                                    mHandler.sendEmptyMessage(1);
                                }else{
                                    mHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if(loading != null){
                            loading.dismiss();
                        }
                        if("1006".equals(errorBean.getStatus())){
                            ToastHelper.showCenterToast(errorBean.getMessage());
                            toIntent(VipActivity.class);
                        }else if("1002".equals(errorBean.getStatus())){
                            ToastHelper.showCenterToast(errorBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(loading != null){
                            loading.dismiss();
                        }
                    }
                }));
    }

    /**
     * The parameter name hides the activity field, so this.activity supplies the context.
     */
    private void toIntent(Class activity){
        Intent intent = new Intent(this.activity,activity);
        startActivity(intent);
    }

    /**
     * 通知媒体库扫描文件
     *
     * @param context 上下文
     * @param filePath 文件绝对路径
     */
    private void scanFile(Activity context, String filePath) {
        // Broadcasting the file uri asks the media scanner to index the file, so galleries can
        // list it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Plays the first bean's resource url in the VideoView and starts playback once it is
     * prepared. The poster and play icon are hidden first so the video surface shows.
     */
    private void initVideo() {
        showIv.setVisibility(View.GONE);
        playIv.setVisibility(View.GONE);
        Uri uri = Uri.parse(videoAllBeans.get(0).getResource_url());
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ToastHelper.showCenterToast("播放完成");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // On a playback error, play() toggles the playing state. Returning false leaves
                // the error unhandled, so the framework's default error path still runs.
                play();//出错时切换播放状态
                ToastHelper.showCenterToast("播放出错");
                return false;
            }
        });
    }
    //暂停,再次点击播放
    protected void play() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }
    //停止播放
    protected void stop() {
        // Guarded on null and isPlaying, so it does nothing before any video is set or after
        // playback has ended.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView();
    }

    /**
     * Reads the text of the clipboard's first item through the application context. It returns an
     * empty string when the manager, clip, item or text is missing.
     */
    public String getClipboardMsg() {
        ClipboardManager cm = (ClipboardManager) MyApp.getMyApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return "";
        ClipData clipData = cm.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return "";
        }
        ClipData.Item shareItem = clipData.getItemAt(0);
        if (shareItem == null) return "";
        CharSequence text = shareItem.getText();
        if (text == null) return "";
        return text.toString();
    }

    private void controlContent(){
        videoUrlEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than 5 characters that contains either platform keyword turns the
                // buttons orange, unless the link found in it equals etUrl. Text of 5 characters
                // or fewer greys them, and longer text without a keyword leaves the colour as it
                // was.
                String msg = videoUrlEt.getText().toString();
                if(msg != null && msg.length() > 5){
                    if(msg.contains("douyin") || msg.contains("kuaishou")){
                        if(TextUtils.isEmpty(etUrl)){
                            mHandler.sendEmptyMessage(5);
                        }else{
                            String xyUrl = findUrlByStr(msg);
                            if(etUrl.equals(xyUrl)){
                                mHandler.sendEmptyMessage(6);
                            }else{
                                mHandler.sendEmptyMessage(5);
                            }
                        }
                    }
                }else{
                    mHandler.sendEmptyMessage(6);
                }
            }
        });
    }
    /**
     * 加载Banner广告
     */
    private void loadExpressAd() {
        // Clears old banner views, then requests banner ads of 300x150 dp from the ad SDK. Only
        // the first ad returned is rendered, and it appears only when bindAdListener receives
        // onRenderSuccess.
        bannerLay.removeAllViews();
        //广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(activity.getString(R.string.csj_shuiyinbanner_id)) //广告位id
                .setAdCount(2) //请求广告数量
                .setExpressViewAcceptedSize(300,150)//期望模板广告view的size,单位dp
                .build();
        //异步请求Banner广告
        mTTAdNative.loadBannerExpressAd(adSlot,new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                bannerLay.removeAllViews();
                LogUtil.log("load fail:" + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                mBannerAd = list.get(0);
                // 30 * 1000 gives 30000 milliseconds between slides.
                mBannerAd.setSlideIntervalTime(30 * 1000);
                mBannerAd.render();
                bindAdListener(mBannerAd);
            }
        });
    }

    /**
     * The banner container becomes visible only on render success, when the rendered view replaces
     * any earlier one; a render failure hides it.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {

            }

            @Override
            public void onAdShow(View view, int i) {

            }

            @Override
            public void onRenderFail(View view, String msg, int i1) {
                bannerLay.setVisibility(View.GONE);
                LogUtil.log("render fail:" + (msg));
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                bannerLay.setVisibility(View.VISIBLE);
                //返回view的宽高 单位 dp
                bannerLay.removeAllViews();
                bannerLay.addView(view);
            }
        });
        // false selects the SDK's default dislike dialog rather than DislikeDialog.
        bindDislike(ad, false);
        //只有下载类广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadPaused(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {

            }

            @Override
            public void onDownloadFinished(long l, String s, String s1) {

            }

            @Override
            public void onInstalled(String s, String s1) {

            }
        });
    }

    /**
     * With customStyle true it uses DislikeDialog and returns early when the ad offers no filter
     * words. Otherwise the SDK's own dialog is used. Both paths hide and empty the banner
     * container once a reason is chosen.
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
                    //用户选择不喜欢原因后，移除广告展示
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
            public void onSelected(int i, String s, boolean b) {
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
        // videoView still holds the view found in initView, so stop() acts on it even after the
        // content is swapped to the empty layout.
        super.onDestroy();
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        // 将视频画面置为空的背景
        setContentView(R.layout.view_null);
        // 停止视频播放
        stop();
    }
}
