/*
 * Immutable record of one song's text fields and media urls, built by the catalogue reader and by
 * the favourites grid.
 */
package unnamed;

public class Song {
    /**
     * All fields are final and set only in the constructor. The favourites grid passes empty
     * description, language, category and sub-category, and its image url as altUrl.
     */
    private final String title, artist, description, language, category, subCategory, url, altUrl;

    /** url is the song's media file; altUrl is a second source of it and may be empty. */
    public Song(String title, String artist, String description, String language, String category,
                String subCategory, String url, String altUrl) {
        this.title = title;
        this.artist = artist;
        this.description = description;
        this.language = language;
        this.category = category;
        this.subCategory = subCategory;
        this.url = url;
        this.altUrl = altUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getUrl() {
        return url;
    }

    public String getAltUrl() {
        return altUrl;
    }
}
