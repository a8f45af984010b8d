package com.talrafen.doudi.activity;

/** The page on getting dubbing files and the web version on a computer. */
public class WebPageActivity extends WebActivity {

    @Override
    protected String page() {
        return "pc";
    }
}
