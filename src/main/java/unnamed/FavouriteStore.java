/*
 * Each read parses the whole stored JSON array afresh, and each change reads, edits and writes
 * back the full list. apply writes to disk in the background but updates the in-memory preferences
 * at once, so a read right after a change sees it. Every store built with the same class shares
 * one preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Keeps the favourites across restarts as a JSON list in SharedPreferences named after the stored
 * class.
 */
public class FavouriteStore {
    private final SharedPreferences prefs;

    public FavouriteStore(Context context, Class<FavouriteVideo> type) {
        prefs = context.getSharedPreferences(type.getName(), Context.MODE_PRIVATE);
    }

    /** The stored favourites, oldest first; empty, never null, when none are stored. */
    public ArrayList<FavouriteVideo> getFavourites() {
        ArrayList<FavouriteVideo> favourites = new ArrayList<>();
        try {
            // With nothing stored, this parses "[]" and returns an empty list. A malformed entry
            // stops parsing and keeps only the favourites read before it.
            JSONArray list = new JSONArray(prefs.getString("favourites", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                favourites.add(new FavouriteVideo(item.getString("name"), item.getString("artist"),
                        item.getString("url"), item.getString("imageUrl")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favourites;
    }

    /** Whether a favourite with this url is stored. */
    public boolean isVideoAvailable(String url) {
        for (FavouriteVideo favourite : getFavourites()) {
            // The match ignores case, so urls that differ only in case count as the same
            // favourite.
            if (favourite.getUrl().equalsIgnoreCase(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for a duplicate url; the song adapter checks isVideoAvailable
     * first.
     */
    public void addFavourite(FavouriteVideo favourite) {
        ArrayList<FavouriteVideo> favourites = getFavourites();
        favourites.add(favourite);
        save(favourites);
    }

    public void removeFavourite(String url) {
        ArrayList<FavouriteVideo> favourites = getFavourites();
        // Walks backwards so that a removal doesn't shift entries still to be checked. Every
        // case-insensitive match is removed, duplicates included.
        for (int i = favourites.size() - 1; i >= 0; i--) {
            if (favourites.get(i).getUrl().equalsIgnoreCase(url)) {
                favourites.remove(i);
            }
        }
        save(favourites);
    }

    private void save(ArrayList<FavouriteVideo> favourites) {
        JSONArray list = new JSONArray();
        try {
            for (FavouriteVideo favourite : favourites) {
                list.put(new JSONObject().put("name", favourite.getName()).put("artist", favourite.getArtist())
                        .put("url", favourite.getUrl()).put("imageUrl", favourite.getImageUrl()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString("favourites", list.toString()).apply();
    }
}
