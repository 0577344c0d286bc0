package brisaren.globall.db;

import brisaren.globall.api.BIApplication;

/**
 * 
 *         <H1>Description</H1>
 * 
 * 
 *         Liste des méthodes de l'applications spécifiques à Brisaren.
 */
interface BIBrisarenApplication extends BIApplication {
}
