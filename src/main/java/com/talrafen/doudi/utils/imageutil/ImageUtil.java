package com.talrafen.doudi.utils.imageutil;

public class ImageUtil {
}
