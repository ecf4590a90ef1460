package unnamed;

/** Row callbacks of the song and favourite grids, with the row's adapter position and url. */
public interface DownloadListener extends DownloadStatusListener {
    void onFavouriteClicked(int position, String url);

    void onDownloadClicked(int position, String url);

    void onCancelClicked(int position, String url);

    void onItemClicked(int position, String url);

    void onPlayClicked(int position, String url);
}
