package com.talrafen.doudi.activity;

import com.talrafen.doudi.base.BaseActivity;

public class Md5PlayActivity extends BaseActivity {
}
