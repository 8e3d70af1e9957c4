// Stands in for the game server (its dictionaries): Debian's word lists, Hunspell dictionaries and WordNet, read from /usr/share.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import words2.common.dto.LanguageDto;
import words2.common.dto.WordDefinitionsDto;
import words2.common.dto.WordDefinitionsDto.WordDefinitionDto;

/** The words of one language: a sorted list for look-ups, and letter weights for new grids. */
final class Words {
    /** Under /usr/share, one word a line; a Hunspell .dic (UTF-8, its .aff says SET UTF-8) starts with a count. */
    private static final Map<LanguageDto, String> FILES = Map.of(LanguageDto.en1, "dict/american-english",
            LanguageDto.da, "dict/danish", LanguageDto.hu, "hunspell/hu_HU.dic", LanguageDto.ro, "hunspell/ro_RO.dic",
            LanguageDto.ru, "hunspell/ru_RU.dic", LanguageDto.sk, "hunspell/sk_SK.dic");
    /** Where a Hunspell stem ends: at its flags, a tab, or a space before a morphological field such as " po:". */
    private static final Pattern STEM_END = Pattern.compile("/|\t| (?=\\S\\S:)");
    private static final Map<LanguageDto, Words> LOADED = new HashMap<>();
    private static final Path SHARE_DIR = Paths.get("/usr/share");
    private static final Path WORDNET_DIR = SHARE_DIR.resolve("wordnet");
    /** WordNet's detachment rules (ending, replacement) for nouns, verbs and adjectives; adverbs have none. */
    private static final String[][] SUFFIXES = {
            {"s", "", "ses", "s", "xes", "x", "zes", "z", "ches", "ch", "shes", "sh", "men", "man", "ies", "y"},
            {"s", "", "ies", "y", "es", "e", "es", "", "ed", "e", "ed", "", "ing", "e", "ing", ""},
            {"er", "", "est", "", "er", "e", "est", "e"}, {}};

    private final String[] sorted;
    private final String alphabet;
    private final int[] cumulativeWeights;

    private Words(List<String> words) {
        sorted = words.stream().sorted().distinct().toArray(String[]::new);
        TreeMap<Character, Integer> counts = new TreeMap<>();
        for (String w : sorted) for (char c : w.toCharArray()) counts.merge(c, 1, Integer::sum);
        StringBuilder letters = new StringBuilder();
        cumulativeWeights = new int[counts.size()];
        int sum = 0;
        for (Map.Entry<Character, Integer> e : counts.entrySet()) {
            letters.append(e.getKey());
            cumulativeWeights[letters.length() - 1] = sum += e.getValue();
        }
        alphabet = letters.toString();
    }

    /** The language's list, or null when there is none: words of 3 or more lower-case letters. */
    static synchronized Words of(LanguageDto language) throws IOException {
        if (!FILES.containsKey(language)) return null;
        Words words = LOADED.get(language);
        if (words == null) {
            List<String> list = new ArrayList<>();
            for (String line : Files.readAllLines(SHARE_DIR.resolve(FILES.get(language)), StandardCharsets.UTF_8)) {
                String w = STEM_END.split(line, 2)[0];
                if (w.length() >= 3 && w.chars().allMatch(Character::isLowerCase)) list.add(w);
            }
            LOADED.put(language, words = new Words(list));
        }
        return words;
    }

    boolean isWord(String w) {
        return Arrays.binarySearch(sorted, w) >= 0;
    }

    private boolean isPrefix(String p) {
        int i = Arrays.binarySearch(sorted, p);
        if (i >= 0) return true;
        i = -i - 1;
        return i < sorted.length && sorted[i].startsWith(p);
    }

    /** size² letters, each drawn as often as it occurs in the list's words. */
    String randomLetters(int size, Random random) {
        StringBuilder sb = new StringBuilder();
        int total = cumulativeWeights[cumulativeWeights.length - 1];
        for (int i = 0; i < size * size; i++) {
            int k = Arrays.binarySearch(cumulativeWeights, random.nextInt(total) + 1);
            sb.append(alphabet.charAt(k >= 0 ? k : -k - 1));
        }
        return sb.toString();
    }

    /**
     * Every word of the list on the grid (row-major letters), along a path of neighbouring cells
     * that uses no cell twice, with its path as digit pairs "x y" (column, row) per letter.
     */
    Map<String, String> solve(String letters, int size) {
        Map<String, String> found = new TreeMap<>();
        for (int cell = 0; cell < letters.length(); cell++) {
            walk(letters, size, cell, "", new boolean[letters.length()], new StringBuilder(), found);
        }
        return found;
    }

    private void walk(String letters, int size, int cell, String prefix, boolean[] used, StringBuilder path,
                      Map<String, String> found) {
        String w = prefix + letters.charAt(cell);
        if (!isPrefix(w)) return;
        used[cell] = true;
        path.append(cell % size).append(cell / size);
        if (w.length() >= 3 && isWord(w)) found.putIfAbsent(w, path.toString());
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int x = cell % size + dx, y = cell / size + dy;
                if (x >= 0 && y >= 0 && x < size && y < size && !used[y * size + x]) {
                    walk(letters, size, y * size + x, w, used, path, found);
                }
            }
        }
        path.setLength(path.length() - 2);
        used[cell] = false;
    }

    /** WordNet's senses of an English word, else of its base forms (none for other languages or unknown words). */
    static WordDefinitionsDto define(LanguageDto language, String word) throws IOException {
        WordDefinitionsDto result = new WordDefinitionsDto();
        if (language != LanguageDto.en1 && language != LanguageDto.en2) return result;
        String lemma = word.toLowerCase().replace(' ', '_');
        String[][] parts = {{"noun", "noun"}, {"verb", "verb"}, {"adj", "adjective"}, {"adv", "adverb"}};
        for (int p = 0; p < parts.length; p++) {
            String[] part = parts[p];
            // The base forms as WordNet's morphy finds them: its exception list, then its suffix rules.
            Set<String> forms = new LinkedHashSet<>(List.of(lemma));
            for (String line : Files.readAllLines(WORDNET_DIR.resolve(part[0] + ".exc"), StandardCharsets.UTF_8)) {
                if (line.startsWith(lemma + " ")) forms.addAll(Arrays.asList(line.substring(lemma.length() + 1).split(" ")));
            }
            for (int i = 0; i < SUFFIXES[p].length; i += 2) {
                String end = SUFFIXES[p][i];
                int stem = lemma.length() - end.length();
                if (lemma.endsWith(end) && stem > 0) forms.add(lemma.substring(0, stem) + SUFFIXES[p][i + 1]);
            }
            Map<String, String> entries = new HashMap<>();
            try (BufferedReader in = Files.newBufferedReader(WORDNET_DIR.resolve("index." + part[0]), StandardCharsets.UTF_8)) {
                for (String line; (line = in.readLine()) != null; ) {
                    String form = line.split(" ", 2)[0];
                    if (forms.contains(form)) entries.put(form, line);
                }
            }
            // The word's own entry when it has one, else those of its base forms.
            for (String form : entries.containsKey(lemma) ? List.of(lemma) : forms) {
                String entry = entries.get(form);
                if (entry == null) continue;
                String[] f = entry.split(" ");
                int senses = Integer.parseInt(f[2]);
                try (RandomAccessFile data = new RandomAccessFile(WORDNET_DIR.resolve("data." + part[0]).toFile(), "r")) {
                    for (int i = f.length - senses; i < f.length; i++) {
                        data.seek(Long.parseLong(f[i]));
                        String line = new String(data.readLine().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        String gloss = line.substring(line.indexOf(" | ") + 3).trim()
                                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                        result.definitions.add(new WordDefinitionDto(part[1], gloss, "from WordNet 3.0"));
                    }
                }
            }
        }
        if (!result.definitions.isEmpty()) result.sourceAttribution = "WordNet 3.0, Princeton University";
        return result;
    }
}
