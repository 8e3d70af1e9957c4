/*
 * Holds per-language settings in parallel static maps keyed by LanguageDto, filled once in the
 * static initializer: name resource, flag drawables, search pattern, locale, collator, label, grid
 * layout and two boolean flags. Getters are plain map reads, so a language absent from a map
 * yields null. The insertion order of languageNames fixes the list order, and both
 * currentLanguageIndex and languageItems count through it, so their indices agree. defaultLanguage
 * and getIso3Code use switches instead of the maps.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.Pair;
import app.grid.GridConfig;
import words2.common.dto.LanguageDto;
import words2.gui.android.R;
import words2.gui.android.Words2Application;
import app.ui.ActivityTheme;

public class Languages {

    /**
     * This is a LinkedHashMap, unlike the other maps, so iteration follows the put order below,
     * and that order defines the language indices.
     */
    private static Map<LanguageDto, Integer> languageNames = new LinkedHashMap<>();
    /**
     * The first element is the main flag; the second is null for languages that have only one
     * flag.
     */
    private static Map<LanguageDto, Pair<Integer, Integer>> flagResources = new HashMap<>();
    /**
     * Each pattern holds a single %s, which openSearch fills with the search text.
     */
    private static Map<LanguageDto, String> searchUrls = new HashMap<>();
    private static Map<LanguageDto, Locale> locales = new HashMap<>();
    private static Map<LanguageDto, Collator> collators = new HashMap<>();
    private static Map<LanguageDto, String> labels = new HashMap<>();
    /**
     * Every language gets a GridConfig with 3 and a pattern string. en1 and hu share one pattern,
     * and the rest share a shorter one.
     */
    private static Map<LanguageDto, GridConfig> gridConfigs = new HashMap<>();
    private static Map<LanguageDto, Boolean> primaryFlags = new HashMap<>();
    private static Map<LanguageDto, Boolean> secondaryFlags = new HashMap<>();

    static {
        languageNames.put(LanguageDto.en1, R.string.lang_en1);
        languageNames.put(LanguageDto.hu, R.string.lang_hu);
        languageNames.put(LanguageDto.ro, R.string.lang_ro);
        languageNames.put(LanguageDto.ru, R.string.lang_ru);
        languageNames.put(LanguageDto.sk, R.string.lang_sk);
        languageNames.put(LanguageDto.da, R.string.lang_da);

        flagResources.put(LanguageDto.en1, Pair.of(R.drawable.ic_flag_us, R.drawable.ic_flag_gb));
        flagResources.put(LanguageDto.hu, Pair.of(R.drawable.ic_flag_hu, null));
        flagResources.put(LanguageDto.ru, Pair.of(R.drawable.ic_flag_ru, null));
        flagResources.put(LanguageDto.da, Pair.of(R.drawable.ic_flag_dk, null));
        flagResources.put(LanguageDto.sk, Pair.of(R.drawable.ic_flag_sk, null));
        flagResources.put(LanguageDto.ro, Pair.of(R.drawable.ic_flag_ro, null));

        searchUrls.put(LanguageDto.en1, "https://www.google.com/search?as_epq=%s&lr=lang_en&hl=en");
        searchUrls.put(LanguageDto.hu, "https://www.google.com/search?as_epq=%s&lr=lang_hu&hl=hu");
        searchUrls.put(LanguageDto.ru, "https://www.google.com/search?as_epq=%s&lr=lang_ru&hl=ru");
        searchUrls.put(LanguageDto.da, "https://ordnet.dk/ddo_en/dict?query=%s");
        searchUrls.put(LanguageDto.sk, "https://www.google.com/search?as_epq=%s&lr=lang_sk&hl=sk");
        searchUrls.put(LanguageDto.ro, "https://dexonline.ro/definitie/%s");

        locales.put(LanguageDto.en1, new Locale("en"));
        locales.put(LanguageDto.hu, new Locale("hu"));
        locales.put(LanguageDto.ru, new Locale("ru"));
        locales.put(LanguageDto.da, new Locale("da"));
        locales.put(LanguageDto.sk, new Locale("sk"));
        locales.put(LanguageDto.ro, new Locale("ro"));

        // The collators are built from the locales map, so the locales must be put earlier in this
        // block; otherwise locales.get would return null here.
        collators.put(LanguageDto.en1, Collator.getInstance(locales.get(LanguageDto.en1)));
        collators.put(LanguageDto.hu, Collator.getInstance(locales.get(LanguageDto.hu)));
        collators.put(LanguageDto.ru, Collator.getInstance(locales.get(LanguageDto.ru)));
        collators.put(LanguageDto.da, Collator.getInstance(locales.get(LanguageDto.da)));
        collators.put(LanguageDto.sk, Collator.getInstance(locales.get(LanguageDto.sk)));
        collators.put(LanguageDto.ro, Collator.getInstance(locales.get(LanguageDto.ro)));

        labels.put(LanguageDto.en1, "taraieebl");
        labels.put(LanguageDto.hu, "kóőezssre");
        labels.put(LanguageDto.ru, "синтийвол");
        labels.put(LanguageDto.da, "bstolaerd");
        labels.put(LanguageDto.sk, "santeirôl");
        labels.put(LanguageDto.ro, "xxxxxxxxx");

        gridConfigs.put(LanguageDto.en1, new GridConfig(3, "0001122221"));
        gridConfigs.put(LanguageDto.hu, new GridConfig(3, "0001122221"));
        gridConfigs.put(LanguageDto.ru, new GridConfig(3, "00011222"));
        gridConfigs.put(LanguageDto.da, new GridConfig(3, "00011222"));
        gridConfigs.put(LanguageDto.sk, new GridConfig(3, "00011222"));
        gridConfigs.put(LanguageDto.ro, new GridConfig(3, "00011222"));

        primaryFlags.put(LanguageDto.en1, true);
        primaryFlags.put(LanguageDto.hu, false);
        primaryFlags.put(LanguageDto.ru, false);
        primaryFlags.put(LanguageDto.da, false);
        primaryFlags.put(LanguageDto.sk, false);
        primaryFlags.put(LanguageDto.ro, false);

        secondaryFlags.put(LanguageDto.en1, false);
        secondaryFlags.put(LanguageDto.hu, false);
        secondaryFlags.put(LanguageDto.ru, true);
        secondaryFlags.put(LanguageDto.da, true);
        secondaryFlags.put(LanguageDto.sk, true);
        secondaryFlags.put(LanguageDto.ro, true);
    }

    // Picks the game language from the device locale's ISO 639-2 code
    public static LanguageDto defaultLanguage() {
        // Codes not listed fall back to en1. Czech and Slovak each appear under both of their
        // three-letter codes, so either form matches.
        final String iso = Locale.getDefault().getISO3Language();
        switch (iso) {
            case "aze":
            case "bel":
            case "kaz":
            case "kir":
            case "rus":
            case "ukr":
                return LanguageDto.ru;
            case "ces":
            case "cze":
            case "slk":
            case "slo":
                return LanguageDto.sk;
            case "dan":
                return LanguageDto.da;
            case "hun":
                return LanguageDto.hu;
            case "ron":
                return LanguageDto.ro;
            case "spa":
                return LanguageDto.es;
        }
        return LanguageDto.en1;
    }

    /**
     * Walks languageNames in insertion order and returns the position of the saved game language,
     * for example 2 for ro. A language not in the map gives 0, the en1 entry.
     */
    public static int currentLanguageIndex() {
        final LanguageDto lang = Words2Application.getPreferences().getGameLanguage();
        int i = 0;
        for (final LanguageDto candidate : languageNames.keySet()) {
            if (lang == candidate) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Each item gets the same running index that currentLanguageIndex counts, together with the
     * language and its name read from the string resource.
     */
    public static List<LanguageItem> languageItems(final Context context) {
        final List<LanguageItem> items = new ArrayList<>();
        int i = 0;
        for (final Map.Entry<LanguageDto, Integer> entry : languageNames.entrySet()) {
            items.add(new LanguageItem(i++, entry.getKey(), context.getString(entry.getValue())));
        }
        return items;
    }

    /**
     * String.format puts searchText into the %s of the language's pattern. The result is opened
     * through ActivityTheme.openUri, with R.string.browserNotFound passed along.
     */
    public static void openSearch(final Context context, final LanguageDto language, final String searchText) {
        ActivityTheme.openUri(context, Uri.parse(String.format(searchUrls.get(language), searchText)), R.string.browserNotFound);
    }

    public static Collator getCollator(LanguageDto language) {
        return collators.get(language);
    }

    /**
     * Unlike the maps, this switch also covers en2 and es, giving ENG for both English variants.
     * Any other value falls through to N/A.
     */
    public static String getIso3Code(final LanguageDto language) {
        switch (language) {
            case en1:
            case en2:
                return "ENG";
            case ru:
                return "RUS";
            case hu:
                return "HUN";
            case es:
                return "ESP";
            case sk:
                return "SLO";
            case ro:
                return "RON";
            case da:
                return "DAN";
        }
        return "N/A";
    }

    public static Pair<Integer, Integer> getFlagResources(LanguageDto language) {
        return flagResources.get(language);
    }

    public static int getNameResource(LanguageDto language) {
        return languageNames.get(language);
    }

    public static Locale getLocale(LanguageDto language) {
        return locales.get(language);
    }

    public static GridConfig getGridConfig(LanguageDto language) {
        return gridConfigs.get(language);
    }

    public static String getLabel(LanguageDto language) {
        return labels.get(language);
    }

    public static boolean isSecondary(LanguageDto language) {
        // True for ru, da, sk and ro, and false for en1 and hu.
        return secondaryFlags.get(language);
    }

    public static boolean isPrimary(LanguageDto language) {
        // Of the languages put in primaryFlags, only en1 is true.
        return primaryFlags.get(language);
    }
}
