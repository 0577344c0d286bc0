package brisaren.jade.persistence.sql;

/**
 * Field definition holding an attribute name, a free-text comment and a field type. All three are
 * set once in the constructor and have no setters.
 */
public class JadeAbstractSqlFieldDefinition extends JadeAbstractSqlDefinition {

    // Le nom de l'attribut correspondant au champ.
    private String attributeName = null;
    
    // Un commentaire sur la fonction du champ.
    private String comment = null;

    // Le type du champ.
    private JadeSqlFieldType fieldType = null;

    public JadeAbstractSqlFieldDefinition(String attributeName, String comment, JadeSqlFieldType fieldType) {
        super();

        this.attributeName = attributeName;
        this.comment = comment;
        this.fieldType = fieldType;
    }

    public final String getAttributeName() {
        return attributeName;
    }

    public final String getComment() {
        return comment;
    }

    public final JadeSqlFieldType getFieldType() {
        return fieldType;
    }

}
