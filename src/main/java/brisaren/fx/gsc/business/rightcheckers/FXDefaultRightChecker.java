package brisaren.fx.gsc.business.rightcheckers;

import brisaren.globall.util.JACalendar;

/**
 * Classe de test des rights standard. Tests recursif de rights. Se base sur un provider existant.
 * 
 */
public class FXDefaultRightChecker implements FXIRightChecker {

    private FXIUserRightProvider provider = null;

    public FXDefaultRightChecker() {
        super();
    }

    public FXDefaultRightChecker(FXIUserRightProvider provider) {
        super();
        this.provider = provider;
    }

    public FXIUserRightProvider getProvider() {
        return provider;
    }

    /**
     * @see brisaren.fx.gsc.business.rightcheckers.FXIRightChecker#hasRight(java.lang.String, java.lang.String,
     *      java.lang.String)
     */
    public boolean hasRight(String idUser, String idElement, String idRight) throws Exception {
        // Each entry reads idUser.element.right.endDate; the end date is compared as an integer
        // with today.
        String[] atts = getProvider().getRightsForIdUser(idUser);

        // Declaration
        boolean elementFoundWithoutRight = false;
        boolean hasRight = false;

        // idElement recomposé
        idElement = idUser + "." + idElement;

        // Boucle principale
        int today = JACalendar.today().toInt();
        // Walks up the element path: for user u, element a.b and right r it tries u.a.b.r, then
        // u.a.r.
        do {
            String elementFind = idElement + "." + idRight;

            // Boucle d'analyse
            att_clause: for (int i = 0; i < atts.length; i++) {

                // Récupération des attributs d'un gsc_att donné
                String att = atts[i].substring(0, atts[i].lastIndexOf('.')).trim();
                String attElement = att.substring(0, att.lastIndexOf('.')).trim();
                String dateFin = atts[i].substring(atts[i].lastIndexOf('.') + 1);

                // Attribution plus valable... trouver une autre...
                if (today > Integer.parseInt(dateFin)) {
                    continue att_clause;
                }

                // Droit trouvé pour cet élément
                if (att.equals(elementFind)) {
                    hasRight = true;
                    break att_clause;
                }

                // Element trouvé ?
                if (attElement.equals(idElement)) {
                    elementFoundWithoutRight = true;
                }
            }

            // On ferme le patinoire si on a trouvé l'elemnt mais sans le droit
            // requis
            if (elementFoundWithoutRight) {
                // The element is listed at this level without the right, so parent levels are not
                // consulted.
                break;
            }

            // Recomposition de l'elementFind pour la remonté
            // on enleve le suffixe du nom
            idElement = idElement.substring(0, idElement.lastIndexOf('.'));

            // on teste si on continue, c'est à dire si on a pas confinné les
            // droits
            if (idElement.lastIndexOf('.') == -1) {
                // Only idUser is left, so the top level of the path has been tested.
                break;
            }
        } while (true);

        return hasRight;
    }

    public void setProvider(FXIUserRightProvider provider) {
        this.provider = provider;
    }
}
