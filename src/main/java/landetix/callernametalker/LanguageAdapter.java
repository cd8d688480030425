package landetix.callernametalker;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * SpeechLanguage's rows, each showing a locale's display name: the tapped locale is stored as
 * Gson JSON under "lngcallobj" or "lngsmsobj", which the speakers read back with TypeToken.
 */
public class LanguageAdapter extends ChoiceAdapter<Locale> {
    Gson gson = new Gson();

    public LanguageAdapter(ArrayList<Locale> locales, SpeechLanguage speechLanguage) {
        super(locales, speechLanguage, "lngcallobj", "lngsmsobj");
    }

    @Override
    String label(Locale locale) {
        return locale.getDisplayName();
    }

    @Override
    String value(Locale locale) {
        return gson.toJson(locale);
    }
}
