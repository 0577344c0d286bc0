/*
 * Read-only view of one code, whose translation and user code are each looked up per language.
 */
package ch.brisaren.jade.business.models.codesysteme;

import ch.brisaren.jade.business.models.Langues;

import java.io.Serializable;

public interface JadeCodeSysteme extends Serializable {
    public String getCodeUtilisateur(Langues langue);

    public String getIdCodeSysteme();

    public String getOrdre();

    public String getTraduction(Langues langue);
}
