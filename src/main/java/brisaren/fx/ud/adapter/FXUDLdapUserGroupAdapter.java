/*
 * Reads group membership from the LDAP directory: it searches the group entries matching the group
 * query with "%1" replaced by "*", keeps the groups that FXUDLdapGroupAdapter.isGroupVisible
 * accepts, and reduces each member DN to its RDN value. findGroupsByMember builds a
 * member-to-groups map and keeps it in a shared field until resetCache swaps in a new empty map;
 * findMembersByGroup builds a group-to-members map afresh on every call. The user adapter reaches
 * this instance through adapter() and the service locator. Create, delete, update and load of a
 * single membership throw FXUnsupportedFeatureException.
 */
package brisaren.fx.ud.adapter;

import brisaren.fx.common.integration.exception.FXUnsupportedFeatureException;
import brisaren.fx.user.business.adapters.FXIUserGroupAdapter;
import brisaren.fx.user.business.services.FXUserGroupService;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUserGroup;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.ldap.JadeLdapUtil;
import brisaren.jade.ldap.JadeUserDirectoryLdapConfig;
import brisaren.jade.log.JadeLogger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class FXUDLdapUserGroupAdapter implements FXIUserGroupAdapter {

	/**
	 * Casts whatever the locator returns; if the registered service or its adapter is of another
	 * type, a ClassCastException follows.
	 */
	public static FXUDLdapUserGroupAdapter adapter() {
		return (FXUDLdapUserGroupAdapter) ((FXUserGroupService) JadeAdminServiceLocatorProvider.getLocator()
				.getUserGroupService()).getUserGroupAdapter();
	}

	/**
	 * An empty map doubles as the "not loaded" marker, so a directory with no visible members is
	 * searched again on every call.
	 */
	Map<String, Set<String>> cachedGroupsByMember = new ConcurrentHashMap<String, Set<String>>();

	private JadeUserDirectoryLdapConfig config;

	private DirContext dirContext; // Connexion ldap

	public FXUDLdapUserGroupAdapter(DirContext dirContext, JadeUserDirectoryLdapConfig config) {
		this.dirContext = dirContext;
		this.config = config;
	}

	@Override
	public void create(JadeUserGroup userGroup, String idUserActing) throws Exception {
		// Pas d'ajout de membre possible
		throw new FXUnsupportedFeatureException("create user-group");
	}

	@Override
	public void delete(String idUser, String idGroup, String dateStart, String idUserActing) throws Exception {
		// Pas de suppression de membre possible
		throw new FXUnsupportedFeatureException("delete user-group");
	}

	/**
	 * Example with RDN property "uid": "uid=jdoe,ou=people" gives "jdoe". The prefix test ignores
	 * spaces and is case-sensitive, the first matching component wins, the value is the text after
	 * its first "=", and null means no component matched.
	 */
	private String dnToRdn(String memberDn) {
		String rdnProp = config.getUserSchemaRDNProperty();
		String memberRdn;
		List<String> parts = JadeStringUtil.tokenize(memberDn, ",");
		for (String p : parts) {
			if (p.replaceAll(" ", "").startsWith(rdnProp + "=")) {
				memberRdn = p.substring(p.indexOf("=") + 1);
				return memberRdn;
			}
		}
		return null;
	}

	@Override
	public String[] findAllGroupIdsForUserId(String userId) throws Exception {
		// configuration de la requete
		String userFullDn = config.getAuthFilter().replace("%1", JadeLdapUtil.sanitize(userId));
		// The auth filter, with the sanitized id in place of "%1", is inserted into the group
		// query.
		String filter = config.getGroupSchemaLdapQuery().replace("%1", userFullDn);
		// recherche des groupes
		String[] idGroups = JadeLdapUtil.ldapFind(dirContext, filter, config.getGroupSchemaBaseDn(),
				config.getGroupSchemaNameProperty());
		FXUDLdapGroupAdapter groupAdapter = FXUDLdapGroupAdapter.adapter();
		// filtrage
		return groupAdapter.filterVisibleGroups(idGroups);
	}

	@Override
	public String[] findAllUserIdsForGroupId(String idGroup) throws Exception {
		// Runs a full group search on every call; an unknown group gives an empty array.
		Map<String, Set<String>> membersByGroup = findMembersByGroup();
		Set<String> members = membersByGroup.get(idGroup);
		String[] userIds = new String[0];
		if (members != null) {
			userIds = members.toArray(new String[members.size()]);
		}
		return userIds;
	}

	@Override
	public JadeUserGroup[] findForGroupId(String idGroup) throws Exception {
		String[] members = findAllUserIdsForGroupId(idGroup);
		JadeUserGroup[] userGroups = new JadeUserGroup[members.length];
		for (int i = 0; i < members.length; i++) {
			JadeUserGroup ug = new JadeUserGroup();
			ug.setIdUser(members[i]);
			ug.setIdGroup(idGroup);
			// The directory holds no membership period, so both dates are blank.
			ug.setDateStart("");
			ug.setDateEnd("");
			userGroups[i] = ug;
		}
		return userGroups;
	}

	@Override
	public JadeUserGroup[] findForUserId(String idUser) throws Exception {
		// One entry per visible group that findAllGroupIdsForUserId returns, all for the same
		// user.
		String[] groupIds = findAllGroupIdsForUserId(idUser);
		JadeUserGroup[] userGroups = new JadeUserGroup[groupIds.length];
		for (int i = 0; i < groupIds.length; i++) {
			JadeUserGroup ug = new JadeUserGroup();
			ug.setIdUser(idUser);
			ug.setIdGroup(groupIds[i]);
			ug.setDateStart("");
			ug.setDateEnd("");
			userGroups[i] = ug;
		}
		return userGroups;
	}

	public Map<String, Set<String>> findGroupsByMember() throws Exception {

		// Building the map holds the same class lock as resetCache, so a reset cannot swap the
		// field halfway through a build.
		synchronized (FXUDLdapUserGroupAdapter.class) {
			if (!cachedGroupsByMember.isEmpty()) {
				// Returns the live shared map itself, so callers see the same instance until the
				// next reset.
				return cachedGroupsByMember;
			}

			String base = config.getGroupSchemaBaseDn();
			String filter = config.getGroupSchemaLdapQuery().replaceAll("%1", "*");
			if (dirContext == null) {
				throw new NamingException("No initial context");
			}
			SearchControls controle = new SearchControls();
			controle.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// A count limit of 0 means JNDI applies no client-side limit to the number of results.
			controle.setCountLimit(0);
			if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
				JadeLogger.info(dirContext, "ldapsearch(" + base + ", " + filter + ", " + controle + ")");
			}
			NamingEnumeration e = dirContext.search(base, filter, controle);

			if (e == null) {
				if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
					JadeLogger.info(dirContext, "ldapsearch(" + base + ", " + filter + ", " + controle
							+ ") returns an empty array");
				}
				return cachedGroupsByMember;
			}
			while (e.hasMore()) {
				SearchResult r = (SearchResult) e.next();

				String groupName;
				// Entries without the name attribute are skipped; the group name is the first
				// value of that attribute.
				if (r.getAttributes().get(config.getGroupSchemaNameProperty()) != null) {
					groupName = (String) r.getAttributes().get(config.getGroupSchemaNameProperty()).get(0);
					if (FXUDLdapGroupAdapter.isGroupVisible(groupName, config.isFlatGroup())) {
						// Récupration des membres
						Enumeration groupMembers = r.getAttributes().get(config.getGroupSchemaMemberProperty()) == null ? null
								: r.getAttributes().get(config.getGroupSchemaMemberProperty()).getAll();
						if (groupMembers != null) {
							String memberRdn;
							while (groupMembers.hasMoreElements()) {
								memberRdn = dnToRdn((String) groupMembers.nextElement());
								// membre sans attribut RDN utilisateur (ex. groupe imbriqué) : ignoré
								if (memberRdn == null) {
									continue;
								}
								// The first visible group seen for a member creates its TreeSet,
								// so group names stay sorted and unique; a member of groups B then
								// A maps to {A, B}.
								if (cachedGroupsByMember.get(memberRdn) == null) {
									cachedGroupsByMember.put(memberRdn, new TreeSet<String>());
								}
								cachedGroupsByMember.get(memberRdn).add(groupName);
							}
						}
					}
				}
			}
			return cachedGroupsByMember;
		}
	}

	public Map<String, Set<String>> findMembersByGroup() throws Exception {
		// Built fresh each call and never cached, so every caller gets its own map.
		HashMap<String, Set<String>> resMap = new HashMap<String, Set<String>>();

		String base = config.getGroupSchemaBaseDn();
		String filter = config.getGroupSchemaLdapQuery().replaceAll("%1", "*");
		if (dirContext == null) {
			throw new NamingException("No initial context");
		}
		SearchControls controle = new SearchControls();
		controle.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controle.setCountLimit(0);
		if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
			JadeLogger.info(dirContext, "ldapsearch(" + base + ", " + filter + ", " + controle + ")");
		}
		NamingEnumeration e = dirContext.search(base, filter, controle);

		if (e == null) {
			if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
				JadeLogger.info(dirContext, "ldapsearch(" + base + ", " + filter + ", " + controle
						+ ") returns an empty array");
			}
			return resMap;
		}
		while (e.hasMore()) {
			String memberRdn;
			SearchResult r = (SearchResult) e.next();

			String groupName;
			if (r.getAttributes().get(config.getGroupSchemaNameProperty()) != null) {
				groupName = (String) r.getAttributes().get(config.getGroupSchemaNameProperty()).get(0);
				if (FXUDLdapGroupAdapter.isGroupVisible(groupName, config.isFlatGroup())) {

					// Récupration des membres
					Enumeration groupMembers = r.getAttributes().get(config.getGroupSchemaMemberProperty()) == null ? null
							: r.getAttributes().get(config.getGroupSchemaMemberProperty()).getAll();
					// A group with no member attribute is left out of the map, while a group whose
					// members all lack the RDN component appears with an empty set.
					if (groupMembers != null) {
						String memberDn;
						Set<String> members = new TreeSet<String>();
						while (groupMembers.hasMoreElements()) {
							memberDn = (String) groupMembers.nextElement();
							memberRdn = dnToRdn(memberDn);
							if (memberRdn != null) {
								members.add(memberRdn);
							}
						}
						// on ajoute le groupe à la hashMap
						resMap.put(groupName, members);
					}
				}
			}
		}
		return resMap;
	}

	@Override
	public JadeUserGroup load(String idUser, String idGroup, String dateStart) throws Exception {
		throw new FXUnsupportedFeatureException("load userGroup");
	}

	/**
	 * Replaces the map rather than clearing it, so a map handed out earlier keeps its old
	 * contents, and the next findGroupsByMember call searches the directory again.
	 */
	public void resetCache() {
		synchronized (FXUDLdapUserGroupAdapter.class) {
			cachedGroupsByMember = new ConcurrentHashMap<String, Set<String>>();
		}
	}

	@Override
	public void update(JadeUserGroup userGroup, String idUserActing) throws Exception {
		// Pas de modification des membres de groupe possible
		throw new FXUnsupportedFeatureException("update user-group");
	}

}
