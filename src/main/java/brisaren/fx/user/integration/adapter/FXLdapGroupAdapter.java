/*
 * Reads LDAP group entries into JadeGroup beans, while create, delete and update throw
 * FXUnsupportedFeatureException. Attribute names, the object class and the group branch come from
 * getMappingProperty keys such as group.id, group.class and group.branch, and the directory
 * context and base come from FXAbstractLdapAdapter. The finders first collect group.id values with
 * JadeLdapUtil.ldapFind and then call load once per id, so each returned group costs one more
 * directory lookup. load turns the found entry's attributes into a bean through adaptToFXGroup.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.fx.common.integration.exception.FXUnsupportedFeatureException;
import brisaren.fx.user.business.adapters.FXIGroupAdapter;
import brisaren.jade.admin.user.bean.JadeGroup;
import brisaren.jade.ldap.JadeLdapUtil;

import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public final class FXLdapGroupAdapter extends FXAbstractLdapAdapter implements FXIGroupAdapter {

    /**
     * Walks all attributes of the entry and compares each id case-insensitively with the mapped
     * names, copying the first value of each match into the bean; attributes without a mapping are
     * ignored, and fields never matched stay unset.
     */
    private JadeGroup adaptToFXGroup(Attributes atts) throws Exception {
	JadeGroup group = new JadeGroup();
	NamingEnumeration enumeration = atts.getAll();
	while (enumeration.hasMore()) {
	    Attribute attribute = (Attribute) enumeration.next();
	    if (getMappingProperty("group.id").equalsIgnoreCase(attribute.getID())){
		group.setIdGroup((String) attribute.get(0));
	    }
	    if (getMappingProperty("group.name").equalsIgnoreCase(attribute.getID())){
		group.setIdGroup((String) attribute.get(0));
	    }
	    if (getMappingProperty("group.description").equalsIgnoreCase(attribute.getID())){
		group.setDescription((String) attribute.get(0));
	    }
	}
	return group;	
    }

    @Override
    public void create(JadeGroup user, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("create group");
    }

    @Override
    public void delete(String idGroup, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("delete group");
    }

    @Override
    public String[] findAllGroupIds() throws Exception {
	// Lists entries of the mapped group class under group.branch joined to the base and returns
	// only their group.id values; e.g. class groupOfNames, branch ou=groups and base dc=ex give
	// filter (objectClass=groupOfNames) searched in ou=groups,dc=ex.
	String filter = "(objectClass=" + getMappingProperty("group.class")+")";
	return JadeLdapUtil.ldapFind(getDirContext(), filter,getMappingProperty("group.branch")+","+getBase(), getMappingProperty("group.id"));
    }

    @Override
    public JadeGroup[] findAllGroups() throws Exception {
	// Result order follows the id list, and an id whose load gets no attributes leaves a null slot
	// in the array.
	String[] groupIds = findAllGroupIds();
	JadeGroup[] groups = new JadeGroup[groupIds.length]; 
	for (int i = 0; i < groupIds.length; i++) {
	    JadeGroup gr = load(groupIds[i]);
	    groups[i] = gr;
	}
	return groups;
    }
    
    @Override
    public JadeGroup[] findForCriteres(Map criteres) throws Exception {
	// Builds an AND filter that always holds the object class and adds a prefix match on
	// group.name for the forIdGroupLike key; other keys add nothing, so an empty map matches every
	// group of that class. E.g. forIdGroupLike=adm with group.name mapped to cn gives
	// (&(objectClass=X)(cn=adm*)).
	StringBuffer filter = new StringBuffer();
	filter.append("(&(objectClass=");
	filter.append(getMappingProperty("group.class"));
	filter.append(')');
	
        for(Iterator it=criteres.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            if("forIdGroupLike".equals(entry.getKey())){
		filter.append('(');
		filter.append(getMappingProperty("group.name"));
		filter.append('=');
		filter.append(JadeLdapUtil.sanitize(entry.getValue().toString()));
		filter.append("*)");
	    }
        }
	filter.append(')');
	// Unlike findAllGroupIds, this search starts from the base itself rather than from the group
	// branch.
	String[] groupIds =  JadeLdapUtil.ldapFind(getDirContext(),filter.toString(),getBase(),getMappingProperty("group.id"));
	JadeGroup[] groups = new JadeGroup[groupIds.length]; 
	for (int i = 0; i < groupIds.length; i++) {
	    JadeGroup gr = load(groupIds[i]);
	    groups[i] = gr;
	}
	return groups;
    }
    
    @Override
    public JadeGroup load(String idGroup) throws Exception {
	// The id is sanitized before concatenation because it becomes filter text; null attributes
	// from ldapLoad are passed on as a null group.
	idGroup = JadeLdapUtil.sanitize(idGroup);
	String filter = "(&("+getMappingProperty("group.id")+"="+idGroup+")(objectClass="+getMappingProperty("group.class")+"))";
	String base = getMappingProperty("group.branch")+","+getBase();
        Attributes atts =  JadeLdapUtil.ldapLoad(getDirContext(), filter,base);
        if (atts != null)
            return adaptToFXGroup(atts);
        else
            return null;
    }

    @Override
    public void update(JadeGroup user, String idUserActing) throws Exception {
	throw new FXUnsupportedFeatureException("update group");		
    }
}
