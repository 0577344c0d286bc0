/*
 * Serializable bean holding a directory user's identity, contact data, language, visa, and
 * password together with its encryption method. Every property is a plain field with a getter and
 * a setter, except location, which is written through setLocation and read back only through
 * getCompany.
 */
package brisaren.jade.admin.user.bean;

import java.io.Serializable;

/**
 * Utilisateur de l'annuaire.
 */
public class JadeUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Names the method that encrypted the password field and is read together with it; the bean
     * itself never encrypts or checks the password.
     */
    private String cryptMethod = null;
    private String department = null;
    private String email = null;
    private String firstname = null;
    private String idUser = null;
    private String language = null;
    private String lastname = null;
    /**
     * This field has no getLocation; its value is exposed through getCompany.
     */
    private String location = null;
    private String password = null;
    private String phone = null;
    private String visa = null;

    public JadeUser() {
        super();
    }

    /**
     * @return la soci&eacute;t&eacute; (site) de l'utilisateur, telle que l'annuaire la donne comme localisation
     */
    public String getCompany() {
        // Returns the location field unchanged, so setLocation is the only way to set the company.
        return location;
    }

    /**
     * @return le nom de l'encrypteur (JadeEncrypterLocator) du mot de passe, vide pour un mot de passe en clair
     */
    public String getCryptMethod() {
        return cryptMethod;
    }

    public String getDepartment() {
        return department;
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

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getVisa() {
        return visa;
    }

    public void setCryptMethod(String cryptMethod) {
        this.cryptMethod = cryptMethod;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The password is stored exactly as given; cryptMethod tells whether it is in clear or
     * encrypted.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVisa(String visa) {
        this.visa = visa;
    }
}
