package com.talrafen.doudi.activity;

import com.talrafen.doudi.base.BaseActivity;

public class DuoYinActivity extends BaseActivity {
}
