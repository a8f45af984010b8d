/*
 * Lets the user pick an image, sends its resolved file path to ImageTxtCropActivity, and shows the
 * cropped result, which the make button can then pass to MakeLianActivity. Choosing a picture goes
 * through PermissionAsk, whose toControl callback opens the picker under request code 2. The crop
 * screen and MakeLianActivity are both started with request code 100, so their results reach the
 * same onActivityResult branches. Result code 200 carries a new path in the data extra, and result
 * code 102 with a data extra of "1" clears the shown image. The cropPath field is the state shared
 * between onActivityResult and the make button.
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

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.PickUtils;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.permission.PermissionAsk;

import java.io.File;

/**
 * 描述：分割页面
 */
public class SpliteActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private ImageView showIv;
    private TextView tvWarn;
    /**
     * Path of the last cropped image; empty until a result with code 200 arrives, and reset to
     * empty by a code 102 result carrying "1".
     */
    private String cropPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splite);
        activity = this;
        ImmersionBar.with(this).init();
        initView();
    }


    private void initView() {
        RelativeLayout chooseLay = findViewById(R.id.choose_pic_lay);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView startMakePic = findViewById(R.id.to_mack_pic);
        showIv = findViewById(R.id.show_iv);
        tvWarn = findViewById(R.id.tv_warn);
        chooseLay.setOnClickListener(this);
        startMakePic.setOnClickListener(this);
        backLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.choose_pic_lay:
                initPermission();
                break;
            case R.id.to_mack_pic:
                // Spaces are stripped before the empty check, so a path made only of spaces counts
                // as missing and shows the toast instead of starting MakeLianActivity.
                if (!TextUtils.isEmpty(cropPath.replace(" ", ""))) {
                    Intent intent = new Intent(activity, MakeLianActivity.class);
                    intent.putExtra("image_path", cropPath);
                    startActivityForResult(intent, 100);
                } else {
                    ToastHelper.showCenterToast("请先上传要修剪的图片");
                }
                break;
        }
    }

    private void initPermission() {
        // The album is opened only when PermissionAsk calls toControl; showMethod is what starts
        // that step.
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                openAlbum();
            }
        });
        permissionAsk.showMethod();
    }

    String mFilePath;
    private void openAlbum() {
        // GET_CONTENT with an openable image type returns a content Uri, which onActivityResult
        // turns into a file path under request code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {  // 相册
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            String filePath = "";
            // mFilePath is cleared before each pick, so a failed path resolution leaves no earlier
            // path behind.
            mFilePath = "";
            if (uri != null) {
                filePath = PickUtils.getPath(activity, uri);
                if (!ExampleUtil.isEmpty(filePath)) {
                    // The path is checked for existence and handed to the crop screen as resolved.
                    mFilePath = filePath;
                    if (new File(mFilePath).exists()) {
                        Intent intent = new Intent(activity, ImageTxtCropActivity.class);
                        intent.putExtra("image_path", mFilePath);
                        startActivityForResult(intent, 100);
                    } else {
                        ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                    }
                }
            }
        } else if (requestCode == 100 && resultCode == 102) {
            // Result code 102 from a screen started with code 100 resets the preview only when the
            // data extra is "1"; any other value leaves the current image and path in place.
            if (data != null) {
                String result = data.getStringExtra("data");
                if ("1".equals(result)) {
                    showIv.setVisibility(View.GONE);
                    tvWarn.setVisibility(View.VISIBLE);
                    cropPath = "";
                }
            }

        } else if (requestCode == 100 && resultCode == 200) {
            if (data != null) {
                cropPath = data.getStringExtra("data");
                LogUtil.log("图片路径"+cropPath);
                if (TextUtils.isEmpty(cropPath.replace(" ", ""))) {
                    ToastHelper.showCenterToast("选择文件错误，请重新选择");
                }else {
                    // A path to a file that does not exist is still stored in cropPath but is not
                    // displayed, so the warning text stays visible.
                    if (new File(cropPath).exists()) {
                        showIv.setVisibility(View.VISIBLE);
                        tvWarn.setVisibility(View.GONE);
                        ImageUtil.loadImgNoCorner(activity,cropPath,showIv);
                    }
                }
            }
        }
    }
}
