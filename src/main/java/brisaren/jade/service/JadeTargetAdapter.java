package brisaren.jade.service;

import brisaren.jade.patterns.JadeService;

/**
 * Cible qui est aussi un service configuré (adapter d'un service locator).
 */
public interface JadeTargetAdapter extends JadeTarget, JadeService {
}
