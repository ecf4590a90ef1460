/*
 * Builds the catalogue lazily on the first getInstance call. It reads catalogue.json from the
 * class path into memory, then parses the categories and two song lists. An I/O error or malformed
 * JSON ends construction with IllegalStateException, and no instance is stored, so the next call
 * tries again. The getters return the stored lists themselves, shared by every caller.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The catalogue of categories and songs, read once from catalogue.json on the class path. Media
 * paths are joined to Constants.mediaBaseUrl as they are read.
 */
public class CategoryRepository {
    private static CategoryRepository instance;
    private final ArrayList<Category> categories = new ArrayList<>();
    private final ArrayList<Song> allSongs;
    private final ArrayList<Song> arabicSongs;

    /**
     * Synchronized so two threads racing on first use cannot build two instances.
     */
    public static synchronized CategoryRepository getInstance() {
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

    private CategoryRepository() {
        try (InputStream in = CategoryRepository.class.getResourceAsStream("/catalogue.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1, then decodes the whole buffer as UTF-8 at
            // once, so a multi-byte character split across chunks still decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject catalogue = new JSONObject(bytes.toString("UTF-8"));
            JSONArray list = catalogue.getJSONArray("categories");
            for (int i = 0; i < list.length(); i++) {
                categories.add(new Category(list.getJSONObject(i).getString("title"), list.getJSONObject(i).getInt("type")));
            }
            allSongs = readSongs(catalogue.getJSONArray("songs"));
            arabicSongs = readSongs(catalogue.getJSONArray("arabic"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json cannot be read", e);
        }
    }

    private static ArrayList<Song> readSongs(JSONArray list) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject song = list.getJSONObject(i);
            // Both urls are joined to the base, but an empty altUrl stays empty rather than
            // becoming the bare base. For example, with base "B/", url "a.mp3" becomes "B/a.mp3"
            // and altUrl "" stays "".
            String altUrl = song.getString("altUrl");
            songs.add(new Song(song.getString("title"), song.getString("artist"), song.getString("description"),
                    song.getString("language"), song.getString("category"), song.getString("subCategory"),
                    Constants.mediaBaseUrl + song.getString("url"),
                    altUrl.isEmpty() ? "" : Constants.mediaBaseUrl + altUrl));
        }
        return songs;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public ArrayList<Song> getAllSongs() {
        return allSongs;
    }

    public ArrayList<Song> getArabicSongs() {
        return arabicSongs;
    }
}
