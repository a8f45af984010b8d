package com.talrafen.doudi.actyduo;

import com.talrafen.doudi.base.BaseActivity;

public class DuoVoiceDetailsActivity extends BaseActivity {
}
