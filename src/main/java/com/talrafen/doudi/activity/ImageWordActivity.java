/*
 * Screen for turning a picture into text. The user grants permission, picks an image with the
 * system picker and sends it to ImageTxtCropActivity. The cropped file path that comes back is
 * previewed and stored in mFilePath. The extract button uploads mFilePath as a multipart request
 * to an OCR endpoint and places the returned text in the EditText. Each text change posts message
 * 1 to mHandler, which restyles the copy and continue buttons according to whether the text is
 * empty. Those two buttons then copy the text or pass it to MainActivity.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.PickUtils;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ImageWordActivity extends BaseActivity implements View.OnClickListener{
    private EditText showWordEt;
    private ImageView addIv;
    private TextView addTv;
    private ImageView showIv;
    private TextView copyTv;
    private TextView tiquTv;
    Button toMainBtn;
    private LinearLayout chooseLay;
    private Activity activity;
    DialogLoading loading;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            addIv.setVisibility(View.GONE);
            addTv.setText("文件路径"+mFilePath);
        }
    };
    private String mFilePath;
    /**
     * Handles only message 1, which comes from the text watcher. It gives both buttons one
     * background while the text is empty and another once it has content. onDestroy clears its
     * queue and drops it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String etContent = showWordEt.getText().toString();
                    if (TextUtils.isEmpty(etContent)) {
                        copyTv.setBackgroundResource(R.drawable.lay_black2a_solid4);
                        toMainBtn.setBackgroundResource(R.drawable.lay_black2a_solid4);
                    } else {
                        copyTv.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                        toMainBtn.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                    }
                    break;
            }
        }
    };
    private String cropPath ="";
    // Cleared in onDestroy, so an upload answered after the screen has closed is dropped.
    private final RxManager mDoctorManager = new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageword);
        activity =this;
        ImmersionBar.with(this).init();
        initView();
    }

    private void initView() {
        showWordEt = findViewById(R.id.show_word_et);
        addIv =  findViewById(R.id.add_iv);
        addTv = findViewById(R.id.add_tv);
        showIv = findViewById(R.id.show_iv);
        copyTv = findViewById(R.id.copy_image_tv);
        tiquTv = findViewById(R.id.tiqu_tv);
        toMainBtn = findViewById(R.id.to_main_btn);
        chooseLay = findViewById(R.id.choose_file_lay);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        showWordEt.setMovementMethod(ScrollingMovementMethod.getInstance());
        backLay.setOnClickListener(this);
        chooseLay.setOnClickListener(this);
        tiquTv.setOnClickListener(this);
        copyTv.setOnClickListener(this);
        toMainBtn.setOnClickListener(this);
        controlContent();
    }

    private void controlContent() {
        showWordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etContent = showWordEt.getText().toString();
                // After every change the cursor goes to the end of the text, including when the
                // upload result is set programmatically. The styling is posted as a message
                // instead of being done inline.
                showWordEt.setSelection(etContent.length());
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    private void toIntent(Class clazz) {
        Intent intent = new Intent(activity, clazz);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.choose_file_lay:
                initPermission();
                break;
            case R.id.copy_image_tv:
                // The text is checked first, so an empty field only shows a hint. Otherwise the
                // success toast is shown before StringUtil.copyStr runs.
                if (TextUtils.isEmpty(showWordEt.getText().toString())){
                    ToastHelper.showCenterToast("暂无文案，请提取后复制");
                    return;
                }
                ToastHelper.showCenterToast("复制成功");
                StringUtil.copyStr(activity, showWordEt.getText().toString());

                break;
            case R.id.tiqu_tv:
                showWordEt.setText("");
                parseFileMethod();
                break;
            case R.id.to_main_btn:
                // MainActivity receives the text under the "et_content" key. This activity then
                // calls finish() on itself after starting it.
                if (TextUtils.isEmpty(showWordEt.getText().toString())){
                    ToastHelper.showCenterToast("暂无识别结果");
                    return;
                }
                AppManager.get().finishAllExcept(ImageWordActivity.class);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("et_content",showWordEt.getText().toString());
                startActivity(intent);
                finish();
                break;
                default:
                    break;

        }
    }

    private void initPermission() {
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        // The picker only opens from the toControl callback, after PermissionAsk has run its
        // prompt.
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                chooseImage();
            }
        });
        permissionAsk.showMethod();
    }
    private void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 3 is matched in onActivityResult to tell a picker result from the crop
        // result.
        startActivityForResult(intent,3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (data == null){
                return;
            }
            Uri uri = data.getData();
            // Reset before resolving, so a picked Uri that yields no path leaves mFilePath empty,
            // and extraction then asks the user to choose an image.
            mFilePath = "";
            if (uri != null) {
                String path = PickUtils.getPath(activity, uri);
                if (!ExampleUtil.isEmpty(path)) {
                    // The path is checked for existence and handed to the crop screen as resolved.
                    mFilePath = path;
                    File file = new File(path);
                    if (file.exists()) {
                        Intent intent = new Intent(activity, ImageTxtCropActivity.class);
                        intent.putExtra("image_path", mFilePath);
                        // Until the crop screen answers, mFilePath holds the uncropped original.
                        // If the user backs out of cropping, extraction uploads that original.
                        startActivityForResult(intent,100);

                    }else {
                        ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                    }
                }
            }
        }else if (requestCode ==100 && resultCode ==200){
                if (data ==null){
                    return;
                }
                cropPath = data.getStringExtra("data");
                // The existence check and mFilePath use cropPath exactly as returned. A missing
                // file is ignored without a message.
                String path = cropPath;
                if (TextUtils.isEmpty(path)){
                    ToastHelper.showCenterToast("选择文件错误，请重新选择");
                }else {
                    File file = new File(path);
                    if (file.exists()) {
                        showIv.setVisibility(View.VISIBLE);
                        addIv.setVisibility(View.GONE);
                        addTv.setVisibility(View.GONE);
                        mFilePath = cropPath;
                        LogUtil.log("图片路径"+cropPath);
                        ImageUtil.loadImgNoCorner(activity, cropPath, showIv);
                    }
                }
        }
    }


    /**
     * Checks run in a fixed order. A missing cached user id opens LoginActivity. An empty
     * mFilePath shows a prompt. Otherwise the upload runs on Huawei devices or when the cached VIP
     * flag is 1, and any other case opens VipActivity.
     */
    private void parseFileMethod() {
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())){
            toIntent(LoginActivity.class);
        }else {
            if (TextUtils.isEmpty(mFilePath)) {
                ToastHelper.showToast("请选择要识别的图片");
                return;
            }
            if (BaseTools.isHuaWei(activity)) {
                uploadImage(mFilePath);
            }else {
                if (SharePManager.getCachedVip()==1){
                    uploadImage(mFilePath);
                }else {
                    toIntent(VipActivity.class);
                }
            }
        }
    }

    /**
     * Wraps the file in a multipart part named "photo" with a UTF-8 URL-encoded file name. It
     * points RetrofitManagers at the OCR base URL and sends the part with the channel string and
     * cached user id. The subscription is registered with mDoctorManager. Any exception raised
     * while building the request is only printed.
     */
    private void uploadImage(String mFilePath) {
        try {
            showLoadD();
            File file = new File(mFilePath);
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("photo", URLEncoder.encode(file.getName(), "utf-8")
                            , requestBody);

            RetrofitManagers mRetrofitManager = RetrofitManagers.getInstance();
            // The base URL is set on the shared RetrofitManagers instance before getRequestService
            // builds the call.
            mRetrofitManager.setHEADER_URL("https://ocr.example/service/");
            mDoctorManager.addObserver(mRetrofitManager.doRequest(mRetrofitManager.getRequestService()
                            .upLoadImage(body,"1" , getString(R.string.youmeng_channel), SharePManager.getCachedUserid()),
                    new RxObserverListener<String>() {

                        @Override
                        public void onSuccess(String dataStatus) {
                            // An empty result leaves the field as cleared by the extract button. A
                            // non-empty result triggers the text watcher, which restyles the
                            // buttons.
                            if (!TextUtils.isEmpty(dataStatus)) {
                               showWordEt.setText(dataStatus);
                               showWordEt.setSelection(dataStatus.length());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The dialog is nulled as well as dismissed, so the next showLoadD
                            // creates and shows a fresh one.
                            if (loading != null) {
                                loading.dismiss();
                                loading = null;
                            }
                            ToastHelper.showCenterToast("暂不支持该平台链接");

                        }

                        @Override
                        public void onStatus(ErrorBean errorBean) {
                            if (loading != null) {
                                loading.dismiss();
                                loading = null;
                            }
                            String errMsg;
                            // An empty server message falls back to a default text. Status "1006"
                            // shows the message and then opens VipActivity, while any other status
                            // only shows the message.
                            if (TextUtils.isEmpty(errorBean.getMessage())) {
                                errMsg = "操作完成";
                            } else {
                                errMsg = errorBean.getMessage();
                            }
                            if ("1006".equals(errorBean.getStatus())) {
                                ToastHelper.showCenterToast(errMsg);
                                toIntent(VipActivity.class);
                            } else {
                                ToastHelper.showCenterToast(errMsg);
                            }
                        }
                    }));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showLoadD() {
        // A new dialog is created and shown only when none is held. While an earlier dialog is
        // still referenced, nothing new is shown.
        if (loading == null) {
            loading = new DialogLoading(activity);
            loading.showLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDoctorManager.clear();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mHandler !=null) {
            // Passing null removes every pending message, so no queued message 1 reaches the views
            // after the screen is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler =null;
        }

        setContentView(R.layout.view_null);
    }
}
