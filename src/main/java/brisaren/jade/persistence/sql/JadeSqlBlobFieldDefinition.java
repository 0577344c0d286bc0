/*
 * Field definition that also carries a blob name definition, which is set once at construction and
 * only readable afterwards.
 */
package brisaren.jade.persistence.sql;

public final class JadeSqlBlobFieldDefinition extends JadeAbstractSqlFieldDefinition {

    /**
     * Has no setter, so it cannot change after the constructor runs.
     */
    private String blobNameDefinition = null;

    public JadeSqlBlobFieldDefinition(String attributeName, String comment, JadeSqlFieldType fieldType,
            String blobNameDefinition) {
        super(attributeName, comment, fieldType);
        this.blobNameDefinition = blobNameDefinition;
    }

    public String getBlobNameDefinition() {
        return blobNameDefinition;
    }

}
