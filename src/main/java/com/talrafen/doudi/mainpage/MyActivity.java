package com.talrafen.doudi.mainpage;

import com.talrafen.doudi.base.BaseActivity;

public class MyActivity extends BaseActivity {
}
