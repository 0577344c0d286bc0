/*
 * Builds a two-level list for a code family and returns it as JSON through Gson. Each code in the
 * family becomes a first-level entry. When the session maps the code's idCode to a non-empty
 * string, that string is loaded as a second family whose codes become the entry's children. The
 * children's label is taken from a map that setSubLibelleForCs must fill before
 * createMotifsWithSousMotifs runs. Exceptions are printed and swallowed, so callers may get a
 * partial list.
 */
package brisaren.jade.json;

import com.google.gson.Gson;

import brisaren.framework.translation.FWTranslation;
import brisaren.globall.db.BSessionUtil;
import brisaren.globall.parameters.FWParametersCode;
import brisaren.globall.parameters.FWParametersCodeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiSelectHandler {

    /**
     * A first-level JSON entry; Gson writes its four fields, and with default Gson settings a null
     * children list or label is left out of the output.
     */
    public class FirstLevelKey {

        private ArrayList<SousMotifs> childrens = null;
        private String childrensLibelle = null;
        private String libelle = null;
        private String value = null;

        public FirstLevelKey(String value, ArrayList<SousMotifs> childrens, String libelle, String childrensLibelle) {
            this.value = value;
            this.childrens = childrens;
            this.libelle = libelle;
            this.childrensLibelle = childrensLibelle;
        }

        public ArrayList<SousMotifs> getChildrens() {
            return childrens;
        }

        public String getChildrensLibelle() {
            return childrensLibelle;
        }

        public String getLibelle() {
            return libelle;
        }

        public String getValue() {
            return value;
        }

        public void setChildrens(ArrayList<SousMotifs> childrens) {
            this.childrens = childrens;
        }

        public void setChildrensLibelle(String childrensLibelle) {
            this.childrensLibelle = childrensLibelle;
        }

        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * A child JSON entry whose value is the child code's idCode, not its id.
     */
    public class SousMotifs {

        public SousMotifs(String value, String libelle) {
            this.value = value;
            this.libelle = libelle;
        }

        private String libelle;

        private String value;

        public String getLibelle() {
            return libelle;
        }

        public String getValue() {
            return value;
        }

        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Keyed by the string the session returns for a parent code. A key that was never registered
     * gives null.
     */
    Map<String, String> subLeveLibbelSupport = new HashMap<String, String>();

    public String createMotifsWithSousMotifs(String csFamille) {

        ArrayList<FirstLevelKey> motifs = new ArrayList<FirstLevelKey>();

        try {
            FWParametersCodeManager codeManager = FWTranslation.getSystemCodeList(csFamille,
                    BSessionUtil.getSessionFromThreadContext());

            // Each code is read through a cast to FWParametersCode, so an element of any other
            // type throws and ends the whole loop.
            for (int cpt = 0; cpt < codeManager.size(); cpt++) {
                // An empty string from getCode means the code has no child family. The lookup is
                // repeated on the next line to get the same value.
                if (!"".equals(BSessionUtil.getSessionFromThreadContext()
                        .getCode(((FWParametersCode) codeManager.get(cpt)).getIdCode()))) {

                    String csCode = BSessionUtil.getSessionFromThreadContext()
                            .getCode(((FWParametersCode) codeManager.get(cpt)).getIdCode());
                    // The parent's value is getId().toString(), whereas children use getIdCode(),
                    // so the two levels use different identifiers.
                    motifs.add(new FirstLevelKey(((FWParametersCode) codeManager.get(cpt)).getId().toString(),
                            getSousMotifsList(csCode),
                            ((FWParametersCode) codeManager.get(cpt)).getCurrentCodeUtilisateur().getLibelle(),
                            getSubLeveLForCs(csCode)));

                } else {
                    // Codes without a child family get null children and a null children label.
                    motifs.add(new FirstLevelKey(((FWParametersCode) codeManager.get(cpt)).getId().toString(), null,
                            ((FWParametersCode) codeManager.get(cpt)).getCurrentCodeUtilisateur().getLibelle(), null));
                }
            }

        } catch (Exception e) {
            // Entries added before the failure remain in the list, and the JSON is still returned.
            e.printStackTrace();
        }

        return new Gson().toJson(motifs);

    }

    /**
     * Returns the codes of the given family as SousMotifs; an empty family name gives an empty
     * list, and a failure keeps the entries read so far.
     */
    public ArrayList<SousMotifs> getSousMotifsList(String csSousMotifs) {

        ArrayList<SousMotifs> sousMotifsList = new ArrayList<SousMotifs>();

        try {

            if (!"".equals(csSousMotifs)) {
                FWParametersCodeManager codeManager = FWTranslation.getSystemCodeList(csSousMotifs,
                        BSessionUtil.getSessionFromThreadContext());

                for (int cpt = 0; cpt < codeManager.size(); cpt++) {
                    sousMotifsList.add(new SousMotifs(((FWParametersCode) codeManager.get(cpt)).getIdCode(),
                            ((FWParametersCode) codeManager.get(cpt)).getCurrentCodeUtilisateur().getLibelle()));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sousMotifsList;

    }

    public String getSubLeveLForCs(String cs) {

        return subLeveLibbelSupport.get(cs);

    }

    /**
     * Registering the same cs again replaces the earlier label.
     */
    public void setSubLibelleForCs(String cs, String libelle) {
        subLeveLibbelSupport.put(cs, libelle);
    }
}
