package com.talrafen.doudi.utils;

public class MediaFile {
}
