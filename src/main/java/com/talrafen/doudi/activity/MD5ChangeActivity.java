/*
 * Lets a logged-in user pick a video, previews a frame taken from it with FFmpeg, and then appends
 * a newline and a random 32-character hex string to the chosen file in place, so its MD5 changes
 * before Md5PlayActivity opens with the file and cover paths. The picker result in
 * onActivityResult fills mFilePath and mImage, and the modify button reads them, so a pick must
 * come first. VIP users (cached flag 1) go straight to the append. Other users on Huawei devices
 * must first pass a server check, and all remaining users are sent to VipActivity.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.utils.baseutil.PickUtils;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * MD5 修改
 */

public class MD5ChangeActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private ImageView ivShow;
    /**
     * Path resolved from the picker's Uri; empty or null until a pick resolves, and the file at
     * this path is rewritten when the modify button runs.
     */
    String mFilePath;
    /**
     * Cover path in the external cache, assigned as soon as the FFmpeg job starts, before the
     * image is written.
     */
    String mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5_change);
        activity = this;
        ImmersionBar.with(this).init();
        initView();
    }

    private void initView() {
        RelativeLayout rlPath = findViewById(R.id.choose_video_path);
        RelativeLayout rlBack = findViewById(R.id.back_lay);
        TextView tvJiesHeng = findViewById(R.id.md5_jies_tv);
        TextView tvUpdate = findViewById(R.id.update_file_md5);
        ivShow = findViewById(R.id.show_video_iv);

        rlPath.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        tvJiesHeng.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.choose_video_path:
                initPermission();
                break;
            case R.id.md5_jies_tv:
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.update_file_md5:
                // Checks run in order: login, then a chosen file, then VIP status; the first
                // failing one decides the outcome.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent(LoginActivity.class);
                } else {
                    if (TextUtils.isEmpty(mFilePath)) {
                        ToastHelper.showToast("请选择需修改的视频文件");
                    } else {
                        if (SharePManager.getCachedVip() == 1) {//vip
                            File file = new File(mFilePath);
                            // A null result means the append or the hash failed and a toast was
                            // already shown, so the player is not opened.
                            if (addTxtToFileBuffered(file, getUUID()) == null) {
                                return;
                            }

                            Intent intent1 = new Intent(activity, Md5PlayActivity.class);
                            intent1.putExtra("file_path", mFilePath);
                            intent1.putExtra("img_path", mImage);
                            startActivity(intent1);
                        } else {
                            // Non-VIP users on Huawei devices are checked by the server in
                            // isUseMenu; on any other device they go straight to the VIP page.
                            if(BaseTools.isHuaWei(activity)){
                                isUseMenu();
                            }else {
                                toIntent(VipActivity.class);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server whether this user may use the "md5xiugai" function, sending user id, channel
     * and app version strings; the answer is handled in onStatus, and onSuccess does nothing.
     */
    private void isUseMenu() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("function_name", "md5xiugai");
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isUseMenu(map), new RxObserverListener<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onStatus(ErrorBean error) {
                // Status 1001 runs the same append-and-open path as the VIP branch, 1006 shows the
                // message and opens VipActivity, and any other status only shows the message.
                if("1001".equals(error.getStatus())){
                    File file = new File(mFilePath);
                    if (addTxtToFileBuffered(file, getUUID()) == null) {
                        return;
                    }

                    Intent intent1 = new Intent(activity, Md5PlayActivity.class);
                    intent1.putExtra("file_path", mFilePath);
                    intent1.putExtra("img_path", mImage);
                    startActivity(intent1);
                }else if("1006".equals(error.getStatus())){
                    ToastHelper.showCenterToast(error.getMessage());
                    Intent intent = new Intent(activity, VipActivity.class);
                    startActivity(intent);
                }else{
                    ToastHelper.showCenterToast(error.getMessage());
                }
            }

            @Override
            public void onSuccess(String response) {

            }
        }));
    }

    /**
     * 权限申请
     */
    private void initPermission() {
        // openVideo runs only when PermissionAsk calls toControl.
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                openVideo();
            }
        });
        permissionAsk.showMethod();
    }


    /**
     * 打开视频文件选择
     */
    private void openVideo() {
        // Only openable video content is offered; the result arrives in onActivityResult, which
        // does not check the request code 1.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        //只获取视频信息
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }

    private void toIntent(Class cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }

    /**
     * 生成去掉横线的随机 UUID
     */
    public String getUUID() {
        // A UUID string has 36 characters with four hyphens, so this returns 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 在文件末尾追加内容以改变其 MD5，返回新的 MD5
     */
    private String addTxtToFileBuffered(File file, String strcontent) {
        BufferedWriter output = null;
        try {
            output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            // The tail is a line separator followed by the string. A write failure shows its
            // message and gives null.
            output.newLine();
            output.write(strcontent);

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showCenterToast(e.getMessage());
            return null;
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The hash is taken only after the finally block closed the writer, so the buffered text
        // has reached the file and is included.
        return getFileMD5(file);
    }

    /**
     * Feeds the file to an MD5 digest in 1024-byte chunks; returns null for anything that is not a
     * regular file or on any exception, which is also shown as a toast.
     */
    public String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showCenterToast(e.getMessage());
            return null;
        }
        // BigInteger with signum 1 reads the 16 digest bytes as a positive number, and
        // toString(16) drops leading zeros, so a digest starting with byte 0x0a gives a
        // 31-character string.
        return new BigInteger(1, digest.digest()).toString(16);
    }


    /**
     * 获取文件选择页面的返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection untouched.
        if (RESULT_OK == resultCode) {
            // A successful result without an Intent is ignored.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // An empty path means PickUtils could not turn the Uri into a path, which leads to the
            // toast below.
            mFilePath = PickUtils.getPath(activity, uri);
            PickUtils.getFileName(activity, uri);
            if (!TextUtils.isEmpty(mFilePath)) {
                File file = new File(mFilePath);
                if (file.exists()) {
                    //使用ffmpeg截取封面图
                    mImage = getExternalCacheDir() + "/Images/target" + DateUtils.currentTime() + ".jpg";
                    File targetFile = new File(mImage);
                    File parentFile = targetFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // The screenshot runs asynchronously; the preview is set only in onComplete of
                    // the callback.
                    FFmpegCommand.runAsync(FFmpegUtils.screenShot(mFilePath, mImage), callback(mImage));

                } else {
                    ToastHelper.showCenterToast("文件错误,请重新选择");
                }
            } else {
                ToastHelper.showCenterToast("路径为空,请重新选择");
            }
        }
    }

    /**
     * The target path is captured here so the finished frame is loaded from the same file FFmpeg
     * wrote.
     */
    private CommonCallBack callback(final String targetPath) {
        return new CommonCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                ImageUtil.loadImgNoCorner(activity, targetPath, ivShow);
            }
        };
    }

}
