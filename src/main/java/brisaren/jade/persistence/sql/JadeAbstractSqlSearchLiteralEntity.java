package brisaren.jade.persistence.sql;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;

/**
 * A search criterion whose SQL text is written from a search model's values. Subclasses decide the
 * text, which may depend on any value of the model.
 */
public abstract class JadeAbstractSqlSearchLiteralEntity extends JadeAbstractSqlDefinition {

    /**
     * Permet de récupérer la chaîne de caractères qui représente le ou les critères SQL qui ont été attribués en
     * fonction des valeurs du modèle de recherche.
     * 
     * @param searchModel le modèle de recherche dans lequel les différents critères de recherche sélectionnés par
     *            l'utilisateur sont spécifiés.
     * @return la chaîne de caractères représentant le critère SQL.
     * @throws JadePersistenceException si une exception a été levée lors de la récupération des différentes valeurs du
     *             modèle de recherche ou dans la conversion de ces valeurs.
     */
    public abstract String writeSql(JadeAbstractSearchModel searchModel) throws JadePersistenceException;

}
