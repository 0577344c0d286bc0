/*
 * Reads LDAP user entries into JadeUser beans for lookup by id, by visa or by criteria, while
 * create, delete and update throw FXUnsupportedFeatureException. Every search runs from the
 * adapter's base, restricted to the object class mapped by user.class, with attribute names taken
 * from getMappingProperty. The finders collect user.id values with JadeLdapUtil.ldapFind and then
 * call load once per id, and load and loadForVisa build the bean through adaptToFXUser.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.fx.common.integration.exception.FXUnsupportedFeatureException;
import brisaren.fx.user.business.adapters.FXIUserAdapter;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.ldap.JadeLdapUtil;

import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public final class FXLdapUserAdapter extends FXAbstractLdapAdapter implements FXIUserAdapter {

    /**
     * The password starts as an empty string so a user whose entry lacks the mapped password
     * attribute still carries a non-null value; each attribute is then matched case-insensitively
     * against the mapped names and its first value copied in.
     */
    private JadeUser adaptToFXUser(Attributes atts) throws Exception {
	JadeUser user = new JadeUser();
        user.setPassword("");
	NamingEnumeration enumeration = atts.getAll();
	while (enumeration.hasMore()) {
	    Attribute attribute = (Attribute) enumeration.next();
	    if (getMappingProperty("user.id").equalsIgnoreCase(attribute.getID())){
		user.setIdUser((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.visa").equalsIgnoreCase(attribute.getID())){
		user.setVisa((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.lastname").equalsIgnoreCase(attribute.getID())){
		user.setLastname((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.firstname").equalsIgnoreCase(attribute.getID())){
		user.setFirstname((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.email").equalsIgnoreCase(attribute.getID())){
		user.setEmail((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.password").equalsIgnoreCase(attribute.getID())){
                // The password attribute is read as raw bytes, not a String, and turned into text
                // with the platform default charset.
                byte[] pass = (byte[]) attribute.get(0);
		user.setPassword(new String(pass));
	    }
	    if (getMappingProperty("user.phone").equalsIgnoreCase(attribute.getID())){
		user.setPhone((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.department").equalsIgnoreCase(attribute.getID())){
		user.setDepartment((String) attribute.get(0));
	    }
	    if (getMappingProperty("user.location").equalsIgnoreCase(attribute.getID())){
		user.setLocation((String) attribute.get(0));
	    }
            // The crypt method name comes from the encrypter.adapter.name mapping, not from the
            // entry; because it sits inside the loop, an entry with no attributes leaves it unset.
            user.setCryptMethod(getMappingProperty("encrypter.adapter.name"));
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
	// Searched from the whole base rather than a user branch, so matching entries anywhere below
	// it are returned.
	String filter = "(objectClass="+getMappingProperty("user.class")+")";
	return JadeLdapUtil.ldapFind(getDirContext(), filter,getBase(), getMappingProperty("user.id"));
    }

    @Override
    public JadeUser[] findAllUsers() throws Exception {
	// Result order follows the id list, and ids whose load gets no attributes leave null slots.
	String[] ids = findAllUserIds();
	JadeUser[] users = new JadeUser[ids.length];
	for (int i = 0; i < ids.length; i++) {
	    users[i] = load(ids[i]);
	}
	return users;
    }
    
    @Override
    public String[] findUserIdsForCritere(Map criteres) throws Exception {
    	// Starts an AND filter with the object class and appends one clause per recognised key:
    	// forIdUser is an exact match, the Like keys are prefix matches on id, visa, last name or
    	// first name, and unknown keys add nothing. E.g. forVisaLike=ab and forLastnameLike=Du,
    	// with visa mapped to uid and last name to sn, give (&(objectClass=X)(uid=ab*)(sn=Du*)),
    	// clause order following the map's iteration.
    	String filter = "(&(objectClass="+getMappingProperty("user.class")+")";
        for(Iterator it=criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            if("forIdUser".equals(entry.getKey()))
        	filter = filter + "("+getMappingProperty("user.id")+"="+JadeLdapUtil.sanitize(entry.getValue().toString())+")";
            if("forIdUserLike".equals(entry.getKey()))
        	filter = filter + "("+getMappingProperty("user.id")+"="+JadeLdapUtil.sanitize(entry.getValue().toString())+"*)";
            if("forVisaLike".equals(entry.getKey()))
        	filter = filter + "("+getMappingProperty("user.visa")+"="+JadeLdapUtil.sanitize(entry.getValue().toString())+"*)";
            if("forLastnameLike".equals(entry.getKey()))
        	filter = filter + "("+getMappingProperty("user.lastname")+"="+JadeLdapUtil.sanitize(entry.getValue().toString())+"*)";
            if("forFirstnameLike".equals(entry.getKey()))
        	filter = filter + "("+getMappingProperty("user.firstname")+"="+JadeLdapUtil.sanitize(entry.getValue().toString())+"*)";
        }
        // Closes the AND opened with the object class; with no recognised keys the filter still
        // matches every user of that class.
        filter =filter + ")";
	return JadeLdapUtil.ldapFind(getDirContext(), filter,getBase(), getMappingProperty("user.id"));
    }

    @Override
    public JadeUser[] findUsersForCritere(Map criteres) throws Exception {
	String[] ids = findUserIdsForCritere(criteres);
	JadeUser[] users = new JadeUser[ids.length];
	for (int i = 0; i < ids.length; i++) {
	    users[i] = load(ids[i]);
	}
	return users;
    }

    @Override
    public JadeUser load(String idUser) throws Exception {
	// The id is sanitized before concatenation because it becomes filter text; null attributes
	// from ldapLoad yield a null user.
	idUser = JadeLdapUtil.sanitize(idUser); 
	String filter = "(&(objectClass="+getMappingProperty("user.class")+")("+getMappingProperty("user.id")+"="+idUser+"))";
        Attributes atts =  JadeLdapUtil.ldapLoad(getDirContext(), filter, getBase());
        if (atts != null) 
            return adaptToFXUser(atts);
        else
            return null;
    }

    @Override
    public JadeUser loadForVisa(String visa) throws Exception {
	// Same lookup as load, keyed on the mapped visa attribute instead of the id.
	visa = JadeLdapUtil.sanitize(visa);
        String filter = "(&(objectClass="+getMappingProperty("user.class")+")("+getMappingProperty("user.visa")+"="+visa+"))";
        Attributes atts =  JadeLdapUtil.ldapLoad(getDirContext(), filter, getBase());
        if (atts != null) 
            return adaptToFXUser(atts);
        else
            return null;
    }

    @Override
    public void update(JadeUser user, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("update user");		
    }
}
