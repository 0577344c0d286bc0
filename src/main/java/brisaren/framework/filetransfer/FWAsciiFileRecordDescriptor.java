package brisaren.framework.filetransfer;

import brisaren.globall.db.BSession;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Descripteur d'une ligne d'un fichier ASCII.
 */
public final class FWAsciiFileRecordDescriptor {

    /** Longueur totale de la ligne */
    private int length = 0;

    /**
     * Attention !!!
     * 
     * <pre>
     *  L'implementation d'une methode de distinction de record doit-etre.
     *  Etre basee sur des champs de type constants!!!!
     *  (c'est le code custom qui doit verifier)
     * </pre>
     */
    private FWAsciiFileFieldDescriptor recordFieldSelector = null;

    /** Identificateur du record (exemple TYPE=101 ,200,...) */
    private String recordSelectorValue = null;

    /**
     * Fields are keyed by name. Hashtable enumeration order is unspecified, so fields are placed
     * by their position, not by the order they were added.
     */
    private Hashtable table = new Hashtable();

    /**
     * Ajoute une descriptions des champs pour cette ligne d'enregistrement.
     * 
     * @param newField
     *            FWAsciiFileFieldDescriptor
     * @exception java.lang.Exception
     *                the exception description.
     */
    public void addFieldDescriptor(FWAsciiFileFieldDescriptor newField) throws java.lang.Exception {
        // verify that this field doesn't already exist and doesn't overlap another one
        for (Enumeration fields = getFields(); fields.hasMoreElements();) {
            FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) fields.nextElement();

            if (field.getName().equals(newField.getName())) {
                throw new java.lang.Exception("Field named '" + newField.getName() + "' already exists");
            } else {
                // check the start of the new field against the boundaries of each existing field
                int iEndPos = field.getPos() + field.getLength() - 1;

                // Positions are 1-based and inclusive. A field at 5 with length 3 covers 5 to 7,
                // so a new field starting at 7 is refused and one starting at 8 is accepted.
                if ((newField.getPos() >= field.getPos()) && (newField.getPos() <= iEndPos)) {
                    throw new java.lang.Exception("Field '" + newField.getName() + "' overlaps field '"
                            + field.getName() + "'");
                }
            }
        }

        table.put(newField.getName(), newField);

    }

    /**
     * Vide tous les champs de cette ligne.
     */
    public void clear() {
        for (Enumeration fields = getFields(); fields.hasMoreElements();) {
            FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) fields.nextElement();
            field.clear();
        }
    }

    /**
     * Clears text fields
     * 
     * @exception java.lang.Exception
     *                if fieldName does not correspond to record definition field
     */
    public void clearFieldValue(String fieldName) throws java.lang.Exception {
        FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) table.get(fieldName);

        if (field == null) {
            throw new java.lang.Exception("Field '" + fieldName + "' not found in record.");
        }

        field.clear();
    }

    public String createRecord(BSession session) throws java.lang.Exception {
        // The record starts as all spaces, so positions that no field covers are written as
        // blanks.
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            sb.append(' ');
        }

        for (Enumeration fields = getFields(); fields.hasMoreElements();) {
            FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) fields.nextElement();
            int endPos = field.getPos() + field.getLength() - 1;
            // endPos is the 1-based last position of the field, so a field may end exactly on the
            // last character of the record.
            if (endPos > sb.length()) {
                throw new java.lang.Exception("Field '" + field.getName() + "' is beyond the length of the record");
            } else {
                // Turns the 1-based inclusive range into the 0-based start and exclusive end that
                // replace expects, e.g. pos 5 and length 3 give indexes 4 to 6.
                sb.replace(field.getPos() - 1, endPos, field.getRecordValue(session));
            }
        }

        return sb.toString();
    }

    public Enumeration getFields() {
        return table.elements();
    }

    public String getFieldValue(String field) {
        FWAsciiFileFieldDescriptor fd = (FWAsciiFileFieldDescriptor) table.get(field);
        if (fd == null) {
            // An unknown field name gives null instead of an exception, unlike setFieldValue and
            // clearFieldValue.
            return null;
        } else {
            return fd.getValue();
        }
    }

    public int getLength() {
        return length;
    }

    public FWAsciiFileFieldDescriptor getRecordFieldSelector() {
        return recordFieldSelector;
    }

    public String getRecordSelectorValue() {
        return recordSelectorValue;
    }

    public void parseRecord(String buffer, BSession session) throws java.lang.Exception {
        StringBuffer sb = new StringBuffer(buffer);
        for (Enumeration fields = getFields(); fields.hasMoreElements();) {
            FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) fields.nextElement();
            int endPos = field.getPos() + field.getLength() - 1;
            if (endPos > sb.length()) {
                throw new java.lang.Exception("Field '" + field.getName() + "' is beyond the length of the record");
            } else {
                // Each field parses its own slice. The first failing field stops the record, and
                // fields parsed before it keep their new values.
                field.parseValue(buffer.substring(field.getPos() - 1, endPos), session);
            }

        }

    }

    /**
     * Prints the name and value of each non-constant field.
     */
    public void printFieldValuesToStream(PrintStream printStream) {
        if (printStream != null) {
            for (Enumeration fields = getFields(); fields.hasMoreElements();) {
                FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) fields.nextElement();
                if (field.getFieldType() != FWAsciiFileFieldDescriptor.CONSTANT) {
                    printStream.println(field.getName() + " : " + field.getValue());
                }
            }
        }
    }

    /**
     * Sets the value of a field.
     * 
     * @exception java.lang.Exception
     *                if fieldName does not correspond to record definition field
     */
    public void setFieldValue(String fieldName, String newValue) throws java.lang.Exception {
        FWAsciiFileFieldDescriptor field = (FWAsciiFileFieldDescriptor) table.get(fieldName);
        if (field == null) {
            throw new java.lang.Exception("Field '" + fieldName + "' not found in record.");
        } else {
            // setValue stores the text as given, without parsing or validation, and does nothing
            // for constant fields.
            field.setValue(newValue);
        }
    }

    public void setLength(int newLength) {
        length = newLength;
    }

    /**
     * Positionne le champ qui servira d'identificateur pour la ligne et sa valeur exemple: si le champ s'appelle
     * TYPEDEVERSEMENT et que la valeur est 101 or le champ TYPEDEVERSEMENT est défini dans la ligne.
     */
    public void setRecordSelector(FWAsciiFileFieldDescriptor field, String value) {
        /** le champ qui servira d'identificateur pour cette ligne */
        recordFieldSelector = field;

        /**
         * Attention <br>
         * Le champ doit-etre définit dans la description de la ligne!!
         */
        recordSelectorValue = value;

    }
}
