package com.talrafen.doudi.actyduo;

import com.talrafen.doudi.utils.baseutil.AppManager;

/**
 * The voice details of the first multi-speaker editor: the same screen as the re-edit flow's,
 * and leaving it also closes the voice list it came from.
 */
public class DuoVoiceDetailsActivity extends DuoReVoiceDetailsActivity {

    @Override
    public void finish() {
        super.finish();
        AppManager.get().finishAppoint(DuoVoiceActivity.class);
    }
}
