/*
 * Independent static helpers that share no state: prefix truncation, thousands grouping of an int,
 * detection of common Chinese characters, copying text to the clipboard, joining a string list
 * with a separator, and mapping null to an empty string.
 */
package com.talrafen.doudi.utils.baseutil;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 判断字符串是否为空。为空则不用去计算，直接输出空字符串，否则截取前length个字符
     */
    public static String jieQu(String main,int length){
        // Truncation example: `jieQu("abcdef", 3)` gives `"abc"`, and a length of 6 or more
        // returns the input unchanged. A negative length reaches `substring` and throws.
        if (ExampleUtil.isEmpty(main)){
            return "";
        }else {
            if (main.length()>length){
                return main.substring(0,length);
            }else {
                return main;
            }
        }
    }

    /**
     * 分割每千数字
     */
    public static String  separatorStr(int number){
        // Grouping uses the default locale's symbols. For example, 1234567 becomes `"1,234,567"`
        // and -1234 becomes `"-1,234"` under an English locale.
        DecimalFormat mDecimalFormat = new DecimalFormat();
        mDecimalFormat.applyPattern("#,###");
        return mDecimalFormat.format(number);
    }

    /**
     * 判断字符串是否包含中文
     */
    public static boolean isContainChinese(String str) {
        // The range covers only the basic CJK Unified Ideographs block, and one matching character
        // is enough to return true. A null `str` throws from `matcher`.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = pattern.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 复制文本到剪贴板
     * @param activity  上下文
     * @param str  要复制的文本
     */
    public static void copyStr(Activity activity, String str){
        ClipboardManager clip = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(str);
    }

    public static String listToStringId(List<String> list, String key){
        StringBuilder stringBuilder=new StringBuilder();
        // The separator goes only between elements. For example, `["a","b","c"]` with `","` gives
        // `"a,b,c"`, and an empty list gives `""`.
        for(int i=0;i<list.size();i++){
            stringBuilder.append(list.get(i));
            if(i<(list.size()-1)){
                stringBuilder.append(key);
            }
        }
        return stringBuilder.toString();
    }

    /*
     * 当传进来的数据为空时，将其转化为空字符串
     */
    public static String toVoidNull(String a) {
        if (a==null) {
            a="";
        }
        return a;
    }

}
