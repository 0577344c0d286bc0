/*
 * Holds one parsed request: the credentials, the service and action names, the ordered params
 * list, a map of setter names to values, and an error string that builds up over time.
 * JadeWSHelper.buildRequestObject fills it. buildAPIObject, exec, getSessionFor and the message
 * builder then read it. Every error check compares the error string with "", so an empty string
 * means the request has no errors.
 */
package brisaren.jade.wsapi;

import java.util.List;
import java.util.Map;

public final class JadeWSRequestObject {
    private String user;
    private String password;
    private String service;
    private String action;
    /**
     * Holds String, Boolean, Integer or Hashtable values in document order. Their runtime classes
     * choose which action method exec calls.
     */
    private List params;
    /**
     * Keys are setter names such as "setName", and values are String, Boolean or Integer.
     */
    private Map properties;
    /**
     * Starts empty so that a request with no problems passes the checks against "".
     */
    private String errors = "";

    /**
     * Ajoute une erreur à la chaîne d'erreurs existante.
     */
    public void addError(String error) {
        // No separator is added. Two Boolean errors simply run together, and each one ends with a
        // trailing space.
        errors += error;
    }

    /**
     * Retourne l'action à exécuter sur l'objet actif.
     * 
     * @return String
     */
    public String getAction() {
        return action;
    }

    /**
     * Retourne la chaine d'erreurs.
     * 
     * @return String
     */
    public String getErrors() {
        return errors;
    }

    /**
     * Retourne la liste des param qui sont traités lors de l'action.
     * 
     * @return List
     */
    public List getParams() {
        return params;
    }

    /**
     * Retourne le mot de passe de l'utilisateur souhaitant effectuer la requête.
     * 
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Retourne la liste des properties désirée sur l'objet actif
     * 
     * @return Map
     */
    public Map getProperties() {
        return properties;
    }

    /**
     * Retourne la chaine caractérisant le service désiré.
     * 
     * @return String
     */
    public String getService() {
        return service;
    }

    /**
     * Retourne l'utilisateur souhaitant effectuer la requête.
     * 
     * @return String
     */
    public String getUser() {
        return user;
    }

    /**
     * Initialise l'action à exécuter sur l'objet actif
     * 
     * @param action
     *            une chaîne de caractères
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Initialise les erreurs rencontrées lors de l'exécution de la request. La fonction addError(String) permet
     * d'ajouter une nouvelle erreur à celles existantes.
     * 
     * @param errors
     *            la chaine de caractères décrivant les erreurs rencontrées.
     * @see addError(String)
     */
    public void setErrors(String errors) {
        this.errors = errors;
    }

    /**
     * Initialise la liste des param qui sont traités lors de l'action.
     * 
     * @param params
     *            liste de paramètres
     */
    public void setParams(List params) {
        this.params = params;
    }

    /**
     * Initialise le mot de passe de l'utilisateur souhaitant effectuer la requête.
     * 
     * @param password
     *            le mot de passe
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Initialise la liste des properties désirée sur l'objet actif
     * 
     * @param properties
     *            table de propriétés
     */
    public void setProperties(Map properties) {
        this.properties = properties;
    }

    /**
     * Initialise la chaine désignant le service.
     * 
     * @param service
     *            le nom du service souhaité
     */
    public void setService(String service) {
        this.service = service;
    }

    /**
     * Initialise l'utilisateur souhaitant effectuer la requête.
     * 
     * @param user
     *            le nom d'utilisateur
     */
    public void setUser(String user) {
        this.user = user;
    }
}
