/*
 * Takes a page key from page(), shows its title from TITLES, and loads the asset page named after
 * the key into a WebView. Subclasses override page() to fix the key.
 */
package com.talrafen.doudi.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own pages (agreements, policies and help) by the "type" extra, shown from
 * assets/web/&lt;type&gt;.html.
 */
public class WebActivity extends BaseActivity {
    /**
     * Known page keys and their titles; "8", "11" and "14" have no entry.
     */
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("1", "用户协议");
        TITLES.put("2", "隐私政策");
        TITLES.put("3", "MD5修改说明");
        TITLES.put("4", "文件导出说明");
        TITLES.put("5", "会员服务协议");
        TITLES.put("6", "使用教程");
        TITLES.put("7", "多人配音说明");
        TITLES.put("9", "积分充值协议");
        TITLES.put("10", "视频创作公约");
        TITLES.put("12", "备案信息");
        TITLES.put("13", "儿童个人信息保护指引");
        TITLES.put("15", "字数包充值协议");
        TITLES.put("pc", "电脑端下载");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String type = page();
        ((TextView) findViewById(R.id.web_title_tv)).setText(TITLES.containsKey(type) ? TITLES.get(type) : "");
        findViewById(R.id.web_back_iv).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // An unknown key falls back to page 6: type "8" loads 6.html.
        webView.loadUrl("file:///android_asset/web/" + (TITLES.containsKey(type) ? type : "6") + ".html");
    }

    /** Which page: the "type" extra. */
    protected String page() {
        String type = getIntent().getStringExtra("type");
        // A missing extra becomes "", which is not a key, so the fallbacks above apply.
        return type == null ? "" : type;
    }
}
