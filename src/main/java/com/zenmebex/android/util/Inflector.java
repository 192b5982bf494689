/*
 * Converts English words between singular and plural forms using regex rules. The static block
 * fills a singular rule list, a plural rule list and a list of uncountable words. Each rule is
 * inserted at the front of its list, so rules registered later are tried first, and the irregular
 * words, registered last, are checked before every regex rule. pluralize and singularize return
 * the input unchanged when its last word is uncountable, otherwise apply the first rule whose
 * pattern is found, and return the input unchanged if no rule matches.
 */
package com.zenmebex.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Inflector {

    /**
     * Ordered newest first; the first rule that matches decides the result.
     */
    private final static List<Inflection> singulars = new ArrayList<>();
    private final static List<Inflection> plurals = new ArrayList<>();
    /**
     * Compared case-insensitively, and only against the last word of the input.
     */
    private final static List<String> uncountables = new ArrayList<>();

    static {
        // "$" matches the end of every string, so this rule appends "s"; it was registered first
        // and is therefore tried last, e.g. "car" becomes "cars".
        plural("$", "s", true);
        plural("s$", "s", true);
        plural("^(ax|test)is$", "$1es", true);
        plural("(octop|vir)us$", "$1i", true);
        plural("(octop|vir)i$", "$1i", true);
        plural("(alias|status)$", "$1es", true);
        plural("(bu)s$", "$1ses", true);
        plural("(buffal|tomat)o$", "$1oes", true);
        plural("([ti])um$", "$1a", true);
        plural("([ti])a$", "$1a", true);
        plural("sis$", "ses", true);
        // e.g. "knife": "ife" matches with group 1 "i", giving "kni" + "ives" = "knives".
        plural("(?:([^f])fe)$", "$1ves", true);
        plural("(?:([lr])f)$", "$1ves", true);
        plural("(hive)$", "$1s", true);
        // e.g. "category": "ry" matches, giving "categor" + "ies". "day" does not match because a
        // vowel comes before the y, so it falls through to the generic rule and becomes "days".
        plural("([^aeiouy]|qu)y$", "$1ies", true);
        plural("(x|ch|ss|sh)$", "$1es", true);
        plural("(matr|vert|ind)(?:ix|ex)$", "$1ices", true);
        plural("^(m|l)ouse$", "$1ice", true);
        plural("^(m|l)ice$", "$1ice", true);
        plural("^(ox)$", "$1en", true);
        plural("^(oxen)$", "$1", true);
        plural("(quiz)$", "$1zes", true);

        // Strips a trailing s; as the first singular rule registered, it is tried after all the
        // others.
        singular("s$", "", true);
        singular("(ss)$", "$1", true);
        singular("(n)ews$", "$1ews", true);
        singular("([ti])a$", "$1um", true);
        // e.g. "analyses" matches with group 1 "analy" and becomes "analysis".
        singular("((a)naly|(b)a|(d)iagno|(p)arenthe|(p)rogno|(s)ynop|(t)he)(sis|ses)$", "$1sis", true);
        singular("(^analy)(sis|ses)$", "$1sis", true);
        singular("([^f])ves$", "$1fe", true);
        singular("(hive)s$", "$1", true);
        singular("(tive)s$", "$1", true);
        singular("([lr])ves$", "$1f", true);
        singular("([^aeiouy]|qu)ies$", "$1y", true);
        singular("(s)eries$", "$1eries", true);
        singular("(m)ovies$", "$1ovie", true);
        singular("(x|ch|ss|sh)es$", "$1", true);
        singular("^(m|l)ice$", "$1ouse", true);
        singular("(bus)(es)?$", "$1", true);
        singular("(o)es$", "$1", true);
        singular("(shoe)s$", "$1", true);
        singular("(cris|test)(is|es)$", "$1is", true);
        singular("^(a)x[ie]s$", "$1xis", true);
        singular("(octop|vir)(us|i)$", "$1us", true);
        singular("(alias|status)(es)?$", "$1", true);
        singular("^(ox)en", "$1", true);
        singular("(vert|ind)ices$", "$1ex", true);
        singular("(matr)ices$", "$1ix", true);
        singular("(quiz)zes$", "$1", true);
        singular("(database)s$", "$1", true);

        // Registered after all regex rules, so these pairs are checked before them in both
        // directions.
        irregular("person", "people");
        irregular("man", "men");
        irregular("child", "children");
        irregular("sex", "sexes");
        irregular("move", "moves");
        irregular("zombie", "zombies");

        uncountable("equipment");
        uncountable("information");
        uncountable("rice");
        uncountable("money");
        uncountable("species");
        uncountable("series");
        uncountable("fish");
        uncountable("sheep");
        uncountable("jeans");
        uncountable("police");
    }

    /**
     * Inserting at index 0 lets a newer rule take precedence over older rules that match the same
     * word.
     */
    private static void singular(String pattern, String replacement, boolean caseInsensitive) {
        uncountables.remove(pattern);
        uncountables.remove(replacement);
        singulars.add(0, new Inflection(pattern, replacement, caseInsensitive));
    }

    private static void plural(String pattern, String replacement, boolean caseInsensitive) {
        uncountables.remove(pattern);
        uncountables.remove(replacement);
        plurals.add(0, new Inflection(pattern, replacement, caseInsensitive));
    }

    private static void uncountable(String word) {
        uncountables.add(word);
    }

    /**
     * Null or empty input counts as uncountable, so it is returned as it is.
     */
    public static String singularize(String original) {
        if (isUncountable(original))
            return original;

        for (final Inflection inflection : singulars) {
            if (inflection.match(original)) {
                return inflection.replace(original);
            }
        }

        return original;
    }

    public static String pluralize(String original) {
        if (isUncountable(original))
            return original;

        // e.g. "person" matches the case-sensitive irregular rule "(p)erson$" and becomes
        // "people"; "Person" does not match it and falls through to the generic rule, giving
        // "Persons".
        for (final Inflection inflection : plurals) {
            if (inflection.match(original)) {
                return inflection.replace(original);
            }
        }

        return original;
    }


    /**
     * Creates an Inflection object from singular and plural form of a word and
     * adds it at the front of the singulars and plurals lists. E.g: irregular("person","people"); irregular("man","men");
     *
     * @param singular Singular form
     * @param plural   Plural form
     */
    private static void irregular(String singular, String plural) {
        uncountables.remove(singular);
        uncountables.remove(plural);
        // For ("person", "people") this builds the plural rule "(p)erson$" to "$1eople" and the
        // singular rule "(p)eople$" to "$1erson"; the first letter is captured and kept, and both
        // rules are case-sensitive.
        plural("(" + singular.substring(0, 1) + ")" + singular.substring(1) + "$", "$1" + plural.substring(1), false);
        singular("(" + plural.substring(0, 1) + ")" + plural.substring(1) + "$", "$1" + singular.substring(1), false);
    }

    /*
     * This makes the assumption that the inputString is english, and only based off of the last word
     * */
    private static boolean isUncountable(String inputString) {
        if (inputString == null || inputString.isEmpty())
            return true;
        String match = "";
        // Finds the word at the end of the input, e.g. "blue jeans" gives "jeans", which is
        // uncountable.
        Pattern pattern = Pattern.compile("\\b\\w+$");
        Matcher matcher = pattern.matcher(inputString);
        while (matcher.find()) {
            match = matcher.group();
        }
        for (String word : uncountables) {
            if (word.equalsIgnoreCase(match)) {
                return true;
            }
        }
        return false;
    }

    static class Inflection {

        private String pattern;
        private String replacement;
        private boolean caseInsensitive;

        public Inflection(String pattern, String replacement, boolean caseInsensitive) {
            super();
            this.pattern = pattern;
            this.replacement = replacement;
            this.caseInsensitive = caseInsensitive;
        }

        public boolean match(String word) {
            // Uses find, so the pattern can match anywhere; most rules are anchored at the end
            // with "$".
            return getPattern().matcher(word).find();
        }

        public String replace(String word) {
            // The pattern is compiled again on every call to match or replace; nothing is cached.
            return getPattern().matcher(word).replaceAll(replacement);
        }

        private Pattern getPattern() {
            int options = 0;
            if (caseInsensitive)
                options = Pattern.CASE_INSENSITIVE;
            return Pattern.compile(pattern, options);
        }

    }
}
