package brisaren.jade.ged.message;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable service descriptor: name, text, GED-side identifier, and the index mappings for
 * consultation and importation.
 */
public class JadeGedService implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both index lists stay null until their setters are called, so callers must handle null. The
     * setters store the given list reference.
     */
    private List<JadeGedIndexMapping> consultationIndexes = null;
    private String ged = null;
    private List<JadeGedIndexMapping> importationIndexes = null;
    private String name = null;
    private String text = null;

    /**
     * Constructeur de la classe JadeGedService.
     */
    public JadeGedService() {
        // All shorter constructors chain to the three-argument one, and the missing arguments are
        // null.
        this(null, null, null);
    }

    /**
     * Constructeur de la classe JadeGedService.
     *
     * @param name le nom du service
     */
    public JadeGedService(String name) {
        this(name, null, null);
    }

    /**
     * Constructeur de la classe JadeGedService.
     *
     * @param name le nom du service
     * @param text le texte du service
     * @param ged  l'identifiant du service c?t? GED
     */
    public JadeGedService(String name, String text, String ged) {
        super();

        this.name = name;
        this.text = text;
        this.ged = ged;
    }

    /**
     * @return les "indexes" de consultation
     */
    public final List<JadeGedIndexMapping> getConsultationIndexes() {
        return consultationIndexes;
    }

    /**
     * @return l'identifiant du "group de documents" c?t? GED
     */
    public final String getGed() {
        return ged;
    }

    /**
     * @return the importationIndexes
     */
    public final List<JadeGedIndexMapping> getImportationIndexes() {
        return importationIndexes;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return The text, i.e. the textual description
     */
    public final String getText() {
        return text;
    }

    /**
     * @param indexes the indexes to set
     */
    public final void setConsultationIndexes(List<JadeGedIndexMapping> indexes) {
        consultationIndexes = indexes;
    }

    /**
     * @param ged the ged to set
     */
    public final void setGed(String ged) {
        this.ged = ged;
    }

    /**
     * @param indexes the importationIndexes to set
     */
    public final void setImportationIndexes(List<JadeGedIndexMapping> indexes) {
        importationIndexes = indexes;
    }

    /**
     * @param name le nom du service
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param text the text to set
     */
    public final void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the name, which is null when the no-argument constructor was used and setName
        // was never called.
        return getName();
    }
}
