package com.talrafen.doudi.bean;

import java.io.Serializable;

/** A local audio file offered as music. */
public class SongBean implements Serializable {
    public String song;
    public String path;
    public long size;
    public boolean isChoose;
}
