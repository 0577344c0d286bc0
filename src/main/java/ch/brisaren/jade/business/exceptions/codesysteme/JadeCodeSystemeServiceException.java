/*
 * A checked exception, since it extends Exception. Its three constructors pass a message, a cause,
 * or both straight to Exception.
 */
package ch.brisaren.jade.business.exceptions.codesysteme;

/**
 * Une exception lancée par le service {@code JadeCodeSystemeService}
 * 
 * @see ch.brisaren.jade.business.services.codesysteme.JadeCodeSystemeService
 */
public class JadeCodeSystemeServiceException extends Exception {

    public JadeCodeSystemeServiceException(final String message) {
        super(message);
    }

    public JadeCodeSystemeServiceException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

    public JadeCodeSystemeServiceException(final Throwable throwable) {
        super(throwable);
    }

}
