/*
 * Shows the segments of a multi-person script in a list, with the total text length against a
 * fixed limit of 5000. onCreate reads the DuoTxtBean list from the "all_txt" extra and
 * concatenates every py_text into pyallContent, then initView fills the counter and binds
 * DuoAllTxtAdapter. A null or empty list leaves the counter at 0, shows a toast and sets no
 * adapter. The back layout and the back text both close the screen.
 */
package com.talrafen.doudi.actyduo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.DuoAllTxtAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

import java.util.List;

public class QuanjuActivity extends BaseActivity {
    private Activity activity;

    RecyclerView myRecyclerView;
    List<DuoTxtBean> data;
    private TextView tvCount,tvAllCount,tvBack;
    private String pyallContent="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quanju);
        activity = this;
        ImmersionBar.with(this).init();
        data = (List<DuoTxtBean>) getIntent().getSerializableExtra("all_txt");
        // The count is built before initView because tvCount reads pyallContent there; a null
        // py_text adds the four characters "null".
        if (data!=null&&!data.isEmpty()){
            StringBuilder sb=new StringBuilder();
            for (int i=0;i<data.size();i++){
                sb.append(data.get(i).getPy_text());
            }
            pyallContent=sb.toString();
        }
        initView();
    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        tvCount =findViewById(R.id.tv_count);
        tvAllCount =findViewById(R.id.tv_all_count);
        tvBack =findViewById(R.id.back_btn_tv);
        myRecyclerView = findViewById(R.id.list_data_view);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        myRecyclerView.setLayoutManager(manager);
        // For example, segments "hello" and "hi" give a count of 7, shown beside "/5000".
        tvCount.setText(String.valueOf(pyallContent.length()));
        tvAllCount.setText("/5000");
        if (data == null || data.isEmpty()) {
            ToastHelper.showCenterToast("暂无数据");
        }else{
            DuoAllTxtAdapter chooseAdapter = new DuoAllTxtAdapter(activity, data);
            myRecyclerView.setAdapter(chooseAdapter);
        }
        backLay.setOnClickListener(click);
        tvBack.setOnClickListener(click);
    }
    /**
     * A single listener serves both back controls, and ids it does not handle fall through to
     * default and do nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {//监听事件
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn_tv:
                    finish();
                    break;
                case R.id.back_lay:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
