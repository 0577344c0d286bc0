package ch.brisaren.jade.process.sample;

/**
 * Propriétés fournies au process d'exemple: le fichier CSV de la population.
 */
public enum SampleProcessProperties {
    FILE_PATH_FOR_POPULATION
}
