/*
 * Callbacks that report a download's progress and status changes, keyed by url.
 */
package unnamed;

import com.winjit.dm.Downloader;

public interface DownloadStatusListener {
    void onItemDownloadProgressChanged(String url, int progress);

    void onDownloadStatusChanged(Downloader.DownloadStatus status, String url, String fileName);
}
