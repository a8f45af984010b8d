package com.talrafen.doudi.utils.download;

public class FileUtils {
}
