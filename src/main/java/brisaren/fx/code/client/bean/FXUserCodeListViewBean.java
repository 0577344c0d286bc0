/*
 * Holds the rows of a user-code list as parallel string arrays. The setters fill the arrays and
 * the getters read them back by index. getSize tells a view how many rows to walk.
 */
package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;
import brisaren.jade.client.util.JadeConversionUtil;

/**
 * List view bean for user codes. Entry i of each array describes the same user code.
 */
public final class FXUserCodeListViewBean extends FXAbstractBaseListViewBean {

    /**
     * All arrays start empty, so getSize returns 0 until setIdCodeSystems receives rows.
     */
    private String[] idCodeSystems = new String[] {};
    private String[] langues = new String[] {};
    private String[] libelles = new String[] {};
    private String[] parents = new String[] {};
    private String[] userCodes = new String[] {};

    public String[] getIdCodeSystems() {
        return JadeConversionUtil.copy(idCodeSystems);
    }

    public String[] getLangues() {
        return JadeConversionUtil.copy(langues);
    }

    public String[] getLibelles() {
        return JadeConversionUtil.copy(libelles);
    }

    /**
     * Only idCodeSystems is measured, so a view that reads entry i of every array expects the
     * other setters to receive arrays at least as long.
     */
    @Override
    public int getSize() {
        // idCodeSystems gives the row count
        return idCodeSystems.length;
    }

    public String[] getUserCodes() {
        return JadeConversionUtil.copy(userCodes);
    }

    public void setIdCodeSystems(String[] idCodeSystems) {
        this.idCodeSystems = JadeConversionUtil.copy(idCodeSystems);
    }

    public void setLangues(String[] langues) {
        this.langues = JadeConversionUtil.copy(langues);
    }

    public void setLibelles(String[] libelles) {
        this.libelles = JadeConversionUtil.copy(libelles);
    }

    public void setParents(String[] parents) {
        this.parents = JadeConversionUtil.copy(parents);
    }

    public void setUserCodes(String[] userCodes) {
        this.userCodes = JadeConversionUtil.copy(userCodes);
    }
}
