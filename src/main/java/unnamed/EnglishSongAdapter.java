/*
 * Binds songs to grid rows and turns each row's taps into DownloadListener calls. Each bind reads
 * the download manager's status for the song url to decide which of the download and cancel
 * buttons show and what the status text says. It takes the percentage from
 * MainActivity.downloadCounts and reads FavouriteStore to label the favourite button. Subclasses
 * change the holder type through onCreateViewHolder and inflateRow, and what a row tap does
 * through rowClicked.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvinor.rhymetime.R;
import com.syvinor.rhymetime.activities.MainActivity;
import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

/**
 * Song grid rows: title, artist, download state and favourite state. A tap on the row plays the
 * song; the buttons download, cancel and mark it. Every callback gets the adapter position and
 * the song's url.
 */
public class EnglishSongAdapter extends RecyclerView.Adapter<EnglishSongAdapter.EnglishSongViewHolder> {
    protected final Context context;
    private final ArrayList<Song> songs;
    protected final DownloadListener listener;
    private final DownloadManager downloadManager;
    private final FavouriteStore favouriteStore;

    public EnglishSongAdapter(Context context, ArrayList<Song> songs, DownloadListener listener,
                              DownloadManager downloadManager, String language) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.downloadManager = downloadManager;
        // Each favourite check reads storage afresh, so a change made elsewhere shows the next
        // time the row is bound.
        favouriteStore = new FavouriteStore(context, FavouriteVideo.class);
    }

    protected View inflateRow(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
    }

    @Override
    public EnglishSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnglishSongViewHolder(inflateRow(parent));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Hook for the row tap. Here it plays the song; subclasses may send it elsewhere.
     */
    protected void rowClicked(int position, String url) {
        listener.onPlayClicked(position, url);
    }

    @Override
    public void onBindViewHolder(final EnglishSongViewHolder holder, int position) {
        final Song song = songs.get(position);
        final String url = song.getUrl();
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        DownloadManager.Status status = downloadManager.getStatus(url);
        // A queued or running download shows only cancel, a complete one shows neither button, and
        // any other status shows only download.
        boolean active = status == DownloadManager.Status.IN_QUEUE || status == DownloadManager.Status.IN_PROGRESS;
        holder.download.setVisibility(active || status == DownloadManager.Status.COMPLETE ? View.GONE : View.VISIBLE);
        holder.cancel.setVisibility(active ? View.VISIBLE : View.GONE);
        Integer progress = MainActivity.downloadCounts.get(url);
        if (status == DownloadManager.Status.COMPLETE) {
            holder.status.setText("Downloaded");
        } else if (status == DownloadManager.Status.IN_PROGRESS) {
            // A running download with no entry in downloadCounts shows 0%; an entry of 37 shows
            // "Downloading 37%".
            holder.status.setText("Downloading " + (progress == null ? 0 : progress) + "%");
        } else {
            holder.status.setText(status == DownloadManager.Status.IN_QUEUE ? "Queued" : "");
        }
        holder.favourite.setText(favouriteStore.isVideoAvailable(url) ? "Remove favourite" : "Add favourite");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it stays current
                // after rows move. It can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                rowClicked(holder.getAdapterPosition(), url);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClicked(holder.getAdapterPosition(), url);
            }
        });
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClicked(holder.getAdapterPosition(), url);
            }
        });
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored state is checked again at click time, not taken from the label. The
                // button text is not changed here; it changes when the row is bound again.
                if (favouriteStore.isVideoAvailable(url)) {
                    favouriteStore.removeFavourite(url);
                } else {
                    favouriteStore.addFavourite(new FavouriteVideo(song.getTitle(), song.getArtist(), url, ""));
                }
                listener.onFavouriteClicked(holder.getAdapterPosition(), url);
            }
        });
    }

    public static class EnglishSongViewHolder extends RecyclerView.ViewHolder {
        final TextView title, artist, status;
        final Button download, cancel, favourite;

        public EnglishSongViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.row_title);
            artist = (TextView) view.findViewById(R.id.row_artist);
            status = (TextView) view.findViewById(R.id.row_status);
            download = (Button) view.findViewById(R.id.row_download);
            cancel = (Button) view.findViewById(R.id.row_cancel);
            favourite = (Button) view.findViewById(R.id.row_favourite);
        }
    }
}
