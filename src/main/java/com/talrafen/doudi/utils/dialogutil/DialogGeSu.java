package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

/**
 * The pause picker: each row is a pause length, and the chosen row's position goes to the
 * caller. showVoiceSet() offers the main screen's five lengths; showVoiceSet(type) the six of
 * the older editor, as pauses when type is 1 and as speeds otherwise.
 */
public class DialogGeSu {
    private static final String[] PAUSES = {"停顿0.2秒", "停顿0.5秒", "停顿1秒", "停顿2秒", "停顿2.5秒"};
    private static final String[] OLD_PAUSES = {"停顿0.2秒", "停顿0.5秒", "停顿1秒", "停顿1.6秒", "停顿2秒", "停顿2.5秒"};
    private static final String[] SPEEDS = {"很慢", "较慢", "正常", "较快", "很快", "最快"};
    private final Activity activity;
    private Dialog dialog;
    private OnClick clickListener;

    public interface OnClick {
        void onClick(int position);
    }

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public DialogGeSu(Activity activity) {
        this.activity = activity;
    }

    public void showVoiceSet() {
        show(PAUSES);
    }

    public void showVoiceSet(int type) {
        show(type == 1 ? OLD_PAUSES : SPEEDS);
    }

    private void show(String[] rows) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_gesu_lay, null);
            ListView list = view.findViewById(R.id.gesu_list);
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener((parent, item, position, id) -> {
                dismiss();
                clickListener.onClick(position);
            });
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
