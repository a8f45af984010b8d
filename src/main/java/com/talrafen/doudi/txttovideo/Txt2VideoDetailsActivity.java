/*
 * Shows one generated video record passed in through the launching Intent, plays it in a sized
 * video view, and lets the user save it to the gallery, delete it on the server, send feedback or
 * read its text. onCreate reads the record and preview image, then initView sizes the player from
 * the record's ratio string, wires every button to the shared click listener and starts playback.
 * Saving requires the agreement checkbox, then a permission prompt, then a worker-thread download
 * whose result reaches the main thread through mHandler. The loading field is shared: initLoad and
 * showLoad replace it, and playback, download and feedback callbacks dismiss whichever dialog it
 * holds.
 */
package com.talrafen.doudi.txttovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.WebActivity;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UiScreenUtils;
import com.talrafen.doudi.utils.dialogutil.DialogDeleteWarn;
import com.talrafen.doudi.utils.dialogutil.DialogFeed;
import com.talrafen.doudi.utils.dialogutil.DialogJubaoSuc;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogVideoTxtShow;
import com.talrafen.doudi.utils.download.FileUtils;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;
import com.talrafen.doudi.view.CustomerVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/***
 * 依据视频文案 生成视频 详情
 */

public class Txt2VideoDetailsActivity extends BaseActivity {
    private CustomerVideoView videoView;
    private Activity activity;
    String videoPath;
    String imgPath;
    /**
     * Record passed under "video_model"; it may be null, and every path that reads it checks for
     * null first.
     */
    VideoLog videoBean;
    ImageView ivPre;
    RelativeLayout preControlLay;
    private LinearLayout delLay, downLay;
    RelativeLayout outLay;
    ImageView ivGouxuan;
    DialogFeed feedDialog;
    /**
     * Shared loading dialog; each new initLoad or showLoad overwrites it, so a dismiss only closes
     * the dialog most recently shown.
     */
    DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt2_video_details);
        activity = this;
        // Read before initView, which uses it both for sizing and for starting playback.
        videoBean = (VideoLog) getIntent().getSerializableExtra("video_model");
        imgPath = getIntent().getStringExtra("img_url");
        ImmersionBar.with(this).init();
        initView();
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView feedTv = (TextView) findViewById(R.id.feed_tv);
        preControlLay = (RelativeLayout) findViewById(R.id.pre_img_lay);
        ivPre = (ImageView) findViewById(R.id.pre_img_iv);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        outLay = (RelativeLayout) findViewById(R.id.video_out_lay);
        downLay = (LinearLayout) findViewById(R.id.down_img_lay);
        delLay = (LinearLayout) findViewById(R.id.del_video_lay);
        videoView = (CustomerVideoView) findViewById(R.id.my_video_view);
        ivGouxuan = (ImageView) findViewById(R.id.iv_gouxuan_video);
        ImageView ivVideoTxt = (ImageView) findViewById(R.id.video_text_iv);
        TextView tvGongyue = (TextView) findViewById(R.id.video_gongyue_tv);

        backLay.setOnClickListener(click);
        feedTv.setOnClickListener(click);
        downLay.setOnClickListener(click);
        delLay.setOnClickListener(click);
        ivGouxuan.setOnClickListener(click);
        tvGongyue.setOnClickListener(click);
        ivVideoTxt.setOnClickListener(click);

        // The usable box is the screen minus 190dp of height and 12dp of width; every branch below
        // keeps the player inside it.
        int maxHeight =  UiScreenUtils.getScreenHeight(activity) - UiScreenUtils.dip2px(activity, 190);
        int maxWidth = UiScreenUtils.getScreenWidth(activity) - UiScreenUtils.dip2px(activity, 12);
        RelativeLayout.LayoutParams lp;
        if (videoBean != null){
            // For a square video the side is the smaller of the two limits, so it fits either
            // orientation.
            if ("1:1".equals(videoBean.getVideo_bili())){
                if (maxWidth > maxHeight){
                    lp = new RelativeLayout.LayoutParams(maxHeight,maxHeight);
                }else {
                    lp = new RelativeLayout.LayoutParams(maxWidth,maxWidth);
                }
            }else if ("3:4".equals(videoBean.getVideo_bili())){
                // Integer division happens before multiplying, so widths not divisible by 3 lose a
                // little height; e.g. maxWidth 1044 gives 348*4 = 1392, and if that fits the size
                // is 1044x1392.
                int wth = maxWidth/3*4;
                if (wth > maxHeight){
                    // Too tall for the box, so the height is pinned to maxHeight and the width
                    // derived from it at the same ratio.
                    lp = new RelativeLayout.LayoutParams(maxHeight/4*3,maxHeight);
                }else {
                    lp = new RelativeLayout.LayoutParams(maxWidth,wth);
                }
            }else if ("4:3".equals(videoBean.getVideo_bili())){
                // Height is three quarters of the width; e.g. 1044/4*3 = 783, giving 1044x783 when
                // it fits.
                int wth = maxWidth/4*3;
                if (wth > maxHeight){
                    lp = new RelativeLayout.LayoutParams(maxHeight/3*4,maxHeight);
                }else {
                    lp = new RelativeLayout.LayoutParams(maxWidth,wth);
                }
            }else if ("16:9".equals(videoBean.getVideo_bili())){
                // e.g. 1044/16 = 65, times 9 gives 585, so a 16:9 video fitting the box is
                // 1044x585.
                int wth = maxWidth/16*9;
                if (wth > maxHeight){
                    lp = new RelativeLayout.LayoutParams(maxHeight/9*16,maxHeight);
                }else {
                    lp = new RelativeLayout.LayoutParams(maxWidth,wth);
                }
            }else if ("9:16".equals(videoBean.getVideo_bili())){
                // e.g. maxWidth 1044 and maxHeight 1770: 1044/9*16 = 1856 exceeds 1770, so the
                // next branch gives width 1770/16*9 = 110*9 = 990 and height 1770.
                int wth = maxWidth/9*16;
                if (wth > maxHeight){
                    lp = new RelativeLayout.LayoutParams(maxHeight/16*9,maxHeight);
                }else {
                    lp = new RelativeLayout.LayoutParams(maxWidth,wth);
                }
            }else {  //默认9:16
                int wth = maxWidth/9*16;
                if (wth > maxHeight){
                    lp = new RelativeLayout.LayoutParams(maxHeight/16*9,maxHeight);
                }else {
                    lp = new RelativeLayout.LayoutParams(maxWidth,wth);
                }
            }
        }else {
            // With no record at all the player is still sized as portrait 9:16.
            int wth = maxWidth/9*16;
            if (wth > maxHeight){
                lp = new RelativeLayout.LayoutParams(maxHeight/16*9,maxHeight);
            }else {
                lp = new RelativeLayout.LayoutParams(maxWidth,wth);
            }
        }
        videoView.setLayoutParams(lp);
        // The preview image shows over the player until onPrepared hides its overlay.
        ImageUtil.loadImgNoCorner(activity,imgPath,ivPre);
        if (videoBean != null){
            titleTv.setText(videoBean.getCreate_time());
            videoPath = videoBean.getPy_path();
            // Playback only starts when a record exists; otherwise the preview stays visible.
            initVideo(videoPath);
        }
    }
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back_lay:
                    // Returns result 102 to the caller, the same code the system back key uses;
                    // deletion returns 101 instead.
                    Intent intent = new Intent(activity,Txt2VideoLogActivity.class);
                    setResult(102,intent);
                    finish();
                    break;
                case R.id.down_img_lay:  //下载到相册
                    // Saving is only allowed after the agreement checkbox has been ticked through
                    // setImage.
                    if (isGouXuan){
                        requestPermission();
                    }else {
                        ToastHelper.showCenterToast("请先阅读并同意《AI视频使用公约》");
                    }
                    break;
                case R.id.del_video_lay:
                    DialogDeleteWarn deleteWarn = new DialogDeleteWarn(activity);
                    deleteWarn.showInfo();
                    deleteWarn.setOnClick(new DialogDeleteWarn.OnClick() {
                        @Override
                        public void toDelete() {
                            // The delete request only goes out after confirmation and only when a
                            // record exists.
                            if (videoBean != null) {
                                delVideoLog(videoBean.getUuid());
                            }
                        }
                    });
                    break;
                case R.id.feed_tv:
                    showFeedDialog();
                    break;
                case R.id.iv_gouxuan_video:
                    setImage();
                    break;
                case R.id.video_gongyue_tv:
                    Intent itGong = new Intent(activity, WebActivity.class);
                    itGong.putExtra("type","10");
                    startActivity(itGong);
                    break;
                case R.id.video_text_iv:
                    // The dialog is created in every case but only shown when there is a record to
                    // read text from.
                    DialogVideoTxtShow dialog = new DialogVideoTxtShow(activity);
                    if (videoBean != null) {
                        dialog.showVideoTxtShow(videoBean.getPy_text());
                    }
                    break;
            }
        }
    };

    /**
     * Agreement checkbox state; starts unticked, so saving is blocked until the user taps it once.
     */
    private boolean isGouXuan = false;
    private void setImage(){
        // Each tap flips the state and swaps the icon to match.
        isGouXuan = !isGouXuan;
        if (isGouXuan){
            ivGouxuan.setImageResource(R.mipmap.ic_choose_blue);
        }else {
            ivGouxuan.setImageResource(R.mipmap.ic_choose_grey);
        }
    }

    private void showFeedDialog(){
        // Kept in a field so a successful submission in feedInfo can close it.
        feedDialog = new DialogFeed(activity);
        feedDialog.showWarn();
        feedDialog.setOnClick(new DialogFeed.OnClick() {
            @Override
            public void onClick(String content) {
                feedInfo(content);
            }
        });
    }
    private void showFeedSuc(){
        DialogJubaoSuc sucDialog = new DialogJubaoSuc(activity);
        sucDialog.showWarn();
        // The success dialog closes itself from its own close callback.
        sucDialog.setOnClick(new DialogJubaoSuc.OnClick() {
            @Override
            public void onClose() {
                sucDialog.dismiss();
            }
        });
    }

    private void showLoad(){
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /**
     * 提交反馈请求
     */
    private void feedInfo(String feed_info) {
        // Uses the shared loading field, so any reply or error dismisses this dialog.
        showLoad();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        // The base URL is set on the singleton before the service is fetched, so this request and
        // later ones use it.
        RetrofitManagers.getInstance().setHEADER_URL("https://api.service.example/app/");
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        rxManager.addObserver(retrofitManagers.doRequest(
                retrofitManagers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
                    @Override
                    public void onStatus(ErrorBean data) {
                        if (loading != null){
                            loading.dismiss();
                        }
                        // A null status only dismisses the loader; nothing else happens.
                        if (data != null) {
                            // On status "1002" the feedback dialog stays open and the server
                            // message is shown if it is non-empty.
                            if ("1002".equals(data.getStatus())) {
                                if (!TextUtils.isEmpty(data.getMessage())){
                                    ToastHelper.showCenterToast(data.getMessage());
                                }
                            } else {
                                // Any other status closes the feedback dialog and shows the
                                // success dialog.
                                if (feedDialog != null){
                                    feedDialog.dismiss();
                                }
                                showFeedSuc();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // On error only the loader is closed; the feedback dialog stays open so
                        // the user can try again.
                        super.onError(ex);
                        if (loading != null){
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(VipBean result) {

                    }

                }));
    }

    private void delVideoLog(String uuid) {
        // A local dialog that shadows the shared field, so this request cannot dismiss another
        // operation's loader or be dismissed by one.
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id_records", uuid);
        map.put("device_qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://api.service.example/app/");
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        rxManager.addObserver(retrofitManagers.doRequest(
                retrofitManagers.getRequestService().delete_txt2video_log(map), new RxObserverListener<String>() {
                    @Override
                    public void onStatus(ErrorBean status) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // Only status "1001" counts as deleted: it returns result 101 and closes
                        // the screen; other statuses just show the server message.
                        if ("1001".equals(status.getStatus())) {
                            ToastHelper.showCenterToast("删除成功");
                            Intent intent = new Intent(activity, Txt2VideoLogActivity.class);
                            setResult(101,intent);
                            finish();
                        } else {
                            ToastHelper.showCenterToast(status.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                    }

                }));
    }

    private void requestPermission() {
        PermissionAsk ask = new PermissionAsk(activity);
        // Downloading only starts from the permission helper's callback, after showMethod has run
        // the prompt.
        ask.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                downVideo();
            }
        });
        ask.showMethod();
    }

    /**
     * Destination of the latest download; set at the start of downFile so the error path can
     * delete the same file.
     */
    String sdVideoPath = "";

    private void downVideo(){
        if (videoBean == null) {
            return;
        }
        // The loader goes into the shared field so downFile can dismiss it when the copy ends.
        initLoad();
        // The network and file work runs off the main thread; results come back through mHandler.
        new Thread() {
            @Override
            public void run() {
                downFile(videoPath, videoBean.getUuid());
            }
        }.start();
    }
    /**
     * Files are saved under DCIM on the external storage root, in the dd subfolder.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/";
    public void downFile(String url, String name) {
        // File named after the record id, e.g. id abc becomes .../DCIM/dd/abc.mp4, so saving the
        // same record again writes to the same file.
        sdVideoPath = PATH_FINAL_FILE + "dd/"+ name + ".mp4";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url1 = new URL(url);
            is = url1.openConnection().getInputStream();
            File file3 = new File(sdVideoPath);
            File fileParent = file3.getParentFile();
            // Creates the dd folder on the first save; opening the output stream would fail
            // without it.
            if (fileParent != null && !fileParent.exists()) {
                fileParent.mkdirs();
            }
            //创建文件
            fos = new FileOutputStream(file3);
            byte[] buf = new byte[1024];
            int len = 0;//记录读取的长度
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            if (loading != null) {
                loading.dismiss();
            }

            //通知系统相册刷新
            scanFile(activity,sdVideoPath);
            // Message 1 shows the saved toast on the main thread, since toasts cannot be shown
            // from this worker thread.
            mHandler.sendEmptyMessage(1);

            is.close();
            fos.close();

        } catch (IOException e) {
            if (loading != null) {
                loading.dismiss();
            }
            e.printStackTrace();
            FileUtils.closeQuietly(fos);
            // A failed copy leaves a partial file, so it is deleted before message 2 reports the
            // failure.
            new File(sdVideoPath).delete();
            mHandler.sendEmptyMessage(2);
        } finally {
            // Runs on both paths, so the streams are closed even when an exception skipped the
            // earlier close calls.
            FileUtils.closeQuietly(is, fos);
        }
    }

    private void scanFile(Activity context, String imgPath) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(imgPath));
        scannerIntent.setData(uri);
        context.sendBroadcast(scannerIntent);
    }
    /**
     * Created in a field initializer on the main thread, so the no-argument constructor binds it
     * to the main looper and its messages run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 means the download finished and what 2 means it failed; other values are
            // ignored.
            if (1 == msg.what){
                ToastHelper.showCenterToast("视频已保存到相册");
            } else if (2 == msg.what){
                ToastHelper.showCenterToast("视频保存失败");
            }
        }
    };

    private Bitmap createTextWatermark(String text,int textSize,int textColor, int width, int height) {
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // 计算文字绘制的起始位置
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x centers the text horizontally and y is the baseline that centers it vertically; e.g. a
        // 200x100 bitmap with 80x20 text bounds gives x = 60, y = 60.
        int x = (width - bounds.width()) / 2;
        int y = (height + bounds.height()) / 2;

        // ARGB_8888 keeps an alpha channel, so after filling with transparent only the text is
        // visible.
        Bitmap watermarkImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermarkImage);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawText(text, x, y, paint);
        return watermarkImage;
    }

    public void addWatermarkToVideo(String inputVideoPath, String watermarkText, String outputVideoPath) {
    }
    private void initLoad(){
        loading = new DialogLoading(activity);
        loading.showLoading();
    }
    private void initVideo(String path){
        // The loader stays up until onPrepared or onError dismisses it.
        initLoad();
        videoView.setVideoURI(Uri.parse(path));
        //创建MediaController对象
        MediaController mediaController = new MediaController(this);
        //让VideoView与MediaController建立关联
        mediaController.setVisibility(View.VISIBLE);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // start is called before the prepared listener is set; onPrepared starts the player again
        // once it is ready.
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hiding the overlay shows the video in place of the preview image.
                preControlLay.setVisibility(View.GONE);
                if (loading != null) {
                    loading.dismiss();
                }
                mp.start();
                //是否循环播放
                mp.setLooping(false);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Returning false leaves the error to VideoView's own default handling after the
                // loader is closed.
                return false;
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Same result code as the back button in the layout, so the caller treats both exits
        // alike.
        Intent intent = new Intent(activity,Txt2VideoLogActivity.class);
        setResult(102,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(videoView!=null){
            // Clearing the listeners stops late player callbacks from touching this activity's
            // views after it is destroyed.
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
            // Playback is only stopped when the view reports it can pause, and the view reference
            // is then dropped.
            if(videoView.canPause()){
                videoView.stopPlayback();
            }
            videoView = null;
        }
    }
}
