/*
 * Takes an image path from the launching Intent, cuts the bitmap into three equal side-by-side
 * strips, and shows them with number labels that the user can hide, reverse or recolour. Saving
 * writes the three strips to the gallery one per tick of a Timer, and the tick code and onDestroy
 * lock on the activity because data, savedCount and timer are shared between the timer thread and
 * the UI thread. When the run ends, the task posts message 1 to mHandler, which closes the loading
 * dialog and shows DialogImagePath on the main thread. Saving is open to VIP users directly, and
 * on Huawei devices after a server check. Leaving through the back or re-choose buttons can hand
 * result code 102 with extra "1" to the caller.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.bean.ImagePiece;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.WarterUtil;
import com.talrafen.doudi.utils.colorpicker.ColorPickerDialog;
import com.talrafen.doudi.utils.colorpicker.OnColorPickerListener;
import com.talrafen.doudi.utils.dialogutil.DialogImagePath;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.MediaUtils;
import com.talrafen.doudi.utils.download.FileUtils;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 三连图
 */

public class MakeLianActivity extends BaseActivity implements View.OnClickListener {

    private String  imagePath ="";
    private Activity activity;
    private ImageView iv01;
    private ImageView iv02;
    private ImageView iv03;
    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    /**
     * Loading dialog shared by the save button and isUseMenu; it is dismissed by the handler when
     * saving ends or by the server error branches.
     */
    DialogLoading loading;

    private TextView tvColor;
    private TextView tvClean;
    private TextView tvPaiXu;
    private TextView tvReChose;
    private TextView tvSheng;

    /**
     * Created while the activity is constructed on the main thread, so the timer thread's message
     * is handled there; what 1 is the only message sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if(loading !=null){
                    loading.dismiss();
                }
                DialogImagePath dialogImagePath = new DialogImagePath(activity);
                dialogImagePath.showWarn();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_lian);
        activity = this;
        ImmersionBar.with(this).init();

        RelativeLayout rlBack = findViewById(R.id.back_lay);
        iv01 = findViewById(R.id.show_image_iv1);
        iv02 = findViewById(R.id.show_image_iv2);
        iv03 = findViewById(R.id.show_image_iv3);
        tv01 = findViewById(R.id.tv_01);
        tv02 = findViewById(R.id.tv_02);
        tv03 = findViewById(R.id.tv_03);
        tvColor = findViewById(R.id.change_color_tv);
        tvClean = findViewById(R.id.clean_xu_tv);
        tvPaiXu = findViewById(R.id.pai_xu_tv);
        tvReChose = findViewById(R.id.change_file_image);
        tvSheng = findViewById(R.id.sync_file_lian);

        // The path is used as passed. The picture is only shown when the file
        // is there.
        imagePath = getIntent().getStringExtra("image_path");
        // A missing extra or a missing file leaves the image views empty and data null, so a later
        // save stops on its first tick.
        if (!TextUtils.isEmpty(imagePath)) {
            if (FileUtils.isFileExists(imagePath)) {
                displayImage(imagePath);
            }
        }

        tvSheng.setOnClickListener(this);
        tvPaiXu.setOnClickListener(this);
        tvReChose.setOnClickListener(this);
        tvColor.setOnClickListener(this);
        tvClean.setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    /**
     * isShowXu decides whether numbers are drawn onto the saved pieces; isDao marks the reversed
     * numbering.
     */
    private boolean isShowXu = true;
    private boolean isDao = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_color_tv://颜色
                setColor();
                break;
            case R.id.clean_xu_tv://清除，添加 序号
                // The button's current label decides the toggle, and label visibility and isShowXu
                // always change together; any other text does nothing.
                if ("移除序号".equals(tvClean.getText().toString())) {
                    tv01.setVisibility(View.GONE);
                    tv02.setVisibility(View.GONE);
                    tv03.setVisibility(View.GONE);
                    tvClean.setText("添加序号");
                    isShowXu = false;
                } else if ("添加序号".equals(tvClean.getText().toString())) {
                    tv01.setVisibility(View.VISIBLE);
                    tv02.setVisibility(View.VISIBLE);
                    tv03.setVisibility(View.VISIBLE);
                    tvClean.setText("移除序号");
                    isShowXu = true;
                }
                break;
            case R.id.pai_xu_tv://排序
                // Only the outer labels swap between 1 and 3 while the middle stays 2; the pieces
                // themselves do not move.
                if ("1".equals(tv01.getText().toString())) {
                    isDao = true;
                    tvPaiXu.setText("倒序");
                    tv01.setText("3");
                    tv03.setText("1");
                } else if ("3".equals(tv01.getText().toString())) {
                    isDao = false;
                    tvPaiXu.setText("正序");
                    tv01.setText("1");
                    tv03.setText("3");
                }
                break;
            case R.id.change_file_image://重选
                // The Intent only carries the extra "1" back to the caller with code 102.
                Intent intent = new Intent(activity, SpliteActivity.class);
                intent.putExtra("data", "1");
                setResult(102, intent);
                finish();
                break;
            case R.id.sync_file_lian://同步保存
                if (SharePManager.getCachedVip() == 1) {
                    loading = new DialogLoading(activity);
                    loading.showLoading();
                    // The count is reset so each run saves all three pieces from the start.
                    savedCount = 0;
                    // A finished run sets timer to null, so a new Timer is made; the first run
                    // uses the one created with the field. With a 100 ms delay and a 700 ms period
                    // the pieces are saved at about 100, 800 and 1500 ms, and the tick at 2200 ms
                    // stops the timer.
                    if (timer == null) {
                        timer = new Timer();
                        initTask();
                        timer.schedule(task, 100, 700);
                    } else {
                        initTask();
                        timer.schedule(task, 100, 700);
                    }
                } else {
                    if(BaseTools.isHuaWei(activity)){
                        isUseMenu();
                    }else {
                        startActivity(new Intent(activity, VipActivity.class));
                    }
                }
                break;
            case R.id.back_lay:
                // The caller is told only if at least one piece was saved in this screen.
                if (savedCount > 0) {
                    Intent intent1 = new Intent(activity, SpliteActivity.class);
                    intent1.putExtra("data", "1");
                    setResult(102, intent1);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 查询此功能是否可用
     */
    private void isUseMenu() {
        // The loading dialog is shown before the request; on status 1001 it stays up until the
        // handler closes it after saving, and every other outcome closes it here.
        loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("function_name", "sanlian_fengmian");
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isUseMenu(map), new RxObserverListener<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(loading !=null){
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
                if("1001".equals(error.getStatus())){
                    savedCount = 0;
                    if (timer == null) {
                        timer = new Timer();
                        initTask();
                        timer.schedule(task, 100, 700);
                    } else {
                        initTask();
                        timer.schedule(task, 100, 700);
                    }
                }else if("1006".equals(error.getStatus())){
                    if(loading !=null){
                        loading.dismiss();
                    }
                    ToastHelper.showCenterToast(error.getMessage());
                    Intent intent = new Intent(activity, VipActivity.class);
                    startActivity(intent);
                }else{
                    if(loading !=null){
                        loading.dismiss();
                    }
                    ToastHelper.showCenterToast(error.getMessage());
                }
            }

            @Override
            public void onSuccess(String response) {

            }
        }));
    }

    /**
     * 加载图片
     */
    private void displayImage(String path) {
        if (path == null || "".equals(path)) {
            ToastHelper.showCenterToast("获取图片失败");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // With 3 columns and 1 row the pieces come back left to right as indexes 0, 1, 2.
        data = split(bitmap, 3, 1);
        if (!data.isEmpty()) {
            iv01.setImageBitmap(data.get(0).bitmap);
            iv02.setImageBitmap(data.get(1).bitmap);
            iv03.setImageBitmap(data.get(2).bitmap);
            tv01.setText("1");
            tv02.setText("2");
            tv03.setText("3");
        }
    }

    /**
     * Split pieces, null until an image is displayed.
     */
    List<ImagePiece> data;
    TimerTask task;
    /**
     * Pieces saved in the current run, from 0 to 3; the back button also reads it.
     */
    int savedCount =0;
    /**
     * Replaced with null when a run finishes or the screen is destroyed.
     */
    private Timer timer = new Timer();
    /**
     * Opaque white, the same as the picker's starting colour.
     */
    private int chooseColor = Color.WHITE;
    /**
     * Builds a fresh task for each run, since a TimerTask can be scheduled only once. Pieces are
     * saved right to left (index 2, 1, 0); in normal order they get numbers 3, 2, 1, matching each
     * piece's label, and when reversed they get 1, 2, 3, so the rightmost piece carries 1 like
     * tv03.
     */
    private void initTask() {
        task = new TimerTask() {
            @Override
            public void run() {
              synchronized (MakeLianActivity.this) {
                // A null timer means onDestroy already stopped it, so this tick does nothing.
                if (timer == null) {
                    return;
                }
                if ((3 - savedCount) > 0 && data != null && !data.isEmpty()) {
                    try {
                        if (data != null && !data.isEmpty()) {
                            if(isDao){
                                saveMyBitmap(data.get(2 - savedCount).bitmap, "" + DateUtils.currentTime(), savedCount+1, chooseColor);
                            }else{
                                saveMyBitmap(data.get(2 - savedCount).bitmap, "" + DateUtils.currentTime(), 3 - savedCount, chooseColor);
                            }
                            // The count moves on only after a save without an IOException, so a
                            // failed piece is tried again on the next tick.
                            savedCount += 1;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // All three pieces are saved, or there is no picture to split. Stop and drop
                    // the timer, then hand off to the handler, because this runs on the timer
                    // thread.
                    timer.cancel();
                    timer = null;
                    mHandler.sendEmptyMessage(1);
                }
              }
            }
        };
    }

    /**
     * 保存图片
     */
    public void saveMyBitmap(Bitmap mBitmap, String fileName, int number, int color) throws IOException {
        // The number is drawn centred at size 14 in the chosen colour only while the labels are
        // shown.
        if (isShowXu) {
            mBitmap = WarterUtil.drawTextToCenter(activity, mBitmap, String.valueOf(number), 14, color);
        }
        // Android 10 (API 29) and above use the variant that takes a file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaUtils.saveImageToGallery1(activity, mBitmap, fileName);
        } else {
            MediaUtils.saveImageToGallery(activity, mBitmap);
        }
    }

    /**
     * 图片拆分
     */
    public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {
        // Piece sizes use integer division, so leftover pixels on the right and bottom are
        // dropped: a 1000-pixel-wide image gives three 333-pixel strips and the last column is
        // lost. Indexes run row by row, j + i * xPiece.
        List<ImagePiece> pieces = new ArrayList<ImagePiece>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pieceWidth = width / xPiece;
        int pieceHeight = height / yPiece;
        for (int i = 0; i < yPiece; i++) {
            for (int j = 0; j < xPiece; j++) {
                ImagePiece imagePiece = new ImagePiece();
                imagePiece.index = j + i * xPiece;
                int xValue = j * pieceWidth;
                int yValue = i * pieceHeight;
                imagePiece.bitmap = Bitmap.createBitmap(bitmap, xValue, yValue, pieceWidth, pieceHeight);
                pieces.add(imagePiece);
            }
        }
        return pieces;
    }

    /**
     * 选择颜色
     */
    private void setColor() {
        // The colour is applied on every change while the dialog is open, and cancel and confirm
        // do nothing, so the last colour shown is kept even after a cancel.
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.WHITE, new OnColorPickerListener() {
            @Override
            public void onColorChange(ColorPickerDialog dialog, int color) {
                chooseColor = color;
                tv01.setTextColor(color);
                tv02.setTextColor(color);
                tv03.setTextColor(color);
            }

            @Override
            public void onColorCancel(ColorPickerDialog dialog) {

            }

            @Override
            public void onColorConfirm(ColorPickerDialog dialog, int color) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Taking the same lock as the task means no piece is being saved while the timer is
        // stopped and the bitmaps are recycled.
        synchronized (this) {
        if(timer !=null){
            timer.cancel();
            timer = null;
        }
        // Swapping in an empty layout removes the image views that still show the pieces before
        // they are recycled.
        setContentView(R.layout.view_null);
        if (data != null && !data.isEmpty()) {
            for (int i=0; i<data.size(); i++) {
                data.get(i).bitmap.recycle();
            }
        }
        }
        if (mHandler != null) {
            // Pending messages are dropped so the result dialog cannot appear after the screen is
            // gone. The timer was stopped above.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
