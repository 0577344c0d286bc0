/*
 * Static accessors for the code-system and notification services. Each one looks up the registered
 * implementation by its interface class through the JadeApplicationServiceLocator singleton and
 * casts it to that interface.
 */
package ch.brisaren.jade;

import ch.brisaren.jade.business.services.codesysteme.JadeCodeSystemeService;
import ch.brisaren.jade.notification.business.service.JadeNotificationService;

import brisaren.jade.service.provider.JadeApplicationServiceLocator;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public class JadeBusinessServiceLocator {

    /**
     * Retourne l'implémentation de l'interface <strong>JadeCodeSystemeService</strong>
     * 
     * @return l'implémentation de l'interface <strong>JadeCodeSystemeService</strong>.
     * @throws JadeApplicationServiceNotAvailableException
     * @see ch.brisaren.jade.business.services.codesysteme.JadeCodeSystemeService
     */
    public static JadeCodeSystemeService getCodeSystemeService() throws JadeApplicationServiceNotAvailableException {
        // The lookup key is the interface class itself, so an implementation has to be registered
        // under JadeCodeSystemeService.class.
        return (JadeCodeSystemeService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeCodeSystemeService.class);
    }

    public static JadeNotificationService getJadeNotificationService()
            throws JadeApplicationServiceNotAvailableException {
        // Same lookup pattern, keyed on JadeNotificationService.class. If no implementation is
        // available, the JadeApplicationServiceNotAvailableException reaches the caller.
        return (JadeNotificationService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeNotificationService.class);
    }
}
