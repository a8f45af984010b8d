package com.talrafen.doudi.utils.dialogutil;

public class MediaUtils {
}
