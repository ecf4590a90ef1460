/*
 * Stand-in for the maker's download library (com.winjit.dm), which is not served: a small
 * working download manager written from its callers. Each download runs over HTTP on its own
 * thread into dir/fileName, at most maxDownloads at a time, the rest queued. Finished downloads
 * are remembered in SharedPreferences, so they stay COMPLETE across restarts.
 */
package com.winjit.dm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    public enum Status { NOT_STARTED, IN_QUEUE, IN_PROGRESS, COMPLETE, INCOMPLETE }

    private final DownloadActivity activity;
    private final SharedPreferences completed;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Downloader> downloads = new HashMap<>();
    private final LinkedList<Downloader> queue = new LinkedList<>();
    private int running;
    private int maxDownloads = 1;
    boolean resumeEnabled, retryEnabled;
    private boolean notificationEnabled;

    public DownloadManager(DownloadActivity activity) {
        this.activity = activity;
        completed = activity.getSharedPreferences("com.winjit.dm.downloads", Context.MODE_PRIVATE);
    }

    public void setNotificationEnabled(boolean enabled) { notificationEnabled = enabled; }

    public void setResumeEnabled(boolean enabled) { resumeEnabled = enabled; }

    public void setRetryEnabled(boolean enabled) { retryEnabled = enabled; }

    public void setMaxDownloads(int max) { maxDownloads = max; }

    public synchronized void addDownload(String url, String dir, String fileName) {
        Status status = getStatus(url);
        if (status == Status.IN_QUEUE || status == Status.IN_PROGRESS) return;
        new File(dir).mkdirs();
        Downloader downloader = new Downloader(this, url, new File(dir, fileName));
        downloads.put(url, downloader);
        queue.add(downloader);
        changed(downloader, Downloader.DownloadStatus.QUEUED);
        startNext();
    }

    public synchronized Status getStatus(String url) {
        Downloader downloader = downloads.get(url);
        if (downloader != null) return downloader.status;
        String path = completed.getString(url, null);
        return path != null && new File(path).exists() ? Status.COMPLETE : Status.NOT_STARTED;
    }

    public synchronized List<String> getActiveDownloads() {
        List<String> active = new ArrayList<>();
        for (Downloader downloader : downloads.values()) {
            if (downloader.status == Status.IN_QUEUE || downloader.status == Status.IN_PROGRESS) {
                active.add(downloader.url);
            }
        }
        return active;
    }

    public synchronized String getLocalPath(String url) {
        Downloader downloader = downloads.get(url);
        return downloader != null ? downloader.file.getAbsolutePath() : completed.getString(url, null);
    }

    /** Stops the download of url and drops its partial file. */
    public synchronized void cancelDownload(String url) {
        Downloader downloader = downloads.get(url);
        if (downloader == null || downloader.status == Status.COMPLETE) return;
        downloads.remove(url);
        queue.remove(downloader);
        downloader.status = Status.NOT_STARTED;
        downloader.cancel();
        changed(downloader, Downloader.DownloadStatus.CANCELLED);
    }

    private void startNext() {
        while (running < maxDownloads && !queue.isEmpty()) {
            Downloader downloader = queue.poll();
            downloader.status = Status.IN_PROGRESS;
            running++;
            new Thread(downloader, "download " + downloader.url).start();
        }
    }

    synchronized void finished(Downloader downloader, boolean ok) {
        running--;
        if (downloads.get(downloader.url) == downloader) {
            downloader.status = ok ? Status.COMPLETE : Status.INCOMPLETE;
            if (ok) {
                completed.edit().putString(downloader.url, downloader.file.getAbsolutePath()).apply();
                notifyComplete(downloader);
            }
            changed(downloader, ok ? Downloader.DownloadStatus.COMPLETED : Downloader.DownloadStatus.FAILED);
        }
        startNext();
    }

    void progress(final String url, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.onItemProgress(url, percent);
            }
        });
    }

    private void changed(final Downloader downloader, final Downloader.DownloadStatus downloadStatus) {
        final Status status = downloader.status;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String path = downloader.file.getAbsolutePath();
                activity.onDownloadStateChanged(status, downloader.url, path);
                activity.onDownloadStatusChanged(downloadStatus, downloader.url, path);
            }
        });
    }

    private void notifyComplete(Downloader downloader) {
        if (!notificationEnabled) return;
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("downloads", "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(activity, "downloads");
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Download complete")
                .setContentText(downloader.file.getName());
        manager.notify(downloader.url.hashCode(), builder.build());
    }
}
