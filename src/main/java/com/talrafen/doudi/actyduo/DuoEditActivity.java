/*
 * Edits one paragraph of a multi-paragraph script under a shared 5000-character limit. This
 * paragraph may use the limit minus what the other paragraphs use. A text watcher cuts anything
 * past that and keeps the counter label current. Confirm writes the text into the bean that was
 * passed in and returns it.
 */
package com.talrafen.doudi.actyduo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

/**
 * One paragraph's text ("data_edit"); the whole script may hold 5000 characters, of which the
 * other paragraphs use "data_count" minus this one. "完成" returns the paragraph as
 * "voice_model" with result 101.
 */
public class DuoEditActivity extends BaseActivity {
    private static final int LIMIT = 5000;
    private DuoTxtBean bean;
    private int allowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duo_edit);
        bean = (DuoTxtBean) getIntent().getSerializableExtra("data_edit");
        String text = bean.getPy_text() == null ? "" : bean.getPy_text();
        // data_count 1200 with this paragraph at 200 means the others use 1000, so 4000 are
        // allowed; Math.max keeps a count below this paragraph's length from raising the allowance
        // over 5000.
        allowed = LIMIT - Math.max(0, getIntent().getIntExtra("data_count", 0) - text.length());
        EditText editor = findViewById(R.id.duo_edit_et);
        TextView count = findViewById(R.id.duo_edit_count_tv);
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int c, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete inside afterTextChanged fires the watcher again with the shortened
                // text, which then passes this check.
                if (s.length() > allowed) {
                    ToastHelper.showCenterToast("全部段落最多" + LIMIT + "字");
                    s.delete(allowed, s.length());
                }
                count.setText(s.length() + "/" + allowed);
            }
        });
        // Set after the watcher is attached, so the starting text is checked and the counter is
        // filled.
        editor.setText(text);
        findViewById(R.id.duo_edit_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.duo_edit_confirm_tv).setOnClickListener(v -> {
            // Changes the bean that was passed in and sends that same object back.
            bean.setPy_text(editor.getText().toString());
            setResult(101, new Intent().putExtra("voice_model", bean));
            finish();
        });
    }
}
