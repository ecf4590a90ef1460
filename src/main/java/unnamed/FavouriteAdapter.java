/*
 * Shows stored favourites in the song grid. Each favourite becomes a Song with its name, artist
 * and url, its image url in the altUrl slot, and the other fields empty. A row tap goes to
 * onItemClicked instead of onPlayClicked. The list is converted once at construction, so later
 * favourite changes need a new adapter.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

/** The favourites grid: song rows whose tap goes to onItemClicked, where FavouriteFragment plays. */
public class FavouriteAdapter extends EnglishSongAdapter {

    public FavouriteAdapter(Context context, ArrayList<FavouriteVideo> favourites, DownloadListener listener,
                            DownloadManager downloadManager) {
        super(context, toSongs(favourites), listener, downloadManager, "");
    }

    private static ArrayList<Song> toSongs(ArrayList<FavouriteVideo> favourites) {
        ArrayList<Song> songs = new ArrayList<>();
        for (FavouriteVideo favourite : favourites) {
            songs.add(new Song(favourite.getName(), favourite.getArtist(), "", "", "", "",
                    favourite.getUrl(), favourite.getImageUrl()));
        }
        return songs;
    }

    @Override
    public EnglishSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same row layout and views, wrapped in this adapter's own holder subclass.
        return new ViewHolder(inflateRow(parent));
    }

    @Override
    protected void rowClicked(int position, String url) {
        listener.onItemClicked(position, url);
    }

    public static class ViewHolder extends EnglishSongViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
