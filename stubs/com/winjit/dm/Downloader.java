/*
 * Stand-in for the maker's download library (com.winjit.dm): one HTTP download of the
 * DownloadManager stand-in. It writes into "<file>.part" and renames it when done; a partial file
 * is resumed with a Range request, and a failed attempt is tried once more when retry is on.
 */
package com.winjit.dm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader implements Runnable {

    public enum DownloadStatus { QUEUED, COMPLETED, FAILED, CANCELLED }

    final DownloadManager manager;
    final String url;
    final File file;
    final File partFile;
    volatile DownloadManager.Status status = DownloadManager.Status.IN_QUEUE;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    Downloader(DownloadManager manager, String url, File file) {
        this.manager = manager;
        this.url = url;
        this.file = file;
        this.partFile = new File(file.getPath() + ".part");
    }

    void cancel() {
        cancelled = true;
        HttpURLConnection open = connection;
        if (open != null) open.disconnect();
        partFile.delete();
    }

    @Override
    public void run() {
        boolean ok = false;
        for (int attempt = 0; !ok && !cancelled && attempt < (manager.retryEnabled ? 2 : 1); attempt++) {
            try {
                download();
                ok = !cancelled && partFile.renameTo(file);
            } catch (IOException e) {
                ok = false;
            }
        }
        if (cancelled) partFile.delete();
        manager.finished(this, ok);
    }

    private void download() throws IOException {
        long done = manager.resumeEnabled && partFile.exists() ? partFile.length() : 0;
        connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) done = 0;
            long total = connection.getContentLengthLong() < 0 ? -1 : done + connection.getContentLengthLong();
            int percent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partFile, append)) {
                byte[] buffer = new byte[8192];
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        manager.progress(url, percent);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
