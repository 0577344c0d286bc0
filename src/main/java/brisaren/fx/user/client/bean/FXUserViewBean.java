/*
 * Form data for one user: identity fields, password with its confirmation, language, structure,
 * visa, oldVisa, memeDroitsQueVisa, and a flag for whether the visa may be updated. Every string
 * starts empty and visaUpdateAllowed starts false, so a fresh bean describes a blank form where
 * visa updates are not allowed.
 */
package brisaren.fx.user.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

public final class FXUserViewBean extends FXAbstractBaseDetailViewBean {

    /**
     * confirmPassword is stored beside password, but this class never compares the two, so any
     * match check must happen in the caller.
     */
    private String confirmPassword = "";
    private String email = "";
    private String firstname = "";
    private String idUser = "";
    private String language = "";
    private String lastname = "";
    private String memeDroitsQueVisa = "";
    private String oldVisa = "";
    private String password = "";
    private String structure = "";
    private String visa = "";
    /**
     * Stays false unless setVisaUpdateAllowed is called with true.
     */
    private boolean visaUpdateAllowed = false;

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMemeDroitsQueVisa() {
        return memeDroitsQueVisa;
    }

    public String getOldVisa() {
        return oldVisa;
    }

    public String getPassword() {
        return password;
    }

    public String getStructure() {
        return structure;
    }

    public String getVisa() {
        return visa;
    }

    public boolean isVisaUpdateAllowed() {
        return visaUpdateAllowed;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMemeDroitsQueVisa(String memeDroitsQueVisa) {
        this.memeDroitsQueVisa = memeDroitsQueVisa;
    }

    public void setOldVisa(String oldVisa) {
        this.oldVisa = oldVisa;
    }

    /**
     * Stores the value as given, with no trimming or null check, like the other setters.
     */
    public void setPassword(String string) {
        password = string;
    }

    public void setStructure(String string) {
        structure = string;
    }

    public void setVisa(String visa) {
        this.visa = visa;
    }

    public void setVisaUpdateAllowed(boolean b) {
        visaUpdateAllowed = b;
    }

}
