package ch.brisaren.jade.process.business.bean;

/**
 * Pojo d'entité fils
 */
public class JadeProcessEntity {

    /**
     * All four fields are plain strings with no default, so each getter returns null until its
     * setter runs. Identifiers such as idEntity and idRef are kept as text, not parsed numbers.
     */
    private String description;
    private String idEntity;
    private String idRef;
    private String value1;

    /**
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @return the idEntity
     */
    public String getIdEntity() {
        return idEntity;
    }

    /**
     * 
     * @return the idRef
     */
    public String getIdRef() {
        return idRef;
    }

    /**
     * 
     * @return the value1
     */
    public String getValue1() {
        return value1;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param idEntity
     *            the idEntity to set
     */
    public void setIdEntity(String idEntity) {
        this.idEntity = idEntity;
    }

    /**
     * @param idRef
     *            the idRef to set
     */
    public void setIdRef(String idRef) {
        this.idRef = idRef;
    }

    /**
     * @param value1
     *            the value1 to set
     */
    public void setValue1(String value1) {
        this.value1 = value1;
    }

}
