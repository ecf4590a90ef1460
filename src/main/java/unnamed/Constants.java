package unnamed;

public class Constants {
    /** Set from resources by MainActivity.loadAdIds. */
    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String NO_INTERNET_MESSAGE = "No internet connection. Please check your connection and try again.";
    public static String ALERT_TITLE = "Alert";
    public static boolean isVideoScreenVisible;
    public static String youtubeDeveloperKey = "";
    /** Where the catalogue's media files are served; runs and tests point it at a local server. */
    public static String mediaBaseUrl = System.getProperty("media.base.url", "http://localhost:8080/");
}
