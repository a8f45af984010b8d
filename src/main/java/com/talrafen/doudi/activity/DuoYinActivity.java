/*
 * Finds each character of "content" that is in the readings table and has no '[' right after it,
 * and lists each one with a short window of the text around it. Tapping a row opens a dialog of
 * that character's readings. Picks are kept by character index in chosen. refresh rebuilds the
 * rows and the preview from places and chosen, and marked writes the text back with each pick in
 * brackets after its character, which the confirm button returns.
 */
package com.talrafen.doudi.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The polyphone editor: lists each character of the text ("content") that has several
 * readings; choosing a reading marks that character as 行[hang2], which synthesis reads as given.
 * "完成" returns the marked text as "duoyin_content" with result 201.
 */
public class DuoYinActivity extends BaseActivity {
    private static final Map<Character, String[]> READINGS = new HashMap<>();

    static {
        // Each row is the character followed by its readings, separated by single spaces; "差 cha4
        // chai1 ci1" gives 差 mapped to [cha4, chai1, ci1].
        String[] table = {"行 xing2 hang2", "长 chang2 zhang3", "重 zhong4 chong2", "还 hai2 huan2", "乐 le4 yue4",
                "得 de2 de5 dei3", "了 le5 liao3", "着 zhe5 zhao2 zhuo2", "中 zhong1 zhong4", "为 wei2 wei4",
                "传 chuan2 zhuan4", "调 diao4 tiao2", "好 hao3 hao4", "地 di4 de5", "和 he2 he4 huo4", "都 dou1 du1",
                "便 bian4 pian2", "朝 chao2 zhao1", "觉 jue2 jiao4", "差 cha4 chai1 ci1", "数 shu4 shu3", "种 zhong3 zhong4",
                "发 fa1 fa4", "量 liang4 liang2", "少 shao3 shao4", "藏 cang2 zang4", "背 bei4 bei1", "空 kong1 kong4", "只 zhi3 zhi1"};
        for (String row : table) {
            String[] parts = row.split(" ");
            String[] readings = new String[parts.length - 1];
            // Copies every part after the first, so a row of n+1 parts yields n readings.
            System.arraycopy(parts, 1, readings, 0, readings.length);
            READINGS.put(parts[0].charAt(0), readings);
        }
    }

    /**
     * Never null once onCreate has run: a missing extra becomes empty, which leaves places empty
     * and the list blank.
     */
    private String content;
    /** The chosen reading by character index. */
    private final Map<Integer, String> chosen = new HashMap<>();
    /**
     * Indexes into content of the listed characters, in text order; list position i stands for
     * places.get(i), and refresh fills rows in the same order, so the two lists stay aligned.
     */
    private final List<Integer> places = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView previewTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duoyin);
        content = getIntent().getStringExtra("content");
        if (content == null) {
            content = "";
        }
        previewTv = findViewById(R.id.duoyin_preview_tv);
        ListView list = findViewById(R.id.duoyin_list);
        for (int i = 0; i < content.length(); i++) {
            // A character already followed by '[' is skipped because it already carries a
            // bracketed reading; in "行[hang2]" index 0 is not listed. The i + 1 < length check
            // keeps the lookahead inside the string.
            if (READINGS.containsKey(content.charAt(i)) && !(i + 1 < content.length() && content.charAt(i + 1) == '[')) {
                places.add(i);
            }
        }
        // The adapter is built over the rows list itself, so refresh clears and refills that list
        // and notifies rather than creating a new adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(position));
        findViewById(R.id.duoyin_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.duoyin_confirm_tv).setOnClickListener(v -> {
            Intent intent = new Intent();
            // Built from chosen at the moment of the tap; characters with no pick stay unmarked in
            // the result.
            intent.putExtra("duoyin_content", marked());
            setResult(201, intent);
            finish();
        });
        // Fills the rows and the preview before the first display, when nothing is picked yet.
        refresh();
    }

    private void choose(int position) {
        // The click position indexes places directly, since rows follows the same order.
        int at = places.get(position);
        String[] readings = READINGS.get(content.charAt(at));
        new AlertDialog.Builder(this)
                .setTitle("选择“" + content.charAt(at) + "”的读音")
                .setItems(readings, (dialog, which) -> {
                    // chosen is keyed by index, so picking again for the same character replaces
                    // the earlier reading.
                    chosen.put(at, readings[which]);
                    refresh();
                })
                .show();
    }

    private void refresh() {
        rows.clear();
        for (int at : places) {
            // The window runs up to three characters before and three after: for at = 1 in a
            // 10-character text, from = 0 and to = 5, so substring stays in range at both ends.
            int from = Math.max(0, at - 3);
            int to = Math.min(content.length(), at + 4);
            String reading = chosen.get(at);
            rows.add(content.substring(from, to) + "  “" + content.charAt(at) + "”：" + (reading == null ? "默认读音" : reading));
        }
        adapter.notifyDataSetChanged();
        // With no polyphones the preview shows a notice instead of the text.
        previewTv.setText(places.isEmpty() ? "文本中没有多音字" : marked());
    }

    /** The text with each chosen reading written after its character. */
    private String marked() {
        // Walks the original text, so the indexes in chosen never shift as brackets are inserted;
        // "重要" with chosen {0: "chong2"} gives "重[chong2]要".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            out.append(content.charAt(i));
            if (chosen.containsKey(i)) {
                out.append('[').append(chosen.get(i)).append(']');
            }
        }
        return out.toString();
    }
}
