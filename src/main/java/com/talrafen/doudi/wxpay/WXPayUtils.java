package com.talrafen.doudi.wxpay;

public class WXPayUtils {
}
