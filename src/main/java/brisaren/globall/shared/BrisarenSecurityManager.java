/*
 * SecurityManager whose two checkPermission overrides have empty bodies, so any check routed
 * through them returns normally instead of throwing SecurityException.
 */
package brisaren.globall.shared;

import java.security.Permission;

/**
 * Gestionnaire de sécurité installé pour l'accès RMI (chargement des stubs): il accorde toutes les permissions.
 */
public class BrisarenSecurityManager extends SecurityManager {

    public BrisarenSecurityManager() {
        super();
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
