package brisaren.jade.persistence.model;

/**
 * Holds the criteria, paging state and results of one search; the where and order keys select
 * definitions registered on a JadeAbstractSqlModelDefinition.
 */
public abstract class JadeAbstractSearchModel extends JadeAccessModel {

    // Constantes définissant les différents paramètres possibles de la taille
    // de la recherche.
    public static final int SIZE_NOLIMIT = 0;
    /**
     * Sentinel sizes alongside SIZE_NOLIMIT (0). They are only stored here, with no range check,
     * so any int can be set as the search size.
     */
    public static final int SIZE_USEDEFAULT = 100;

    // Taille de la recherche spécifiée
    private int definedSearchSize = JadeAbstractSearchModel.SIZE_USEDEFAULT;

    // Indique s'il existe d'autre élément après le dernier record renvoyé.
    private boolean hasMoreElements = false;

    // Nombre d'enregistrements correspondant à la requête si la recherche
    // s'était faite sans limitation, c'est à dire en ne tenant compte que des
    // jointures.
    private int nbOfResultMatchingQuery = 0;

    // Variable représentant la position à partir de laquelle est effectuée la
    // recherche dans la base de donnée.
    private int offset = 0;

    // Permet de définir la façon dont les données seront ordonnées.
    private String orderKey = null;

    // Tableau contenant les résultats après l'appel de la méthode find.
    private JadeAbstractModel[] searchResults = null;

    // Permet de définir les filtres qui seront appliqués sur les données.
    private String whereKey = null;

    /**
     * Permet de récupérer la taille de la recherche sur la base de données.
     * 
     * @return la taille de la recherche sur la base de données.
     */
    public final int getDefinedSearchSize() {
        return definedSearchSize;
    }

    /**
     * Permet de récupérer le nombre d'enregistrement qui correspondent à la
     * requête sur la base de données.
     * 
     * @return le nombre d'enregistrement.
     */
    public final int getNbOfResultMatchingQuery() {
        return nbOfResultMatchingQuery;
    }

    /**
     * Permet de récupérer l'indice du premier élément à charger.
     * 
     * @return l'indice du premier élément à charger.
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * Permet de récupérer la clé qui représente l'ordre désignant la façon dont
     * les données ont été ordonnées.
     * 
     * @return la clé représentant l'ordre dans lequel les données ont été
     *         ordonnées.
     */
    public final String getOrderKey() {
        return orderKey;
    }

    /**
     * Permet de récupérer le tableau de modèles contenant les résultats de la
     * recherche.
     * 
     * @return le tableau de modèle contenant les résultats de la recherche.
     */
    public final JadeAbstractModel[] getSearchResults() {
        // Returns the stored array itself, not a copy, so changes to it show in getSize and later
        // reads.
        return searchResults;
    }

    /**
     * Permet de récupérer le nombre d'éléments contenus dans le tableau des
     * résultats de recherche.
     * 
     * @return le nombre de modèles contenu dans le tableau des résultats.
     */
    public final int getSize() {
        // Before any results are set, the array is null and the size is 0 rather than an
        // exception.
        return searchResults != null ? searchResults.length : 0;
    }

    /**
     * Permet de récupérer la clé qui représente le filtre sur les données
     * renvoyées par la recherche.
     * 
     * @return la clé représentant le filtre sur les données renvoyées par la
     *         recherche.
     */
    public final String getWhereKey() {
        return whereKey;
    }

    /**
     * Initialiser le conteneur du résultat à une taille définie.
     * 
     * @param size
     *            la taille définie.
     */
    public final void initSearchResult(int size) {
        // Creates an array of null slots to be filled later; a negative size throws
        // NegativeArraySizeException.
        searchResults = new JadeAbstractModel[size];
    }

    /**
     * Détermine s'il existe d'autre éléments dans la base de données qui
     * pourraient être instancié en modèle et contenus dans le tableau résultat.
     * 
     * @return <code>true</code> s'il existe d'autre éléments dans le base de
     *         données, <code>false</code> dans le cas contraire.
     */
    public final boolean isHasMoreElements() {
        return hasMoreElements;
    }

    /**
     * Accepts any value; SIZE_NOLIMIT and SIZE_USEDEFAULT are the named choices.
     */
    public final void setDefinedSearchSize(int definedSearchSize) {
        this.definedSearchSize = definedSearchSize;
    }

    /**
     * Renseigner la valeur <i>hasMoreElements</i>.
     * 
     * @param hasMoreElements
     *            La valeur la variable <i>hasMoreElements</i>.
     */
    public final void setHasMoreElements(boolean hasMoreElements) {
        this.hasMoreElements = hasMoreElements;
    }

    /**
     * This is the count over the whole query, independent of getSize, which counts only the models
     * currently held.
     */
    public final void setNbOfResultMatchingQuery(int nbOfResultMatchingQuery) {
        this.nbOfResultMatchingQuery = nbOfResultMatchingQuery;
    }

    /**
     * Renseigner la valeur de l'offset.
     * 
     * @param offset
     *            L'offset.
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Renseigner la valeur de la clé représentant l'ordre dans lequel seront
     * ordonnées les données du résultat.
     * 
     * @param orderKey
     *            la clé représentant l'ordre dans lequel seront ordonnées les
     *            données du résultat.
     */
    public final void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    /**
     * Permet de renseigner le tableau des résultats de la recherche.
     * 
     * @param modelTab
     *            le tableau des résultats de la recherche.
     */
    public final void setSearchResults(JadeAbstractModel[] modelTab) {
        // Stores a shallow copy, so later changes to the caller's array do not reach the results,
        // but the models themselves are shared. A null array throws NullPointerException.
        this.searchResults = modelTab.clone();
    }

    /**
     * Permet de renseigner la clé représentant le filtre sur les données
     * renvoyées par la recherche.
     * 
     * @param whereKey
     *            la clé représentant le filtre sur les données renvoyées par la
     *            recherche.
     */
    public final void setWhereKey(String whereKey) {
        this.whereKey = whereKey;
    }

    /**
     * Permet de connaître la classe du modèle contenu dans le tableau à
     * l'exécution de la fonction find.
     * 
     * @return la classe du modèle contenu dans le tableau.
     */
    public abstract Class whichModelClass();
}
