/*
 * Wraps one app-wide SharedPreferences file behind static typed getters and setters, each bound to
 * a fixed key constant. `init` must run first to assign the shared static `sp`. Until it does,
 * every setter silently does nothing, and every getter returns its hard-coded fallback, which is
 * the same value it returns when the key was never written. Writes go through `apply()`, so they
 * reach the in-memory map at once and reach disk asynchronously. `clearCache` resets only the
 * account-related subset of keys.
 */
package com.talrafen.doudi.utils.baseutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *SharedPreferences的数据存储和处理
 */
public class SharePManager {

    /**
     * These strings are the on-disk key names. Renaming a value leaves data already saved under
     * the old name unreadable through these accessors.
     */
    private static final String KEY_CACHED_VIP="cached_vip";
    private static final String CACHED_VIP_END="CACHED_VIP_END";
    private static final String CACHED_VIP_TYPE="CACHED_VIP_TYPE";
    private static final String Cache_Jifen="Cache_Jifen";
    private static final String Cache_Zishu="Cache_Zishu";
    private static final String KEY_CACHED_USERNAME="cached_username";
    private static final String KEY_CACHED_PHONE="cached_phone";
    private static final String KEY_CACHED_USERID="cached_userid";
    private static final String KEY_CACHED_USERHEAD="cached_userhead";
    private static final String DEVICE_ID="cached_deviceid";
    private static final String USER_IMEI="cached_imei";
    private static final String USER_IMEI1="cached_imei1";
    private static final String USER_MAC="USER_MAC";
    private static final String USER_ANDROID="USER_ANDROID";
    private static final String USER_OAID="USER_OAID";
    private static final String USER_MODEL="USER_MODEL";
    private static final String CACHED_EDIT_CONTENT="CACHED_CONTENT";
    /**
     * Keys whose getter falls back to something other than empty, false or 0 are this one, the
     * current-day key, `IS_DAOJI_TAN`, `CachedCount`, `IS_ALLOW_STORAGE` and the three WX keys, so
     * their absence cannot be detected by comparing against those values.
     */
    private static final String USE_VOICE_UUID="USE_VOICE_UUID";//使用的语音id
    private static final String CACHED_WX_UNIONID="CachedWxUnionid";//微信unionid
    private static final String CACHED_WX_OPPENID="CachedWxOpenId";//微信openid
    private static final String CACHED_CORRENT_DAY="CACHED_CORRENT_DAY";

    private static final String CachedCount="CachedCount";
    private static final String ShowYinsi="ShowYinsi";
    private static final String IS_DAOJI_TAN="IS_DAOJI_TAN";
    private static final String IS_SY_TAN="IS_SY_TAN";
    private static final String KEY_CACHED_SHAONIAN="KEY_CACHED_SHAONIAN";//是否开启少年模式的时间
    private static final String IS_OPEN_SHAONIAN="IS_OPEN_SHAONIAN";//是否开启少年模式
    private static final String IS_FIRST_LANUCH="IS_FIRST_LANUCH";//是否首次登录
    private static final String IS_LANUCH="IS_LANUCH";//是否登录到主页
    private static final String IS_LANUCH_START="IS_LANUCH_START";
    private static final String IS_SHOW_KEFU="IS_SHOW_KEFU";//是否一次打开客服
    private static final String IS_ALLOW_KEFU="IS_ALLOW_KEFU";//是否可以使用客服
    private static final String IS_READ_XIEYI="IS_READ_XIEYI";//是否阅读协议
    private static final String IS_TAN_SHOUY="IS_TAN_SHOUY";//是否领取收益弹窗
    /**
     * Each key must always be written with the same type. `SharedPreferences` throws
     * `ClassCastException` when, for example, `getBoolean` reads a key stored with `putInt`.
     */
    private static final String IS_INIT_Chat="IS_INIT_Chat";
    private static final String IS_ALLOW="IS_ALLOW";//是否同意隐私协议
    private static final String IS_SHOW_SCROLL="IS_SHOW_SCROLL";//是否自动滚动
    private static final String WX_APP_ID="WX_APP_ID";//微信APPID
    private static final String WX_SHANGHU_ID="WX_SHANGHU_ID";//微信商户号
    private static final String WX_ZHIFU_KEY="WX_ZHIFU_KEY";//微信支付密钥
    private static final String IS_ALLOW_STORAGE="IS_ALLOW_STORAGE";
    /**
     * Single handle shared by every accessor. It stays null until `init` runs, and all methods
     * check it before touching storage.
     */
    private static SharedPreferences sp;

    /**
     * `MODE_PRIVATE` limits the file to this app. Calling `init` again with another `spName`
     * redirects every later read and write to that file; values in the previous file are not
     * copied over.
     */
    public static void init(Context context, String spName) {
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * The value is stored as an opaque string. Nothing here parses or validates it as a date.
     */
    public static void setCACHED_CORRENT_DAY(String key) {
        if (sp != null)
            sp.edit().putString(CACHED_CORRENT_DAY, key).apply();
    }
    /**
     * Unlike most string getters here, the fallback is a fixed date literal rather than an empty
     * string. It is returned both when the key is absent and when `init` has not run.
     */
    public static String getCACHED_CORRENT_DAY() {
        if (sp != null)
            return sp.getString(CACHED_CORRENT_DAY, "2022-05-01");
        return "2022-05-01";
    }

    public static void setIS_DAOJI_TAN(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_DAOJI_TAN, value).apply();
    }
    /**
     * This flag defaults to true. `clearCache` also writes true, so after a reset it reads the
     * same as on a fresh install.
     */
    public static boolean getIS_DAOJI_TAN() {
        if (sp != null)
            return sp.getBoolean(IS_DAOJI_TAN, true);
        return true;
    }
    public static void setIS_SY_TAN(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_SY_TAN, value).apply();
    }
    public static boolean getIS_SY_TAN() {
        if (sp != null)
            return sp.getBoolean(IS_SY_TAN, false);
        return false;
    }
    public static void setIS_OPEN_SHAONIAN(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_OPEN_SHAONIAN, value).apply();
    }
    public static boolean getIS_OPEN_SHAONIAN() {
        if (sp != null)
            return sp.getBoolean(IS_OPEN_SHAONIAN, false);
        return false;
    }
    /**
     * Although named like a flag, this key stores an int. Any value the caller passes is kept as
     * is.
     */
    public static void setIS_FIRST_LANUCH(int value) {
        if (sp != null)
            sp.edit().putInt(IS_FIRST_LANUCH, value).apply();
    }
    /**
     * Returns 0 when unset. Because this is an int and not a boolean, callers can encode more than
     * two states.
     */
    public static int getIS_FIRST_LANUCH() {
        if (sp != null)
            return sp.getInt(IS_FIRST_LANUCH, 0);
        return 0;
    }
    public static void setIS_LANUCH(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_LANUCH, value).apply();
    }
    public static boolean getIS_LANUCH() {
        if (sp != null)
            return sp.getBoolean(IS_LANUCH, false);
        return false;
    }
    public static void setIS_LANUCH_START(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_LANUCH_START, value).apply();
    }
    public static boolean getIS_LANUCH_START() {
        if (sp != null)
            return sp.getBoolean(IS_LANUCH_START, false);
        return false;
    }
    public static void setIS_SHOW_KEFU(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_SHOW_KEFU, value).apply();
    }
    public static boolean getIS_SHOW_KEFU() {
        if (sp != null)
            return sp.getBoolean(IS_SHOW_KEFU, false);
        return false;
    }
    public static void setIS_ALLOW_KEFU(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_ALLOW_KEFU, value).apply();
    }
    public static boolean getIS_ALLOW_KEFU() {
        if (sp != null)
            return sp.getBoolean(IS_ALLOW_KEFU, false);
        return false;
    }
    public static void setIS_READ_XIEYI(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_READ_XIEYI, value).apply();
    }
    public static boolean getIS_READ_XIEYI() {
        if (sp != null)
            return sp.getBoolean(IS_READ_XIEYI, false);
        return false;
    }

    public static void setIS_TAN_SHOUY(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_TAN_SHOUY, value).apply();
    }
    public static boolean getIS_TAN_SHOUY() {
        if (sp != null)
            return sp.getBoolean(IS_TAN_SHOUY, false);
        return false;
    }

    public static void setIS_ALLOW(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_ALLOW, value).apply();
    }
    public static boolean getIS_ALLOW() {
        if (sp != null)
            return sp.getBoolean(IS_ALLOW, false);
        return false;
    }
    public static void setIS_INIT_Chat(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_INIT_Chat, value).apply();
    }
    public static boolean getIS_INIT_Chat() {
        if (sp != null)
            return sp.getBoolean(IS_INIT_Chat, false);
        return false;
    }
    public static void setIS_SHOW_SCROLL(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_SHOW_SCROLL, value).apply();
    }
    public static boolean getIS_SHOW_SCROLL() {
        if (sp != null)
            return sp.getBoolean(IS_SHOW_SCROLL, false);
        return false;
    }
    /**
     * Stores the caller's string verbatim under the young-mode time key. An empty string is
     * indistinguishable from "never set" when read back.
     */
    public static void setKEY_CACHED_SHAONIAN(String key) {
        if (sp != null)
            sp.edit().putString(KEY_CACHED_SHAONIAN, key).apply();
    }
    public static String getKEY_CACHED_SHAONIAN() {
        if (sp != null)
            return sp.getString(KEY_CACHED_SHAONIAN, "");
        return "";
    }

    /**
     * This is one of the six string keys that `clearCache` overwrites with an empty string.
     */
    public static void setCachedUsername(String key) {
        if (sp != null)
            sp.edit().putString(KEY_CACHED_USERNAME, key).apply();
    }
    public static String getCachedUsername() {
        if (sp != null)
            return sp.getString(KEY_CACHED_USERNAME, "");
        return "";
    }

    public static void setCACHED_WX_OPPENID(String key) {
        if (sp != null)
            sp.edit().putString(CACHED_WX_OPPENID, key).apply();
    }
    public static String getCACHED_WX_OPPENID() {
        if (sp != null)
            return sp.getString(CACHED_WX_OPPENID, "");
        return "";
    }

    public static void setCACHED_WX_UNIONID(String key) {
        if (sp != null)
            sp.edit().putString(CACHED_WX_UNIONID, key).apply();
    }
    public static String getCACHED_WX_UNIONID() {
        if (sp != null)
            return sp.getString(CACHED_WX_UNIONID, "");
        return "";
    }
    /**
     * The fallback `"001"` is returned whenever no voice id has been saved or `init` has not run.
     * Storing an empty string overrides it, and the getter then returns `""`.
     */
    public static void setUSE_VOICE_UUID(String key) {
        if (sp != null)
            sp.edit().putString(USE_VOICE_UUID, key).apply();
    }
    public static String getUSE_VOICE_UUID() {
        if (sp != null)
            return sp.getString(USE_VOICE_UUID, "001");
        return "001";
    }

    /**
     * `apply()` does not block. A read right after this call already sees the new content, even
     * though the disk write may still be pending.
     */
    public static void setCACHED_EDIT_CONTENT(String cachedContent) {
        if (sp != null)
            sp.edit().putString(CACHED_EDIT_CONTENT, cachedContent).apply();
    }

    public static String getCACHED_EDIT_CONTENT() {
        if (sp != null)
            return sp.getString(CACHED_EDIT_CONTENT, "");
        return "";
    }

    public static void setCachedUserid(String userId) {
        if (sp != null)
            sp.edit().putString(KEY_CACHED_USERID, userId).apply();
    }

    public static String getCachedUserid() {
        if (sp != null)
            return sp.getString(KEY_CACHED_USERID, "");
        return "";
    }

    public static void setCachedPhone(String num) {
        if (sp != null)
            sp.edit().putString(KEY_CACHED_PHONE, num).apply();
    }
    public static String getCachedPhone() {
        if (sp != null)
            return sp.getString(KEY_CACHED_PHONE, "");
        return "";
    }

    public static void setCachedUserHead(String headpic) {
        if (sp != null)
            sp.edit().putString(KEY_CACHED_USERHEAD, headpic).apply();
    }

    public static String getCachedUserHead() {
        if (sp != null)
            return sp.getString(KEY_CACHED_USERHEAD, "");
        return "";
    }
    /**
     * Device identifiers are cached as plain strings. Empty is the fallback, so an empty result
     * means "not cached yet" unless an empty string was written deliberately.
     */
    public static void setCachedDeviceID(String deviceID) {
        if (sp != null)
            sp.edit().putString(DEVICE_ID, deviceID).apply();
    }

    public static String getCachedDeviceID() {
        if (sp != null)
            return sp.getString(DEVICE_ID, "");
        return "";
    }
    public static void setUSER_IMEI(String imei) {
        if (sp != null)
            sp.edit().putString(USER_IMEI, imei).apply();
    }

    public static String getUSER_IMEI() {
        if (sp != null)
            return sp.getString(USER_IMEI, "");
        return "";
    }
    public static void setUSER_IMEI1(String imei1) {
        if (sp != null)
            sp.edit().putString(USER_IMEI1, imei1).apply();
    }

    public static String getUSER_IMEI1() {
        if (sp != null)
            return sp.getString(USER_IMEI1, "");
        return "";
    }
    public static void setUSER_MAC(String mac) {
        if (sp != null)
            sp.edit().putString(USER_MAC, mac).apply();
    }

    public static String getUSER_MAC() {
        if (sp != null)
            return sp.getString(USER_MAC, "");
        return "";
    }
    public static void setUSER_ANDROID(String adroid) {
        if (sp != null)
            sp.edit().putString(USER_ANDROID, adroid).apply();
    }

    public static String getUSER_ANDROID() {
        if (sp != null)
            return sp.getString(USER_ANDROID, "");
        return "";
    }

    public static void setUSER_MODEL(String model) {
        if (sp != null)
            sp.edit().putString(USER_MODEL, model).apply();
    }

    public static String getUSER_MODEL() {
        if (sp != null)
            return sp.getString(USER_MODEL, "");
        return "";
    }

    public static void setUSER_OAID(String oaid) {
        if (sp != null)
            sp.edit().putString(USER_OAID, oaid).apply();
    }

    public static String getUSER_OAID() {
        if (sp != null)
            return sp.getString(USER_OAID, "");
        return "";
    }

    /**
     * The int is stored without range checks, so negative values are kept too.
     */
    public static void setCachedCount(int count) {
        if (sp != null)
            sp.edit().putInt(CachedCount, count).apply();
    }

    /**
     * The fallback is 3, not 0. A fresh install or an uninitialised `sp` therefore reports 3.
     */
    public static int getCachedCount() {
        if (sp != null)
            return sp.getInt(CachedCount, 3);
        return 3;
    }

    public static void setShowYinsi(int showYinsi) {
        if (sp != null)
            sp.edit().putInt(ShowYinsi, showYinsi).apply();
    }

    public static int getShowYinsi() {
        if (sp != null)
            return sp.getInt(ShowYinsi, 0);
        return 0;
    }

    /**
     * `clearCache` writes 0 here. That equals the getter's fallback, so a cleared account and a
     * never-set one read alike.
     */
    public static void setCachedVip(int isVip) {
        if (sp != null)
            sp.edit().putInt(KEY_CACHED_VIP, isVip).apply();
    }

    public static int getCachedVip() {
        if (sp != null)
            return sp.getInt(KEY_CACHED_VIP, 0);
        return 0;
    }

    /**
     * The VIP end and VIP type keys are not touched by `clearCache`, so they survive a reset while
     * the VIP flag goes back to 0.
     */
    public static void setCACHED_VIP_END(String vipEnd) {
        if (sp != null)
            sp.edit().putString(CACHED_VIP_END, vipEnd).apply();
    }

    public static String getCACHED_VIP_END() {
        if (sp != null)
            return sp.getString(CACHED_VIP_END, "");
        return "";
    }

    public static void setCACHED_VIP_TYPE(int vipType) {
        if (sp != null)
            sp.edit().putInt(CACHED_VIP_TYPE, vipType).apply();
    }

    public static int getCACHED_VIP_TYPE() {
        if (sp != null)
            return sp.getInt(CACHED_VIP_TYPE, 0);
        return 0;
    }

    /**
     * Whatever int is passed is written under the `Cache_Jifen` key. The getter returns 0 when
     * unset.
     */
    public static void setCache_Jifen(int vipType) {
        if (sp != null)
            sp.edit().putInt(Cache_Jifen, vipType).apply();
    }

    public static int getCache_Jifen() {
        if (sp != null)
            return sp.getInt(Cache_Jifen, 0);
        return 0;
    }

    public static void setCache_Zishu(int vipType) {
        if (sp != null)
            sp.edit().putInt(Cache_Zishu, vipType).apply();
    }

    public static int getCache_Zishu() {
        if (sp != null)
            return sp.getInt(Cache_Zishu, 0);
        return 0;
    }

    public static void setWX_APP_ID(String appid) {
        if (sp != null)
            sp.edit().putString(WX_APP_ID, appid).apply();
    }

    /**
     * When the key is absent or `init` has not run, a fixed literal is returned. The result is
     * therefore never empty unless an empty string was stored with the setter.
     */
    public static String getWX_APP_ID() {
        if (sp != null)
            return sp.getString(WX_APP_ID, "YOUR_WX_APP_ID");
        return "YOUR_WX_APP_ID";
    }

    public static void setWX_SHANGHU_ID(String appid) {
        if (sp != null)
            sp.edit().putString(WX_SHANGHU_ID, appid).apply();
    }

    /**
     * Follows the same fallback rule as `getWX_APP_ID`, with its own literal.
     */
    public static String getWX_SHANGHU_ID() {
        if (sp != null)
            return sp.getString(WX_SHANGHU_ID, "YOUR_WX_MERCHANT_ID");
        return "YOUR_WX_MERCHANT_ID";
    }

    public static void setWX_ZHIFU_KEY(String key) {
        if (sp != null)
            sp.edit().putString(WX_ZHIFU_KEY, key).apply();
    }

    /**
     * Follows the same fallback rule as the other WX getters. `clearCache` leaves all three WX
     * payment keys untouched.
     */
    public static String getWX_ZHIFU_KEY() {
        if (sp != null)
            return sp.getString(WX_ZHIFU_KEY, "YOUR_WX_PAY_KEY");
        return "YOUR_WX_PAY_KEY";
    }

    public static void setIS_ALLOW_STORAGE(boolean value) {
        if (sp != null)
            sp.edit().putBoolean(IS_ALLOW_STORAGE, value).apply();
    }
    /**
     * Defaults to true, so this reads as allowed until false is explicitly stored.
     */
    public static boolean getIS_ALLOW_STORAGE() {
        if (sp != null)
            return sp.getBoolean(IS_ALLOW_STORAGE, true);
        return true;
    }

    /**
     * Does nothing before `init`. Each setter opens its own editor and calls `apply()`, so this
     * issues eight separate commits rather than one atomic one; a reader in between can see a
     * partially reset state. Values are overwritten instead of removed, so the getters afterwards
     * return `""`, 0 and true, matching their fallbacks. Device ids, VIP end and type, points,
     * other flags and the WX payment keys are kept.
     */
    public static void clearCache(){
        if(sp != null){
            setCachedPhone("");
            setCachedUsername("");
            setCachedUserid("");
            setCachedUserHead("");
            setCACHED_WX_OPPENID("");
            setCACHED_WX_UNIONID("");
            setCachedVip(0);
            setIS_DAOJI_TAN(true);
        }
    }


}
