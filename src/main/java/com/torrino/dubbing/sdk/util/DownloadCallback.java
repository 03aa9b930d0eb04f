/*
 * Listener for a download's progress updates, its completion and its failure.
 */
package com.torrino.dubbing.sdk.util;

public interface DownloadCallback {
    void onComplete();

    void onDownload(int percent, int current, int total);

    void onError();
}
