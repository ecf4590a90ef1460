/*
 * Stand-in for the maker's download library (com.winjit.dm): the activity base that owns the
 * DownloadManager stand-in and receives its callbacks on the main thread.
 */
package com.winjit.dm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DownloadActivity extends AppCompatActivity {

    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = new DownloadManager(this);
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public void onDownloadStateChanged(DownloadManager.Status status, String url, String filename) {
    }

    public void onDownloadStatusChanged(Downloader.DownloadStatus status, String url, String filename) {
    }

    public void onItemProgress(String url, int progress) {
    }
}
