package com.talrafen.doudi.utils.download;

public interface DownloadListener {
}
