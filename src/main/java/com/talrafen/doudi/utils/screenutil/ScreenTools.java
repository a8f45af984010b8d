package com.talrafen.doudi.utils.screenutil;

public class ScreenTools {
}
