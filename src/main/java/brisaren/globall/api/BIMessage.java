/*
 * Declares a message record with type, source, date, heure and complement, each readable and
 * writable.
 */
package brisaren.globall.api;

public interface BIMessage {

    public String getComplement();

    public String getDate();

    public String getFullMessage();

    public String getHeure();

    public String getIdSource();

    public String getMessage();

    public String getTypeMessage();

    public void setComplement(String complement);

    public void setDate(String date);

    public void setHeure(String heure);

    /**
     * The message id can only be set here, while getMessage and getFullMessage can only be read.
     */
    public void setIdMessage(String idMessage);

    public void setIdSource(String idSource);

    public void setTypeMessage(String typeMessage);

}
