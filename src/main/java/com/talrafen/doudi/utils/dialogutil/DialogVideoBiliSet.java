/*
 * Shows a full-screen picker anchored at the bottom, whose horizontal RecyclerView lists the
 * options from a VideoBiliBean and starts on the bean's selectIndex. Tapping an item stores its
 * position as the bean's selectIndex, reports the bean through OnClick.onConfirm and closes the
 * picker. The close icon or the back key closes it without reporting.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.txttovideo.VideoBiliAdapter;
import com.talrafen.doudi.txttovideo.VideoBiliBean;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVideoBiliSet {
    private Activity activity;
    public DialogVideoBiliSet.OnClick clickListener;
    private Dialog dialog;
    public void setOnClick(DialogVideoBiliSet.OnClick clickListener){
        this.clickListener = clickListener;
    }
    public DialogVideoBiliSet(Activity activity) {
        this.activity = activity;
    }


    /**
     * Assigned in showVoiceSet. setHLayoutManager reads biliView, so it must run after the
     * findViewById call.
     */
    RecyclerView biliView;
    LinearLayoutManager biliManager;

    public void showVoiceSet(VideoBiliBean bean) {
        if (AppUtil.isDismiss(activity)) {
            this.dialog = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_videobili_set_lay, null);

            ImageView set_close_iv = view.findViewById(R.id.set_close_iv);
            biliView = view.findViewById(R.id.bili_choose_view);
            setHLayoutManager();
            VideoBiliAdapter biliAdapter = new VideoBiliAdapter(activity, bean);
            // The first highlight comes from the bean, so reopening with the same bean shows the
            // last confirmed position.
            biliAdapter.setSelect(bean.getSelectIndex());
            biliView.setAdapter(biliAdapter);
            biliAdapter.setOnItemClick(new VideoBiliAdapter.OnItemClick() {
                @Override
                public void onItemClick(int position, VideoBiliBean bean) {
                    bean.setSelectIndex(position);
                    biliAdapter.setSelect(position);
                    clickListener.onConfirm(bean);
                    dismiss();
                }
            });

            set_close_iv.setOnClickListener(click);

            //设置dialog可以取消，如果设置了false，按手机返回键也不起作用
            this.dialog.setCancelable(true);
            this.dialog.setContentView(view);
            Window window = this.dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams m = window.getAttributes();
            m.width = WindowManager.LayoutParams.MATCH_PARENT;
            m.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(m);

            this.dialog.show();
        }
    }



    /**
     * Only set_close_iv is wired to this listener, so the switch has a single case.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.set_close_iv:
                    dismiss();
                    break;
            }

        }
    };



    /**
     * Sets a horizontal layout and turns off nested scrolling. setHasFixedSize tells RecyclerView
     * that adapter changes do not alter its own size, and setFocusable(false) keeps the list from
     * taking focus.
     */
    private void setHLayoutManager() {
        biliManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);//布局方向
        biliView.setLayoutManager(biliManager);
        biliView.setNestedScrollingEnabled(false);
        biliView.setHasFixedSize(true);
        biliView.setFocusable(false);
    }



    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }


    public interface OnClick {
        void onConfirm(VideoBiliBean bean);
    }
}
