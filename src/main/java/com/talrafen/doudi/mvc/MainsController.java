/*
 * Checks for an app update when the main screen starts and, if the server returns update info,
 * shows a non-cancelable dialog with its message. Tapping the progress text checks for storage
 * write permission, asking for it if needed, then downloads the APK. Progress is drawn into that
 * dialog, and the system installer is launched once the download finishes. The isDown flag links
 * these steps: the server response sets it, starting a download clears it, and a failed download
 * sets it again so the user can retry.
 */
package com.talrafen.doudi.mvc;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.WebActivity;
import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.base.MyFileProvider;
import com.talrafen.doudi.bean.UpdateBean;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.permission.PermissionUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.download.DownloadAppUtil;
import com.talrafen.doudi.utils.download.DownloadListener;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainsController {
    private MainsView mMainView;
    private List<Fragment> list = new ArrayList<>();
    /**
     * The main screen, used as Context, for dialogs, permission requests and UI-thread posts.
     */
    private MainActivity mContext;
    /**
     * Starts as the download_url string resource and is replaced by the server's download URL when
     * update info arrives.
     */
    private String Update_URL;
    /**
     * mProgress and mPro are assigned only in showUpdateTan. A download starts only from a tap on
     * mPro, so they are set before any progress callback runs.
     */
    private ProgressBar mProgress;
    private TextView mPro;
    /**
     * True while a download may be started. Clearing it before each download means repeated taps
     * cannot start a second one.
     */
    private boolean isDown;
    /**
     * Install path checked by update(), under the app's external files directory.
     */
    private String saveFileName = MyApp.getContext().getExternalFilesDir(null) + "/download/update.apk";


    /**
     * Constructing the controller immediately sends the update check.
     */
    public MainsController(MainsView mainView, MainActivity application) {
        mMainView = mainView;
        mContext = application;
        Update_URL = application.getResources().getString(R.string.download_url);
        initLayout();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        setUpdate();
    }

    /**
     * 检查更新
     */
    private void setUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("versions", mContext.getString(R.string.update_version));
        getVersionData(map);
    }

    /**
     * Sends the app version to the update endpoint. A non-null result replaces the download URL,
     * arms isDown, and shows the dialog only when AppUtil.isDismiss(mContext) returns true.
     */
    private void getVersionData(Map<String, String> params) {
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instance
                .doRequest(instance.getRequestService().getUpdateUrl(params), new RxObserverListener<UpdateBean>() {
                    @Override
                    public void onSuccess(UpdateBean bean) {
                        if (bean != null) {
                            Update_URL = bean.getDownload_url();
                            isDown = true;
                            if (AppUtil.isDismiss(mContext))
                                showUpdateTan(bean.getMsg());
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {

                    }
                }));
    }

    /**
     * 是否有权限讯问
     */
    private void requestDown() {
        // If the permission is already granted, the download starts at once; otherwise it starts
        // only after PermissionUtil reports success.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(mContext, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    if (isDown) {
                        isDown = false;
                        downloadFile();
                    }
                }

                @Override
                public void onFailed(boolean shouldRequest) {
                    // If the permission is refused, isDown stays true, so a later tap can ask
                    // again.
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (isDown) {
                isDown = false;
                downloadFile();
            }
        }
    }


    /**
     * Downloads Update_URL. Every callback posts its work to the UI thread, because the dialog
     * views may only be changed there.
     */
    private void downloadFile() {
        DownloadAppUtil downloadAppUtil = new DownloadAppUtil("update");
        downloadAppUtil.downloadFile(Update_URL, new DownloadListener() {
            @Override
            public void onStart() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onProgress(final int currentLength) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentLength is used as a percentage: 51 sets the text to "51%" in
                        // white, and 50 or less shows it in red.
                        mProgress.setProgress(currentLength);
                        if (currentLength > 50) {
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            mPro.setTextColor(Color.parseColor("#f71a1a"));
                        }
                        mPro.setText(currentLength + "%");
                    }
                });
            }

            @Override
            public void onFinish(String path) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts the installer from the UI thread once the download completes.
                        update();
                    }

                });

            }

            @Override
            public void onFailure(final String erroInfo) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-arming isDown lets the user retry by tapping the progress text again;
                        // the error text is shown as a toast.
                        isDown = true;
                        Toast.makeText(mContext, erroInfo, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Returns silently if no file exists at saveFileName. Otherwise it opens the APK with the
     * package-archive MIME type, using a content URI on Android N and later and a file URI below
     * that.
     */
    private void update() {
        final File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3 共享的文件
            Uri apkUri = MyFileProvider.getUriForFile(mContext,
                    "com.talrafen.doudi.myfileprovider", new File(MyApp.getContext().getExternalFilesDir(null) + "/download/", "update.apk"));
            //Granting Temporary Permissions to a URI
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set so the installer opens as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(
                    Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * Description: 显示更新提示框
     */
    private void showUpdateTan(String content) {
        // Non-cancelable, so the dialog stays open until the app is installed or closed. The
        // progress views are stored in fields for the download callbacks to use.
        Dialog dialog = new Dialog(mContext, R.style.Dialog);
        View view = View.inflate(mContext, R.layout.dialog_update_lay, null);
        mProgress = view.findViewById(R.id.update_progress);
        mPro = view.findViewById(R.id.update_progress_info);
        TextView mTxt = view.findViewById(R.id.update_info);
        mTxt.setText(content);
        mPro.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * A tap on the progress text only starts the permission check and download while isDown is
     * true; otherwise it does nothing.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_progress_info:
                    if (isDown) {
                        requestDown();
                    }
                    break;
            }
        }
    };


    /**
     * 为文本设置两段可点击链接
     */
    private void callService(String str, TextView tv) {
        // Turns two fixed ranges of str into blue, underlined links that open WebActivity with
        // type "1" and type "2". str must be at least 17 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", "1");
                mContext.startActivity(intent);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        //第5-10个字符
        builder.setSpan(span, 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //第12个到第17个字符颜色变为蓝色，并添加点击事件
        ClickableSpan serviceProveSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", "2");
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                ds.setColor(mContext.getResources().getColor(R.color.blue));
                //设置文字是否带下划线
                ds.setUnderlineText(true);
            }
        };
        builder.setSpan(serviceProveSpan, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去掉点击时的背景高亮
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setText(builder);
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
