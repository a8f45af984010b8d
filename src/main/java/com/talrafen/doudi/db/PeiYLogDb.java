package com.talrafen.doudi.db;

import org.litepal.crud.DataSupport;

/** A dubbing saved on the device: its file, when, the voice and the text. */
public class PeiYLogDb extends DataSupport {
    public String file_path;
    public String create_time;
    public String voice_name;
    public String word;
}
