/*
 * Literal fragment that returns its SQL text unchanged, whatever the model; the caller must supply
 * its syntax and spacing.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.persistence.model.JadeAbstractSearchModel;

public final class JadeSqlSearchLiteralString extends JadeAbstractSqlSearchLiteralEntity {

    private String literalFragment = null;

    public JadeSqlSearchLiteralString(String literalFragment) {
        this.literalFragment = literalFragment;
    }

    @Override
    public String writeSql(JadeAbstractSearchModel model) {
        return this.literalFragment;
    }
}
