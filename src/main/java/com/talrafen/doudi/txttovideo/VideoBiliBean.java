/*
 * Holds the aspect-ratio options shown by VideoBiliAdapter, each pairing a ratio label with a
 * drawable resource id. It also holds the index of the selected option, which the adapter writes
 * while binding.
 */
package com.talrafen.doudi.txttovideo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoBiliBean {


    private List<BiliBean> biliBean;
    private int selectIndex;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * When no list was set, this returns a new empty list on each call, so items added to it are
     * not kept.
     */
    public List<BiliBean> getBiliBean() {
        if (biliBean == null) {
            return new ArrayList<>();
        }
        return biliBean;
    }

    public void setBiliBean(List<BiliBean> biliBean) {
        this.biliBean = biliBean;
    }


    public static class BiliBean {


        private Integer imgPath;

        public Integer getImgPath() {
            return imgPath;
        }

        public void setImgPath(Integer imgPath) {
            this.imgPath = imgPath;
        }

        private String bili;

        public String getBili() {
            return TextUtils.isEmpty(bili) ? "" : bili;
        }

        public void setBili(String bili) {
            this.bili = bili;
        }
    }
}
