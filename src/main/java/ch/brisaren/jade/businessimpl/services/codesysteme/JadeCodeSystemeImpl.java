/*
 * Wraps one SimpleCodeSysteme together with its translations, indexed by language, to answer the
 * per-language lookups of JadeCodeSysteme. The service builds one wrapper per code id. It feeds
 * each joined row's translation through addTraduction, which turns the row's language letter into
 * a Langues value.
 */
package ch.brisaren.jade.businessimpl.services.codesysteme;

import ch.brisaren.jade.business.models.Langues;
import ch.brisaren.jade.business.models.codesysteme.JadeCodeSysteme;
import ch.brisaren.jade.business.models.codesysteme.SimpleCodeSysteme;
import ch.brisaren.jade.business.models.codesysteme.SimpleTraductionCodeSysteme;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.HashMap;
import java.util.Map;

class JadeCodeSystemeImpl implements JadeCodeSysteme {
    private SimpleCodeSysteme codeSysteme;
    /**
     * Holds at most one translation per language, and a later translation for the same language
     * replaces the earlier one.
     */
    private Map<Langues, SimpleTraductionCodeSysteme> traductions;

    public JadeCodeSystemeImpl(SimpleCodeSysteme codeSysteme) {
        super();
        this.codeSysteme = codeSysteme;
        traductions = new HashMap<Langues, SimpleTraductionCodeSysteme>();
    }

    void addTraduction(SimpleTraductionCodeSysteme traduction) {
        // An unknown or null letter gives null, and that translation is ignored, so no null key
        // ever enters the map. For example, a row with langue D is stored under Allemand.
        Langues langueDeLaTraduction = getLangue(traduction.getLangue());
        if (langueDeLaTraduction != null) {
            traductions.put(langueDeLaTraduction, traduction);
        }
    }

    @Override
    public String getCodeUtilisateur(Langues langue) {
        SimpleTraductionCodeSysteme traduction = traductions.get(langue);
        if (traduction != null) {
            return traductions.get(langue).getCodeUtilisateur();
        }
        return null;
    }

    @Override
    public String getIdCodeSysteme() {
        return codeSysteme.getIdCodeSysteme();
    }

    private Langues getLangue(String codeLangue) {
        if ("F".equals(codeLangue)) {
            return Langues.Francais;
        }

        if ("D".equals(codeLangue)) {
            return Langues.Allemand;
        }

        if ("I".equals(codeLangue)) {
            return Langues.Italien;
        }

        if ("E".equals(codeLangue)) {
            return Langues.Anglais;
        }

        return null;
    }

    @Override
    public String getOrdre() {
        // A blank order, including the empty default of SimpleCodeSysteme, is reported as null.
        if (JadeStringUtil.isBlank(codeSysteme.getOrdre())) {
            return null;
        }
        return codeSysteme.getOrdre();
    }

    @Override
    public String getTraduction(Langues langue) {
        // Gives null when no translation was added for that language.
        SimpleTraductionCodeSysteme traduction = traductions.get(langue);
        if (traduction != null) {
            return traductions.get(langue).getTraduction();
        }
        return null;
    }
}
