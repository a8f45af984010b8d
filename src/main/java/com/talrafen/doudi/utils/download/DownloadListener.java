package com.talrafen.doudi.utils.download;

/** Progress of one download, reported from the download thread. */
public interface DownloadListener {
    void onStart();

    void onProgress(int currentLength);

    void onFinish(String localPath);

    void onFailure(String erroInfo);
}
