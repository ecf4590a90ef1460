package unnamed;

import android.content.Context;

import java.io.File;

public class StorageHelper {
    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    /** The app's own download folder, made if missing, with no trailing separator. */
    public String getDownloadPath() {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
