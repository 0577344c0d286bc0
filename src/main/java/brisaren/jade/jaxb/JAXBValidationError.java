package brisaren.jade.jaxb;

import java.util.List;

import javax.xml.bind.ValidationEvent;

/**
 * Exception levée dans le cas d'erreurs de validation
 */
public class JAXBValidationError extends JAXBValidationException {

    /**
     * Thrown when at least one ERROR or FATAL_ERROR event occurred. The list may also hold
     * warnings.
     */
    public JAXBValidationError(String message, List<ValidationEvent> events) {
        super(message, events);
    }

}
