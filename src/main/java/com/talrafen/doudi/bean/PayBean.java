/*
 * Describes one pay entry: its days, descriptive strings, int flags for forever, sign and tuijian,
 * a jifen count, original and zhekou prices, and a time split across four long fields. All fields
 * are read-only through getters. Prices are strings, so comparing or summing them needs parsing
 * first.
 */
package com.talrafen.doudi.bean;

import java.io.Serializable;

public class PayBean implements Serializable {

    private int days;
    private String desc;
    private String guige_name;
    /**
     * Int flags, not booleans, so any value the source supplies is kept as is.
     */
    private int is_forever;
    private int is_sign;
    private int is_tuijian;
    private int jifen_count;
    private String original_money;
    private int vip_days_yu;
    /**
     * The four yu_time values are separate longs, and nothing here keeps them consistent, for
     * example by keeping seconds below 60. A countdown must combine them itself: 1 day, 2 hours, 3
     * minutes and 4 seconds is 86400+7200+180+4 = 93784 seconds.
     */
    private long yu_time_days;
    private long yu_time_hour;
    private long yu_time_minute;
    private long yu_time_second;
    private String zhekou_money;

    public int getDays() {
        return days;
    }

    public String getDesc() {
        return desc;
    }

    public String getGuige_name() {
        return guige_name;
    }

    public int getIs_forever() {
        return is_forever;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public int getIs_tuijian() {
        return is_tuijian;
    }

    public int getJifen_count() {
        return jifen_count;
    }

    public String getOriginal_money() {
        return original_money;
    }

    public int getVip_days_yu() {
        return vip_days_yu;
    }

    public long getYu_time_days() {
        return yu_time_days;
    }

    public long getYu_time_hour() {
        return yu_time_hour;
    }

    public long getYu_time_minute() {
        return yu_time_minute;
    }

    public long getYu_time_second() {
        return yu_time_second;
    }

    public String getZhekou_money() {
        return zhekou_money;
    }
}
