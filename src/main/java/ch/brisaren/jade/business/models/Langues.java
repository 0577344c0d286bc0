/*
 * Lists the supported languages, each paired with a two-letter ISO code, and finds a constant from
 * its code.
 */
package ch.brisaren.jade.business.models;

import brisaren.jade.client.util.JadeStringUtil;

public enum Langues {
    Allemand("de"),
    Anglais("en"),
    Francais("fr"),
    Italien("it"),
    Romanche("rm");

    /**
     * The match ignores case, so "FR" gives Francais. Blank input gives null, and so does an
     * unknown code such as "es". Each code has its own literal check here, so a new constant needs
     * a new check added here as well.
     */
    public static Langues getLangueDepuisCodeIso(final String codeIso) {
        if (JadeStringUtil.isBlank(codeIso)) {
            return null;
        }

        if ("fr".equalsIgnoreCase(codeIso)) {
            return Francais;
        }

        if ("de".equalsIgnoreCase(codeIso)) {
            return Allemand;
        }

        if ("it".equalsIgnoreCase(codeIso)) {
            return Italien;
        }

        if ("en".equalsIgnoreCase(codeIso)) {
            return Anglais;
        }

        if ("rm".equalsIgnoreCase(codeIso)) {
            return Romanche;
        }

        return null;
    }

    private String codeIso;

    Langues(final String codeIso) {
        this.codeIso = codeIso;
    }

    public String getCodeIso() {
        return codeIso;
    }
}
