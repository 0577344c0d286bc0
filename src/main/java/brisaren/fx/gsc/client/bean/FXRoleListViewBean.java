package brisaren.fx.gsc.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * Description du Bean de liste qui contient les descriptions et les Id des differents Roles.
 * 
 */
public final class FXRoleListViewBean extends FXAbstractBaseListViewBean {

    private String[] descriptions;
    private String[] ids;

    public FXRoleListViewBean() {
        super();
        descriptions = new String[0];
        ids = new String[0];
    }

    /**
     * @return Returns the descriptions.
     */
    public String[] getDescriptions() {
        return JadeConversionUtil.copy(descriptions);
    }

    /**
     * @return Returns the ids.
     */
    public String[] getIds() {
        return JadeConversionUtil.copy(ids);
    }

    /**
     * The size counts ids only. Check the length of descriptions before indexing it with a
     * position taken from this size.
     */
    public int getSize() {
        return ids.length;
    }

    /**
     * @param strings
     *            The descriptions to set.
     */
    public void setDescriptions(String[] strings) {
        descriptions = JadeConversionUtil.copy(strings);
    }

    /**
     * @param strings
     *            The ids to set.
     */
    public void setIds(String[] strings) {
        ids = JadeConversionUtil.copy(strings);
    }

}
