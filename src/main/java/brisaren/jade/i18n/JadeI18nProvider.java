package brisaren.jade.i18n;

import brisaren.jade.patterns.JadeService;

/**
 * Interface définissant les méthodes nécessaires à un fournisseur de traductions (texte / français, exemple). On peut
 * avoir plusieurs implémentations de cette interface.
 */
public interface JadeI18nProvider extends JadeService {

}
