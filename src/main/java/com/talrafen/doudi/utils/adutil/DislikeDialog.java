/*
 * Builds a ListView of the ad's filter word names and uses it as the dialog's content. Tapping a
 * row closes the dialog and passes the matching FilterWord to the listener set by
 * setOnDislikeItemClick, if one is set.
 */
package com.talrafen.doudi.utils.adutil;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/** The app's own "not interested" dialog for an ad: the ad's reasons, one to pick. */
public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Null until set; with no listener, a tap only closes the dialog.
     */
    private OnDislikeItemClick onDislikeItemClick;

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        // Names are added in the same order as words, so a row position indexes straight back into
        // this list.
        List<FilterWord> words = dislikeInfo.getFilterWords();
        List<String> names = new ArrayList<>();
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Dismisses before calling back, so the dialog closes whether or not a listener is
            // set.
            dismiss();
            if (onDislikeItemClick != null) {
                onDislikeItemClick.onItemClick(words.get(position));
            }
        });
        setContentView(list);
    }

    /**
     * Can be set after construction, because the row handler reads this field at tap time.
     */
    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }
}
