package brisaren.jade.context;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe qui r?alise le lien entre le thread et le contexte.
 * <p>
 * Elle g?re le contexte encapsul? ainsi que la connection JDBC, la session du log,
 * les propri?t?s et objets temporaires et le owner temporaire.
 */
public class JadeThreadContext implements Serializable {
	/**
	 * Not transient, so it is serialized with the wrapper. It lives on the wrapper, not in the
	 * wrapped JadeContext.
	 */
	private String businessLogSessionUUID = null;
	private JadeContextImplementation context = null;
	/**
	 * The connection and the owner are transient, so a deserialized wrapper has neither.
	 */
	private transient Connection jdbcConnection = null;
	/**
	 * These maps are null after deserialization. getTemporaryAttributes and getTemporaryObjects
	 * recreate them, so always go through those getters.
	 */
	private transient Map temporaryAttributes = new HashMap();
	private transient Map temporaryObjects = new HashMap();
	private transient Object temporaryOwner = null;
	/**
	 * Constructeur du contexte de thread.
	 * @param newContext le context ? encapsuler, ou null pour en cr?er un nouveau
	 */
	public JadeThreadContext(JadeContext newContext) {
		super();
		if (newContext != null) {
			// Any other JadeContext implementation makes this cast throw ClassCastException. The
			// caller's object is kept, not copied, so the setters below change it directly.
			context = (JadeContextImplementation) newContext;
		} else {
			// A null argument gets a fresh context.
			context = new JadeContextImplementation();
		}
	}
	/**
	 * @see JadeContext#getApplicationId()
	 * @return le id de l'application
	 */
	public final String getApplicationId() {
		return getContext().getApplicationId();
	}
	/**
	 * Getter qui retourne l'UUID de la session du log pour ce contexte.
	 * 
	 * @return l'UUID de la session du log
	 */
	public final String getBusinessLogSessionUUID() {
		return businessLogSessionUUID;
	}
	/**
	 * Getter qui retourne une copie du contexte encapsul?.
	 * @return la copie du contexte
	 */
	public final JadeContext getClone() {
		return getContext().getClone();
	}
	/**
	 * Getter qui retourne le contexte encapsul?.
	 * @return le contexte effectif
	 */
	public final JadeContextImplementation getContext() {
		return context;
	}

	/**
	 * Getter qui retourne la connection JDBC.
	 * @return la connection JDBC 
	 */
	public final Connection getJdbcConnection() {
		return jdbcConnection;
	}
	/**
	 * @see JadeContext#getLanguage()
	 * @return la langue du code ISO de la langue ISO-639
	 */
	public final String getLanguage() {
		return getContext().getLanguage();
	}
	/**
	 * Getter qui retourne la valeur de la propri?t? persistante sp?cifi?e.
	 * La propri?t? persistante est stock?e sous la forme de String.
	 * @return la propri?t? sous forme de String, ou null si le nom est null
	 */
	public final String getPersistentAttribute(String attr) {
		if (attr == null) {
			return null;
		}
		// Values are cast to String. A non-String value put in through setPersistentAttributes
		// makes this throw ClassCastException.
		return (String)getPersistentAttributes().get(attr);
	}
	/**
	 * Getter qui retourne les propri?t?s persistentes du contexte.
	 * @return une map contenant les propri?t?s persistantes sous la forme {attribut.name()-> attribut.value()}
	 */
	public final Map getPersistentAttributes() {
		return getContext().getPersistentAttributes();
	}
	/**
	 * Getter qui retourne la valeur de l'objet persistant sp?cifi?.
	 * @return l'objet stock?, si trouv?
	 */
	public final Serializable getPersistentObject(String attr) {
		if (attr == null) {
			return null;
		}
		// Values are cast to Serializable. A non-serializable value put in through
		// setPersistentObjects makes this throw ClassCastException.
		return (Serializable)getPersistentObjects().get(attr);
	}
	/**
	 * Getter qui retourne les objets persistants du contexte.
	 * @return une map contenant les objets persistants sous la forme {objet.name()-> objet.value()}
	 */
	public final Map getPersistentObjects() {
		return getContext().getPersistentObjects();
	}
	/**
	 * Getter qui retourne une propri?t? temporaire sp?cifi?e.
	 * Les propri?t?s temporaires ne sont pas s?rialis?es avec le contexte.
	 * @return la propri?t? si trouv?e
	 */
	public final String getTemporaryAttribute(String prop) {
		if (prop == null) {
			return null;
		}
		return (String)getTemporaryAttributes().get(prop);
	}
	/**
	 * Getter qui retourne les propri?t?s temporaires, cr??es au besoin.
	 * @return Map contenant les propri?t?s sous la forme {key() -> value()}
	 */
	protected final Map getTemporaryAttributes() {
		// Lazy creation also covers a wrapper restored by deserialization.
		if (temporaryAttributes == null) {
			temporaryAttributes = new HashMap();
		}
		return temporaryAttributes;
	}
	/**
	 * Getter qui retourne un des objet temporairement stock? via la m?thode storeTemporaryObject.
	 * 
	 * @param key String cl? de l'objet
	 * @return Object l'objet, ou null s'il n'existe pas
	 * @see #storeTemporaryObject(String, Object)
	 * @see #getPersistentObject(String)
	 */
	public final Object getTemporaryObject(String key){
		if(key==null){
			return null;
		}
		return getTemporaryObjects().get(key);
	}
	/**
	 * Getter qui retourne les objets temporaires, cr??s au besoin.
	 * 
	 * @return les donn?es temporaires
	 */
	protected final Map getTemporaryObjects() {
		if(temporaryObjects==null){
			temporaryObjects = new HashMap();
		}
		return temporaryObjects;
	}
	/**
	 * Getter qui retourne l'objet owner de ce contexte.
	 * <p>
	 * Ce owner est sp?cifi? par l'objet qui active ou restaure le contexte via JadeThreadActivator.
	 * </p>
	 * @return l'objet cens? utiliser ce contexte
	 */
	public final Object getTemporaryOwner() {
		return temporaryOwner;
	}
	/**
	 * @see JadeContext#getUserEmail()
	 * @return l'adresse e-Mail de l'utilisateur
	 */
	public final String getUserEmail() {
		return getContext().getUserEmail();
	}
	/**
	 * @see JadeContext#getUserId()
	 * @return le id de l'utilisateur
	 */
	public final String getUserId() {
		return getContext().getUserId();
	}
	/**
	 * @see JadeContext#getUserName()
	 * @return le nom de l'utilisateur
	 */
	public final String getUserName() {
		return getContext().getUserName();
	}
	/**
	 * @see JadeContext#getUserRoles()
	 * @return les r?les de l'utilisateur
	 */
	public final List getUserRoles() {
		return getContext().getUserRoles();
	}
	/**
	 * @see JadeContext#getUUID()
	 * @return l'UUID effectif du contexte
	 */
	public final String getUUID() {
		return getContext().getUUID();
	}
	/**
	 * @see JadeContext#isJdbc()
	 * @return true si ce context a ?t? cr?? dans l'optique de la connection JDBC
	 */
	public final boolean isJdbc() {
		return getContext().isJdbc();
	}
	/**
	 * @see JadeContext#setApplicationId(String)
	 * @param applicationId le id de l'application
	 */
	public final void setApplicationId(String applicationId) {
		getContext().setApplicationId(applicationId);
	}
	/**
	 * Setter qui sp?cifie l'UUID de la session du log pour le contexte.
	 * @param loggerSessionUUID UUID de la session du logger
	 */
	public final void setBusinessLogSessionUUID(String loggerSessionUUID) {
		businessLogSessionUUID = loggerSessionUUID;
	}
	/**
	 * @see JadeContext#setJdbc(boolean)
	 * @param newJdbc true si ce context a ?t? cr?? dans l'optique de la connection JDBC
	 */
	public final void setJdbc(boolean newJdbc) {
		getContext().setJdbc(newJdbc);
	}
	/**
	 * Setter qui sp?cifie la connection JDBC du contexte.
	 * @param newJdbcConnection un nouvelle valeur de connection JDBC, ou null pour l'invalider
	 */
	protected final void setJdbcConnection(Connection newJdbcConnection) {
		jdbcConnection = newJdbcConnection;
		// si une connection valide, active la propri?t? isJdbc() du contexte
		if (getJdbcConnection() != null) {
			setJdbc(true);
		}
	}
	/**
	 * @see JadeContext#setLanguage(String)
	 * @param language la langue du code ISO de la langue ISO-639
	 */
	public final void setLanguage(String language) {
		getContext().setLanguage(language);
	}
	/**
	 * Setter qui stock une propri?t? persistente sp?cifi?e.
	 * La propri?t? persistente est stock?e sous la forme de String.
	 * @param key le key() de la propri?t? 
	 * @param value la valeur de la propri?t?, ou null pour effacer la propri?t?
	 */
	public final void setPersistentAttribute(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			getPersistentAttributes().remove(key);
		} else {
			if(getPersistentAttributes().containsKey(key)){
				getPersistentAttributes().remove(key);
			}
			getPersistentAttributes().put(key, value);
		}
	}
	/**
	 * Setter qui stock les propri?t?s persistentes sp?cifi?es.
	 * @param newPersistentAttributes Map contenant les propri?t?s persistantes sous la forme {objet.name()-> objet.value()}
	 */
	public final void setPersistentAttributes(Map newPersistentAttributes) {
		getContext().setPersistentAttributes(newPersistentAttributes);
	}
	/**
	 * Setter qui sp?cifie les objets persistants.
	 * @param objs une map contenant les objets persistants stock?s sous la forme {key() -> value()}
	 * @see #getPersistentObjects()
	 */
	public final void setPersistentObjects(Map objs) {
		getContext().setPersistentObjects(objs);
	}
	/**
	 * Setter qui stock une propri?t? temporaire sp?cifi?e.
	 * @param prop le key() de la proprit?t? ? stocker
	 * @param val la valeur de la propri?t?, ou null pour l'effacer
	 */
	public final void setTemporaryAttribute(String prop, String val) {
		if (prop == null) {
			return;
		}
		if (val == null) {
			getTemporaryAttributes().remove(prop);
		} else {
			if(getTemporaryAttributes().containsKey(prop)){
				getTemporaryAttributes().remove(prop);
			}
			getTemporaryAttributes().put(prop, val);
		}
	}
	/**
	 * Setter qui sp?cifie l'objet owner de ce contexte.
	 * <p>
	 * null efface le owner; un nouveau owner n'est accept? que si aucun owner n'est d?fini.
	 * @param newTemporaryOwner l'objet cens? utiliser ce contexte
	 */
	public final void setTemporaryOwner(Object newTemporaryOwner) {
		// A null argument always clears the owner. Otherwise a new owner is taken only when none
		// is set. Replacing an owner needs a null first, and a call with another object while one
		// is set is silently ignored.
		if (newTemporaryOwner == null) {
			temporaryOwner = null;
		} else
			if (getTemporaryOwner() == null) {
				temporaryOwner = newTemporaryOwner;
		}
	}
	/**
	 * @see JadeContext#setUserEmail(String)
	 * @param mbox l'adresse e-Mail de l'utilisateur
	 */
	public final void setUserEmail(String mbox) {
		getContext().setUserEmail(mbox);
	}
	/**
	 * @see JadeContext#setUserId(String)
	 * @param newUserId le id de l'utilisateur
	 */
	public final void setUserId(String newUserId) {
		getContext().setUserId(newUserId);
	}
	/**
	 * @see JadeContext#setUserName(String)
	 * @param newUserName le nom de l'utilisateur
	 */
	public final void setUserName(String newUserName) {
		getContext().setUserName(newUserName);
	}
	/**
	 * @see JadeContext#setUserRoles(List)
	 * @param roles les r?les de l'utilisateur
	 */
	public final void setUserRoles(List roles) {
		getContext().setUserRoles(roles);
	}
	/**
	 * Setter qui sp?cifie l'UUID valide pour ce contexte; ignor? si null.
	 * @param UUID l'UUID du contexte
	 */
	public final void setUUID(String UUID) {
		if (UUID == null) {
			return;
		}
		getContext().setUUID(UUID);
	}
	/**
	 * Setter qui stock un objet persistent sp?cifique.
	 * @param key le key() de l'objet 
	 * @param obj l'objet, ou null pour l'effacer
	 */
	public final void storePersistentObject(String key, Serializable obj) {
		if (key == null) {
			return;
		}
		Map objs = getPersistentObjects();
		if (obj == null) {
			objs.remove(key);
		} else {
			if(objs.containsKey(key)){
				objs.remove(key);
			}
			objs.put(key, obj);
		}
	}
	/**
	 * Setter qui stock un objet temporaire sp?cifique.
	 * L'objet temporaire n'est pas transform? en persistance mais est conserv? en m?moire.
	 * 
	 * @param key String cl? sp?cifique de l'objet
	 * @param obj Object objet ? sauvegarder, ou null pour l'effacer
	 * @see #storePersistentObject(String, Serializable)
	 * @see #setTemporaryAttribute(String, String)
	 */
	public final void storeTemporaryObject(String key, Object obj) {
		if (key == null) {
			return;
		}
		Map objs = getTemporaryObjects();
		if (obj == null) {
			objs.remove(key);
		} else {
			if(objs.containsKey(key)){
				objs.remove(key);
			}
			objs.put(key, obj);
		}
	}
}
