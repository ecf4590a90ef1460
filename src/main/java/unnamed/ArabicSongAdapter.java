/*
 * Shows Arabic songs with the English grid's row layout, binding and callbacks, and creates
 * holders of its own subclass.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

/** The Arabic grid: the same rows as the English one, with its own holder type. */
public class ArabicSongAdapter extends EnglishSongAdapter {

    public ArabicSongAdapter(Context context, ArrayList<Song> songs, DownloadListener listener,
                             DownloadManager downloadManager) {
        super(context, songs, listener, downloadManager, "Arabic");
    }

    @Override
    public EnglishSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's row inflation, so the parent's binding finds the same views in this
        // holder type.
        return new ArabicSongViewHolder(inflateRow(parent));
    }

    public static class ArabicSongViewHolder extends EnglishSongViewHolder {
        public ArabicSongViewHolder(View view) {
            super(view);
        }
    }
}
