/*
 * Answers group membership questions from LDAP group entries in both directions, while create,
 * both delete methods, update and the single-record load throw FXUnsupportedFeatureException.
 * Groups list their users in the member attribute as full DNs built from user.id, user.branch and
 * the base, so a user's groups are found by matching that DN, and a group's users are recovered by
 * cutting the id out of each member DN. findForGroupId and findForUserId wrap those id lists in
 * JadeUserGroup beans, and both lookups log their result when the configurator is verbose.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.fx.common.integration.exception.FXUnsupportedFeatureException;
import brisaren.fx.user.business.adapters.FXIUserGroupAdapter;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUserGroup;
import brisaren.jade.ldap.JadeLdapUtil;
import brisaren.jade.log.JadeLogger;

public final class FXLdapUserGroupAdapter extends FXAbstractLdapAdapter implements FXIUserGroupAdapter {
    
    @Override
    public void create(JadeUserGroup userGroup, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("create userGroup");		
    }

    @Override
    public void delete(String idUser, String idGroup, String dateStart, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("delete userGroup");
    }

    @Override
    public String[] findAllGroupIdsForUserId(String idUser) throws Exception {
	// Rebuilds the member DN stored for the user and matches it exactly; e.g. user.id uid,
	// user.branch ou=people, base dc=ex and id jdoe give (member=uid=jdoe,ou=people,dc=ex)
	// alongside the group class.
	String filter = "(&"+
		        "(objectClass="+ getMappingProperty("group.class") + ")" +
		        "(member=" + getMappingProperty("user.id") +"="+ JadeLdapUtil.sanitize(idUser) +"," + getMappingProperty("user.branch") +"," + getBase() + "))";
	String base = getMappingProperty("group.branch") +","+ getBase();
	String[] idGroups =  JadeLdapUtil.ldapFind(getDirContext(), filter,base , getMappingProperty("group.id"));
	// Logging runs only in verbose configuration; a null or empty result prints [none], otherwise
	// the ids are joined with commas.
	if (JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
	    StringBuffer groups = new StringBuffer();
	    if (idGroups == null || idGroups.length == 0){
		groups.append("[none]");
	    } else {
		for (int i = 0; i < idGroups.length; i++) {
		    if (i > 0){
			groups.append(",");
		    }
		    groups.append(idGroups[i]);
		}
	    }
	    JadeLogger.info(this, "User '"+idUser+" belongs to following groups: "+groups.toString());
	}
	return idGroups;
    }

    @Override
    public String[] findAllUserIdsForGroupId(String idGroup) throws Exception {
	String filter = "(&(objectClass="+getMappingProperty("group.class")+")("+getMappingProperty("group.id")+"="+JadeLdapUtil.sanitize(idGroup)+"))";
	
	String base = getMappingProperty("group.branch") +","+getBase();
	// Asks for the member attribute of the matched group, so each returned value is a member DN
	// rather than a group id.
	String[] members = JadeLdapUtil.ldapFind(getDirContext(), filter, base, "member");
	// Starts empty so a null member list still yields a zero-length array for callers such as
	// findForGroupId.
	String[] userIds =new String[0];
	if (members != null){
	    userIds = new String[members.length];
	    // E.g. with user.id uid, the DN uid=jdoe,ou=people,dc=ex is cut from index 4 up to the
	    // first comma, giving jdoe; this depends on each DN beginning with the user.id name and
	    // containing a comma.
	    for (int i = 0; i < userIds.length; i++) {
		// member DN looks like "<user.id>=<value>,..."; keep only the value
		userIds[i] = members[i].substring(getMappingProperty("user.id").length()+1, members[i].indexOf(','));
	    }
	}
	if (JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
	    StringBuffer userIsStr = new StringBuffer();
	    if (userIds == null || userIds.length == 0){
		userIsStr.append("[none]");
	    } else {
		for (int i = 0; i < userIds.length; i++) {
		    if (i > 0){
			userIsStr.append(",");
		    }
		    userIsStr.append(userIds[i]);
		}
	    }
	    JadeLogger.info(this, "Group '"+idGroup+" contains following users: "+userIsStr.toString());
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
	    // No dates are read from the directory, so start and end are set to empty strings rather
	    // than left unset.
	    ug.setDateStart("");
	    ug.setDateEnd("");
	    userGroups[i] = ug;
	    
	}
	return userGroups;
    }
    
    @Override
    public JadeUserGroup[] findForUserId(String idUser) throws Exception {
	// Mirrors findForGroupId: the user id stays fixed and one bean is built per group id found.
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

    @Override
    public JadeUserGroup load(String idUser, String idGroup, String dateStart) throws Exception {
	throw new FXUnsupportedFeatureException("load userGroup");
    }
    
    public void delete(JadeUserGroup userGroup) throws Exception {
	throw new FXUnsupportedFeatureException("load userGroup");
    }

    @Override
    public void update(JadeUserGroup userGroup, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("update userGroup");
    }
}
