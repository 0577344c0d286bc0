package brisaren.jade.jaxb;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.ValidationEvent;

/**
 * Classe de base pour les exception de validation JAXB<br>
 * Contient les eventuels ValidationEvents générés par le marshaller / unmarshaller JAXB
 */
public class JAXBValidationException extends Exception {

    /**
     * The given list is kept as passed, not copied. A null list leaves the empty default in place,
     * so getEvents gives an empty list rather than null.
     */
    public JAXBValidationException(String message, List<ValidationEvent> events) {
        super(message);
        if (events != null) {
            this.events = events;
        }
    }

    /**
     * Returns the stored list itself, so changes by the caller are visible to any other holder.
     */
    public final List<ValidationEvent> getEvents() {
        return events;
    }

    List<ValidationEvent> events = new LinkedList<ValidationEvent>();
}
