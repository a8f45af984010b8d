/*
 * Lets the user crop an image whose file path arrives in the "image_path" extra, then returns the
 * cropped file's path to the caller. onCreate decodes a downsampled copy of the image into the
 * crop view with the whole image selected. The confirm button crops, writes the result under
 * DCIM/Images/ with a time-based name and shows a loading dialog. After a fixed delay the runnable
 * hands the path back as the "data" extra with result code 200 and closes the screen.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

public class ImageTxtCropActivity extends BaseActivity implements View.OnClickListener{
    CropImageView ivCrop;
    private  String ImagePath;
    String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/" + Environment.DIRECTORY_DCIM + "/";

    private Handler handler = new Handler();
    /**
     * Runs 1600 ms after a successful save; cropPath already holds the full file path by then, and
     * onDestroy removes it so it cannot fire after the screen is gone.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
            }
            Intent intent = new Intent(activity, ImageWordActivity.class);
            intent.putExtra("data", cropPath);
            setResult(200, intent);
            finish();
        }
    };
    DialogLoading loading;
    private String cropPath;
    // 裁剪图片存储
    File mCroppedFile;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagetxt_crop);
        activity =this;
        ImmersionBar.with(this).init();
        RelativeLayout backLay = findViewById(R.id.back_lay);
        ivCrop = findViewById(R.id.iv_crop);
        backLay.setOnClickListener(this);
        // 解析传过来的参数
        Intent intent = getIntent();
        String image_path = intent.getStringExtra("image_path");
        // With no path the crop view is left empty, and confirming then depends on what the crop
        // view reports.
        if (!TextUtils.isEmpty(image_path)) {
            ImagePath = image_path;
            initBitmap();
        }
        TextView confirmTv = findViewById(R.id.confirm_crop_tv);
        confirmTv.setOnClickListener(this);
    }

    private void initBitmap() {
        // 根据路径获取高清大图
        BitmapFactory.Options option = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and returns no bitmap, so the sample
        // size can be chosen before any pixels are loaded.
        option.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(ImagePath, option);
        option.inJustDecodeBounds = false;
        option.inSampleSize = calculateSampleSize(option);
        bitmap = BitmapFactory.decodeFile(ImagePath, option);
        ivCrop.setImageToCrop(bitmap);
        // The selection starts at the full image bounds, so confirming without dragging keeps the
        // whole picture.
        ivCrop.setFullImgCrop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.confirm_crop_tv:
                // 固定存储位置路径
                cropPath = PATH_FINAL_FILE+"Images/";
                File croppedImageFile = new File(cropPath);
                if (!croppedImageFile.exists()) {
                    // mkdir creates only the last directory, so this relies on the DCIM directory
                    // already existing.
                    croppedImageFile.mkdir();
                }
                // 制作日期
                String time = "裁剪" + DateUtils.currentTime() + ".png";
                cropPath = cropPath+time;
                mCroppedFile = new File(croppedImageFile, time);
                if (ivCrop.canRightCrop()) {
                    // 正确裁剪图片
                    Bitmap dstBitmap = ivCrop.crop();
                    if (dstBitmap != null) {
                        // 保存图片
                        saveImage(dstBitmap, mCroppedFile);
                        // saveImage deletes the file when writing fails, so a missing file here
                        // means the save failed and the screen stays open.
                        if (!mCroppedFile.exists()) {
                            ToastHelper.showCenterToast("图片保存失败");
                            break;
                        }
                        // One dialog is created on the first confirm and reused on later confirms.
                        if (loading != null) {
                            loading.showLoading();
                        } else {
                            loading = new DialogLoading(activity);
                            loading.showLoading();
                        }
                        handler.postDelayed(runnable,1600);
                    }
                } else {
                    ToastHelper.showCenterToast("裁剪功能暂无法使用");
                }
                break;
                default:
                    break;
            }
    }

    /**
     * 保存Bitmap到对应File
     */
    private void saveImage(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * 计算BitmapFactory.Options的inSampleSize
     */
    private int calculateSampleSize(BitmapFactory.Options options) {


        int scale = 1;
        if (options.outHeight > 1000 || options.outWidth > 1000) {
            if (options.outHeight > options.outWidth) {
                scale = options.outHeight / 1000;
            } else {
                scale = options.outWidth / 1000;
            }
        }

        // Guards the result so the factor is never below 1.
        if (scale < 1) {
            scale = 1;
        }

        return scale;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
        if (handler !=null && runnable !=null){
            handler.removeCallbacks(runnable);
            handler = null;
            runnable =null;
        }
    }
}
