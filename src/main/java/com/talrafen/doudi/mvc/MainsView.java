/*
 * Holds the main screen's radio group and its four tab buttons, and shows or hides each button
 * from a string flag. The fields are public and are not assigned here, so they must be set before
 * any setter is called. A button is shown only when its flag is exactly "1"; any other value,
 * including null, hides it with GONE.
 */
package com.talrafen.doudi.mvc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

/**
 * @基本功能: 主页按钮显示控制
 * @File:MainsView
 */

public class MainsView extends RelativeLayout {
    public RadioGroup mainRadioGroup;
    public RadioButton fBtn, sBtn, tBtn, foBtn;

    public MainsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the label of the third button.
     */
    public void setText(String txt){
        tBtn.setText(txt);
    }

    public void setShouViewGone(String flg){
        if ("1".equals(flg)){
            fBtn.setVisibility(VISIBLE);
        }else {
            fBtn.setVisibility(GONE);
        }
    }
    public void setShowZhuan(String flg){
        if ("1".equals(flg)){
            sBtn.setVisibility(VISIBLE);
        }else {
            sBtn.setVisibility(GONE);
        }
    }

    public void setGuaViewGone(String flg){
        if ("1".equals(flg)){
            tBtn.setVisibility(VISIBLE);
        }else {
            tBtn.setVisibility(GONE);
        }
    }

    public void setShowMy(String flg){
        if ("1".equals(flg)){
            foBtn.setVisibility(VISIBLE);
        }else {
            foBtn.setVisibility(GONE);
        }
    }


    public void initModule() {

    }
}
