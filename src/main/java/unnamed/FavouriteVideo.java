package unnamed;

/** What a favourite keeps of a song; url is the key downloads use. */
public class FavouriteVideo {
    private final String name, artist, url, imageUrl;

    public FavouriteVideo(String name, String artist, String url, String imageUrl) {
        this.name = name;
        this.artist = artist;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
