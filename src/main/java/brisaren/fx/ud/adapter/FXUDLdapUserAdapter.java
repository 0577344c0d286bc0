/*
 * Reads user entries from an LDAP directory through a DirContext, using a config that names the
 * query template, base DN and schema attributes, and turns each entry into a JadeUser; create,
 * delete and update only throw FXUnsupportedFeatureException. Every lookup keeps just the users
 * whose RDN value is a key in the member-to-groups map from FXUDLdapUserGroupAdapter.adapter(),
 * that is, members of at least one visible group. findAllUsers and both criteria searches reset
 * that adapter's cache first, so membership is re-read from the directory, while load and
 * findAllUserIds reuse whatever map is cached. Users built by findAllUsers and load are kept in a
 * shared map that load consults first, under a lock on the class object.
 */
package brisaren.fx.ud.adapter;

import brisaren.fx.common.integration.exception.FXUnsupportedFeatureException;
import brisaren.fx.user.business.adapters.FXIUserAdapter;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.ldap.JadeLdapUtil;
import brisaren.jade.ldap.JadeUserDirectoryLdapConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

/**
 * Gestion des utilisateurs.
 */
public final class FXUDLdapUserAdapter implements FXIUserAdapter {

	/**
	 * Directory connection used by every search in this class; it can be swapped through
	 * setDirContext.
	 */
	private DirContext dirContext; // Connexion ldap

	/**
	 * Supplies the user query template with its "%1" placeholder, the base DN and every attribute
	 * name read below.
	 */
	private JadeUserDirectoryLdapConfig config;

	/**
	 * Filled by findAllUsers, keyed by the RDN value, and by load, keyed by the requested id;
	 * nothing in this class removes entries, and every access holds the FXUDLdapUserAdapter.class
	 * lock.
	 */
	private Map<String, JadeUser> cachedUsers = new HashMap<String, JadeUser>();

	public FXUDLdapUserAdapter(DirContext dirContext, JadeUserDirectoryLdapConfig config) {
		super();
		this.dirContext = dirContext;
		this.config = config;
	}

	/**
	 * Adaptation des attributs vers un JadeUser
	 * 
	 * @param atts
	 * @return
	 * @throws Exception
	 */
	private JadeUser adaptToFXUser(Attributes atts) throws Exception {
		// Walks each attribute once and compares its ID case-insensitively with the configured
		// names; a matched attribute contributes only its first value, and unmatched fields keep
		// the JadeUser defaults.
		JadeUser user = new JadeUser();
		// The directory password is never read, so the bean carries an empty string.
		user.setPassword(""); // no password requested !

		String uid = config.getUserSchemaRDNProperty();
		String lastName = config.getUserSchemaLastNameProperty();
		String firstName = config.getUserSchemaFirstNameProperty();
		String email = config.getUserSchemaEmailProperty();
		String phone = config.getUserSchemaPhoneProperty();
		String preferredLanguage = config.getUserSchemaPreferredLanguageProperty();

		NamingEnumeration e = atts.getAll();
		while (e.hasMore()) {
			Attribute a = (Attribute) e.next();
			if (uid.equalsIgnoreCase(a.getID())) {
				// The RDN value fills both the id and the visa, which is what lets loadForVisa
				// reuse load.
				user.setIdUser((String) a.get(0));
				user.setVisa((String) a.get(0));
			}
			if ((lastName != null) && lastName.equalsIgnoreCase(a.getID())) {
				user.setLastname((String) a.get(0));
			}
			if ((firstName != null) && firstName.equalsIgnoreCase(a.getID())) {
				user.setFirstname((String) a.get(0));
			}
			if ((email != null) && email.equalsIgnoreCase(a.getID())) {
				user.setEmail((String) a.get(0));
			}
			if (phone.equalsIgnoreCase(a.getID())) {
				user.setPhone((String) a.get(0));
			}
			if (preferredLanguage.equalsIgnoreCase(a.getID())) {
				user.setLanguage((String) a.get(0));
			}
		}

		// Example: an entry without the preferred-language attribute, or with a blank value, ends
		// up with language "fr".
		if (JadeStringUtil.isBlank(user.getLanguage())) {
			user.setLanguage("fr");
		}

		return user;
	}

	@Override
	public void create(JadeUser user, String idUserActing) throws Exception {
		throw new FXUnsupportedFeatureException("create user");
	}

	@Override
	public void delete(String idUser, String idUserActing) throws Exception {
		throw new FXUnsupportedFeatureException("delete user");
	}

	@Override
	public String[] findAllUserIds() throws Exception {

		// With a template such as "(uid=%1)" the filter becomes "(uid=*)", matching every user
		// entry under the base DN.
		String filter = config.getUserSchemaLdapQuery().replace("%1", "*");

		// Returns only the values of the RDN attribute, not full entries.
		String[] ids = JadeLdapUtil.ldapFind(getDirContext(), filter, config.getUserSchemaBaseDn(),
				config.getUserSchemaRDNProperty());
		return userFilter(ids);
	}

	/**
	 * Premet de filtre la liste d'utilisateur afin de n'avoir que les utilisateur membres d'au moins un groupe
	 * visible
	 * 
	 * @param ids
	 *            la liste d'uid utilisateur
	 * @return tableau de utilisateur
	 * @throws Exception
	 */
	private String[] userFilter(String[] ids) throws Exception {
		// Uses the group adapter's current cache without resetting it, so the result reflects the
		// last cached membership, or a fresh load if the cache is empty.
		FXUDLdapUserGroupAdapter userGroupAdapter = FXUDLdapUserGroupAdapter.adapter();
		Map<String, Set<String>> res = userGroupAdapter.findGroupsByMember();
		// TreeSet drops duplicate ids and sorts them; example ids {b, a, b, c} with c in no
		// visible group give [a, b].
		Set<String> users = new TreeSet<String>();
		for (String id : ids) {
			if (res.containsKey(id)) {
				users.add(id);
			}
		}
		return users.toArray(new String[users.size()]);
	}

	@Override
	public JadeUser[] findAllUsers() throws Exception {

		String filter = config.getUserSchemaLdapQuery().replace("%1", "*");

		// This overload returns full attribute sets, which adaptToFXUser needs.
		List<Attributes> res = JadeLdapUtil.ldapFind(getDirContext(), filter, config.getUserSchemaBaseDn());

		List<JadeUser> allUsers = new ArrayList<JadeUser>();

		// return JadeUser[], all attributes you need should be in the
		// Attributes object

		FXUDLdapUserGroupAdapter userGroupAdapter = FXUDLdapUserGroupAdapter.adapter();
		// Forces findGroupsByMember to query the directory again; the new map is then also what
		// later load and userFilter calls see.
		userGroupAdapter.resetCache();
		Map<String, Set<String>> groupsByMember = userGroupAdapter.findGroupsByMember();

		for (Attributes atts : res) {
			// Each returned entry must carry the RDN attribute; its first value is the key
			// compared with groupsByMember.
			String userRdn = atts.get(config.getUserSchemaRDNProperty()).get().toString();
			if (groupsByMember.containsKey(userRdn)) {
				JadeUser user = adaptToFXUser(atts);
				allUsers.add(user);
				// Same lock as load, so this put cannot interleave with load's read-then-put.
				synchronized (FXUDLdapUserAdapter.class) {
					cachedUsers.put(userRdn, user);
				}
			}
		}
		return allUsers.toArray(new JadeUser[allUsers.size()]);
	}

	@Override
	public String[] findUserIdsForCritere(Map criteres) throws Exception {
		FXUDLdapUserGroupAdapter.adapter().resetCache();

		// Each known criterion adds one clause inside an AND; unknown keys are ignored. Example
		// with RDN uid and last name sn: {forIdUser: "abc", forLastnameLike: "Mu"} gives
		// "(&(uid=abc)(sn=Mu*))", in map iteration order; an empty map gives "(&)".
		String filter = "(&";
		Iterator it = criteres.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			if ("forIdUser".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaRDNProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + ")";
			}

			if ("forIdUserLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaRDNProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
			// Visa searches use the RDN attribute because adaptToFXUser copies the RDN value into
			// the visa.
			if ("forVisaLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaRDNProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
			if ("forLastnameLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaLastNameProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
			if ("forFirstnameLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaFirstNameProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
		}

		// Closes the AND group opened at the start.
		filter += ")";
		String[] ids = JadeLdapUtil.ldapFind(getDirContext(), filter, config.getUserSchemaBaseDn(),
				config.getUserSchemaRDNProperty());
		return userFilter(ids);
	}

	@Override
	public JadeUser[] findUsersForCritere(Map criteres) throws Exception {
		// Builds the same filter as findUserIdsForCritere but returns full users rather than ids.
		FXUDLdapUserGroupAdapter.adapter().resetCache();
		String filter = "(&";
		Iterator it = criteres.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if ("forIdUser".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaRDNProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + ")";
			}
			if ("forIdUserLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaRDNProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
			if ("forVisaLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaRDNProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
			if ("forLastnameLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaLastNameProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
			if ("forFirstnameLike".equals(entry.getKey())) {
				filter += "(" + config.getUserSchemaFirstNameProperty() + "="
						+ JadeLdapUtil.sanitize(entry.getValue().toString()) + "*)";
			}
		}
		filter += ")";

		List<Attributes> res = JadeLdapUtil.ldapFind(getDirContext(), filter, config.getUserSchemaBaseDn());
		FXUDLdapUserGroupAdapter userGroupAdapter = FXUDLdapUserGroupAdapter.adapter();
		Map<String, Set<String>> groupsByMember = userGroupAdapter.findGroupsByMember();
		List<JadeUser> users = new ArrayList<JadeUser>();
		for (Attributes atts : res) {
			// return JadeUser[], all attributes you need should be in the
			// Attributes object
			String userRdn = atts.get(config.getUserSchemaRDNProperty()).get().toString();
			// Entries outside every visible group are dropped; unlike findAllUsers, the results
			// are not added to cachedUsers.
			if (groupsByMember.containsKey(userRdn)) {
				users.add(adaptToFXUser(atts));
			}
		}
		return users.toArray(new JadeUser[users.size()]);
	}

	@Override
	public JadeUser load(String idUser) throws Exception {
		// The whole lookup, including the directory query, runs under the class lock, so
		// concurrent loads run one at a time.
		synchronized (FXUDLdapUserAdapter.class) {
			JadeUser user = cachedUsers.get(idUser);
			if (user != null) {
				return user;
			} else {
				// A null id never gets a cache hit here, so it is rejected before it is used in
				// the filter.
				if (idUser == null) {
					return null;
				}
				// The sanitized id replaces the placeholder, so the query targets one entry.
				String filter = config.getUserSchemaLdapQuery().replace("%1", JadeLdapUtil.sanitize(idUser));

				Attributes atts = JadeLdapUtil.ldapLoad(getDirContext(), filter, config.getUserSchemaBaseDn());

				if (atts != null) {
					FXUDLdapUserGroupAdapter userGroupAdapter = FXUDLdapUserGroupAdapter.adapter();
					Map<String, Set<String>> groupsByMember = userGroupAdapter.findGroupsByMember();
					String userRdn = atts.get(config.getUserSchemaRDNProperty()).get().toString();
					// Users outside visible groups are not cached; each later load for them
					// queries the directory again and returns null.
					if (groupsByMember.containsKey(userRdn)) {
						user = adaptToFXUser(atts);
						// Cached under the requested id, not under the RDN value read back from
						// the entry.
						cachedUsers.put(idUser, user);
						return user;
					}

				}
				return null;
			}
		}
	}

	@Override
	public JadeUser loadForVisa(String visa) throws Exception {
		return load(visa);
	}

	/**
	 * Pas de modification actuellement
	 */
	@Override
	public void update(JadeUser user, String idUserActing) throws Exception {
		throw new FXUnsupportedFeatureException("update user");
	}

	/**
	 * Exposes the current connection that the searches in this class use.
	 */
	public DirContext getDirContext() {
		return dirContext;
	}

	public void setDirContext(DirContext dirContext) {
		this.dirContext = dirContext;
	}

}
