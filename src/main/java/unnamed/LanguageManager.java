package unnamed;

import android.content.Context;

import java.util.Locale;

public class LanguageManager {
    private final Context context;

    public LanguageManager(Context context) {
        this.context = context;
    }

    /** The device language's English name, such as "English" or "Bangla". */
    public String getLanguage() {
        return context.getResources().getConfiguration().locale.getDisplayLanguage(Locale.ENGLISH);
    }
}
