/*
 * Produces spelling variants of French-style accented letters so that text can be matched without
 * exact accents. A lazily built table maps each accented character's code to an ordered list of
 * plain-letter equivalents. getCharacterMap reads one entry by a 1-based variation number, where 0
 * means the character itself, and getStringMaps combines those per-character choices into every
 * variant of a whole string. mapChar answers the same variation question from a fixed switch that
 * also offers sibling accented letters, without using the table. The table is created under the
 * class lock the first time getCharacterMap runs.
 */
package brisaren.globall.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JACharMapping {
    /**
     * Fills the table through addMap, and the call order sets the variation numbers: the first
     * equivalent added for a character is variation 1. addMap writes into characters, which
     * getCharacterMap creates just before calling this, so calling it while characters is still
     * null fails with a NullPointerException.
     */
    protected static void declareMap() {
        JACharMapping.addMap('à', "a");

        // These three entries give 'ä' variation 1 "a", variation 2 "e" and variation 3 "ae";
        // addMap would ignore a repeat of any pair already added.
        JACharMapping.addMap('ä', "a");
        JACharMapping.addMap('ä', "e");
        JACharMapping.addMap('ä', "ae");

        JACharMapping.addMap('â', "a");
        JACharMapping.addMap('ã', "a");
        JACharMapping.addMap('é', "e");
        JACharMapping.addMap('é', "ai");
        JACharMapping.addMap('è', "e");
        JACharMapping.addMap('è', "ai");
        JACharMapping.addMap('ê', "e");
        JACharMapping.addMap('ê', "ai");
        JACharMapping.addMap('ë', "e");
        JACharMapping.addMap('ë', "ai");
        JACharMapping.addMap('ï', "i");
        JACharMapping.addMap('î', "i");
        JACharMapping.addMap('ì', "i");
        JACharMapping.addMap('ô', "o");
        // 'ô' has three equivalents, as many as any character here: variations 1 to 3 are "o",
        // "au" and "eau".
        JACharMapping.addMap('ô', "au");
        JACharMapping.addMap('ô', "eau");
        JACharMapping.addMap('ö', "o");
        JACharMapping.addMap('ö', "oe");
        JACharMapping.addMap('ö', "eu");
        JACharMapping.addMap('ò', "o");
        JACharMapping.addMap('ò', "au");
        JACharMapping.addMap('ò', "eau");
        JACharMapping.addMap('õ', "o");
        JACharMapping.addMap('õ', "au");
        JACharMapping.addMap('õ', "eau");
        JACharMapping.addMap('û', "u");
        JACharMapping.addMap('û', "ue");
        JACharMapping.addMap('ü', "u");
        JACharMapping.addMap('ü', "ue");
        JACharMapping.addMap('ù', "u");
        JACharMapping.addMap('ù', "ue");
        // 'ÿ' maps to "y" and then "i"; characters not declared here, including every unaccented
        // letter, get no table entry.
        JACharMapping.addMap('ÿ', "y");
        JACharMapping.addMap('ÿ', "i");
    }

    /**
     * Returns the equivalent string for a character. Variation 0 gives the character unchanged, 1
     * to n give the table entries in declaration order, and anything past the list gives null. Any
     * variation above 0 for an unlisted character also gives null. Callers pass 0 or more;
     * getStringMaps counts up from 0 and stops at the first null.
     */
    @SuppressWarnings("rawtypes")
    public static String getCharacterMap(char character, int variation) {
        // Double-checked initialisation: the volatile flag skips locking once the table is built,
        // and the null test inside the lock stops a thread that waited on the lock from rebuilding
        // the table.
        if (!mapBuilt) {
            synchronized (JACharMapping.class) {
                if (characters == null) {
                    characters = new HashMap<Integer, List<String>>();
                    JACharMapping.declareMap();
                    mapBuilt = true;
                }
            }
        }
        if (variation == 0) {
            return String.valueOf(character);
        }
        // Keys are the char's numeric code boxed as an Integer, matching the keys addMap stores.
        Integer searchedChar = Integer.valueOf(character);
        List allEquivalentCharacters = characters.get(searchedChar);

        if (allEquivalentCharacters == null) {
            return null;
        }

        // Example: 'é' has two entries, so variation 2 returns "ai" from index 1 and variation 3
        // returns null.
        if (variation > allEquivalentCharacters.size()) {
            return null;
        }
        return (String) (allEquivalentCharacters.get(variation - 1));
    }

    /**
     * Builds every spelling of chaine by choosing one variation per character, left to right.
     * Starting from one empty root, each character first extends every existing root in place with
     * its own form (variation 0), then appends one new root per further equivalent. A string with
     * no listed accents yields a one-element list holding itself, and an empty string yields a
     * list holding "". The list grows multiplicatively: each 'é' triples it.
     */
    public static List<String> getStringMaps(String chaine) {
        List<String> strings = new ArrayList<String>();
        strings.add("");
        for (int charIdx = 0; charIdx < chaine.length(); charIdx++) {
            char character = chaine.charAt(charIdx);
            // Captured before the loop so that roots appended for this character are not extended
            // by it a second time.
            int nbRoots = strings.size();
            for (int rootNumber = 0; rootNumber < nbRoots; rootNumber++) {
                String currentRoot = strings.get(rootNumber);
                String newRoot = null;
                int variationNumber = 0;
                // Example for "né": after 'n' the list is ["n"]. For 'é', root "n" becomes "né" in
                // place, "ne" and "nai" are appended, and variation 3 returns null, which ends the
                // loop.
                do {
                    String converted = getCharacterMap(character, variationNumber);
                    if (converted == null) {
                        break;
                    }
                    if (variationNumber == 0) {
                        newRoot = currentRoot + converted;
                        // Replacing at the same index keeps the later roots at the positions that
                        // the outer loop reaches through rootNumber.
                        strings.remove(rootNumber);
                        strings.add(rootNumber, newRoot);
                    } else {
                        // Built from currentRoot, the root as it was before this character, not
                        // from the in-place replacement.
                        newRoot = currentRoot + converted;
                        strings.add(newRoot);
                    }
                    variationNumber++;
                } while (true);
            }
        }
        return strings;
    }

    private static boolean isSpecialChar(int character) {
        return specialChars.indexOf(character) != -1;
    }

    /**
     * Switch-based counterpart of getCharacterMap that never touches the table. Variation 0
     * returns the character and 1 returns its base letter. Higher numbers return the other
     * accented forms and plain spellings in the order each case lists them. Numbers past a
     * character's cases return null, as does any non-zero variation for a character outside
     * specialChars. Example: mapChar('ô', 6) returns "eau" and mapChar('ô', 7) returns null.
     */
    public static String mapChar(char character, int variation) {
        if (variation == 0) {
            return String.valueOf(character);
        }
        if (!JACharMapping.isSpecialChar(character)) {
            return null;
        }

        switch (character) {
            case 'à':
                switch (variation) {
                    case 1:
                        return "a";
                    case 2:
                        return "â";
                    case 3:
                        return "ä";
                    default:
                        return null;
                }
            case 'â':
                switch (variation) {
                    case 1:
                        return "a";
                    case 2:
                        return "à";
                    case 3:
                        return "ä";
                    default:
                        return null;
                }
            case 'ã':
                switch (variation) {
                    case 1:
                        return "a";
                    case 2:
                        return "à";
                    case 3:
                        return "â";
                    case 4:
                        return "ä";
                    default:
                        return null;
                }
            case 'ä':
                switch (variation) {
                    case 1:
                        return "a";
                    case 2:
                        return "à";
                    case 3:
                        return "â";
                    case 4:
                        return "e";
                    case 5:
                        return "ae";
                    default:
                        return null;
                }
            case 'é':
                switch (variation) {
                    case 1:
                        return "e";
                    case 2:
                        return "è";
                    case 3:
                        return "ê";
                    case 4:
                        return "ë";
                    case 5:
                        return "ai";
                    default:
                        return null;
                }
            case 'è':
                switch (variation) {
                    case 1:
                        return "e";
                    case 2:
                        return "é";
                    case 3:
                        return "ê";
                    case 4:
                        return "ë";
                    case 5:
                        return "ai";
                    default:
                        return null;
                }
            case 'ê':
                switch (variation) {
                    case 1:
                        return "e";
                    case 2:
                        return "è";
                    case 3:
                        return "é";
                    case 4:
                        return "ë";
                    case 5:
                        return "ai";
                    default:
                        return null;
                }
            case 'ë':
                switch (variation) {
                    case 1:
                        return "e";
                    case 2:
                        return "è";
                    case 3:
                        return "é";
                    case 4:
                        return "ë";
                    case 5:
                        return "ai";
                    default:
                        return null;
                }
            case 'ì':
                switch (variation) {
                    case 1:
                        return "i";
                    case 2:
                        return "î";
                    case 3:
                        return "ï";
                    default:
                        return null;
                }
            case 'î':
                switch (variation) {
                    case 1:
                        return "i";
                    case 2:
                        return "ì";
                    case 3:
                        return "ï";
                    default:
                        return null;
                }
            case 'ï':
                switch (variation) {
                    case 1:
                        return "i";
                    case 2:
                        return "î";
                    case 3:
                        return "ì";
                    default:
                        return null;
                }
            case 'ô':
                switch (variation) {
                    case 1:
                        return "o";
                    case 2:
                        return "ö";
                    case 3:
                        return "ò";
                    case 4:
                        return "õ";
                    case 5:
                        return "au";
                    case 6:
                        return "eau";
                    default:
                        return null;
                }
            case 'ö':
                switch (variation) {
                    case 1:
                        return "o";
                    case 2:
                        return "ô";
                    case 3:
                        return "ò";
                    case 4:
                        return "õ";
                    case 5:
                        return "oe";
                    case 6:
                        return "eu";
                    default:
                        return null;
                }
            case 'ò':
                switch (variation) {
                    case 1:
                        return "o";
                    case 2:
                        return "ô";
                    case 3:
                        return "ö";
                    case 4:
                        return "õ";
                    case 5:
                        return "au";
                    case 6:
                        return "eau";
                    default:
                        return null;
                }
            case 'õ':
                switch (variation) {
                    case 1:
                        return "o";
                    case 2:
                        return "ô";
                    case 3:
                        return "ö";
                    case 4:
                        return "ò";
                    case 5:
                        return "au";
                    case 6:
                        return "eau";
                    default:
                        return null;
                }
            case 'û':
                switch (variation) {
                    case 1:
                        return "u";
                    case 2:
                        return "ü";
                    case 3:
                        return "ù";
                    case 4:
                        return "ue";
                    default:
                        return null;
                }
            case 'ü':
                switch (variation) {
                    case 1:
                        return "u";
                    case 2:
                        return "û";
                    case 3:
                        return "ù";
                    case 4:
                        return "ue";
                    default:
                        return null;
                }
            case 'ù':
                switch (variation) {
                    case 1:
                        return "u";
                    case 2:
                        return "ü";
                    case 3:
                        return "û";
                    case 4:
                        return "ue";
                    default:
                        return null;
                }
            case 'ÿ':
                switch (variation) {
                    case 1:
                        return "y";
                    case 2:
                        return "i";
                    default:
                        return null;
                }
            default:
                return null;
        }
    };

    /**
     * Appends equivalent to the character's list, creating the list on first use. A pair already
     * present is skipped, so a list holds no duplicates and keeps first-insertion order, which
     * defines the variation numbers.
     */
    private static void addMap(char character, String equivalent) {
        Integer newChar = Integer.valueOf(character);
        @SuppressWarnings("unchecked")
        List<String> equivalents = characters.get(newChar);
        if (equivalents == null) {
            equivalents = new ArrayList<String>();
            characters.put(newChar, equivalents);
        }
        if (!equivalents.contains(equivalent)) {
            equivalents.add(equivalent);
        }
    }

    /**
     * Null until the first getCharacterMap call creates and fills it; keyed by character code,
     * with each list ordered as declared in declareMap.
     */
    private static Map<Integer, List<String>> characters = null;

    /**
     * Set only after declareMap has filled the table, so a thread that sees it true reads a full
     * table.
     */
    private static volatile boolean mapBuilt = false;

    /**
     * Holds exactly the characters mapChar has cases for; any other character returns null there
     * before the switch is reached.
     */
    private static String specialChars = "àäâãéèêëïîìôöòõûùüÿ";

    /**
     * Private constructor, as the class offers only static members.
     */
    private JACharMapping() {

    }
}
