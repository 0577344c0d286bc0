package brisaren.jade.jaxb;

import java.util.List;

import javax.xml.bind.ValidationEvent;

/**
 * Exception levée en cas de warnings de validation si la validation le requiert
 */
public class JAXBValidationWarning extends JAXBValidationException {

    /**
     * Thrown only when errorOnWarning is set and no error occurred, so every event in the list is
     * a warning.
     */
    public JAXBValidationWarning(String message, List<ValidationEvent> events) {
        super(message, events);
    }
}
