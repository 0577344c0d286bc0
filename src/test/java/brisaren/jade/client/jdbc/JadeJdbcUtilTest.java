/*
 * Covers the naming-standard checks on column definitions, the Oracle SQL decorator, and the SQL
 * type and sort-order helpers of JadeJdbcUtil.
 */
package brisaren.jade.client.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.client.standards.JadeBrisarenStandardsUtil;
import brisaren.jade.jdbc.JadeJdbcSqlDecoratorOracle;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class JadeJdbcUtilTest {

    @Test
    void standardsRejectKeywordColumnNames() {
        JadeJdbcColumnDefinition column = new JadeJdbcColumnDefinition();
        column.setName("Date");
        column.setDataType(JadeJdbcUtil.getSqlTypeString(Types.DATE));
        // A keyword used as a column name yields a message starting "VIOLATION", while a compliant
        // name yields null from both checks.
        assertTrue(JadeBrisarenStandardsUtil.checkSQLColumn(column).startsWith("VIOLATION"));
        column.setName("DATDEB");
        assertNull(JadeBrisarenStandardsUtil.checkSQLColumn(column));
        assertNull(JadeBrisarenStandardsUtil.checkSQLColumnBP(column));
    }

    @Test
    void oracleQuotesReservedWordsThatAreNoStatementKeywords() {
        // words, substring, change and both keyword lists at work: the literal stays as it is
        assertEquals("select \"level\", name from t u where x='level'",
                new JadeJdbcSqlDecoratorOracle().decorate("  select level, name from t AS u where x = 'level'"));
        assertTrue(JadeJdbcUtil.isSqlKeyword("SELECT") && JadeJdbcUtil.isStmtKeyword("Select"));
        assertFalse(JadeJdbcUtil.isSqlKeyword("name") || JadeJdbcUtil.isSqlKeyword(null));
    }

    @Test
    void oracleNullTestKeepsParenthesesAndLiterals() {
        // The < test is widened with "is null or" inside an extra pair of parentheses, while the
        // quoted "p as q" keeps its AS.
        assertEquals("select * from t where ((upper(a) is null or upper(a)<'x')) and b='p as q'",
                new JadeJdbcSqlDecoratorOracle().decorate("select * from t where (upper(a) < 'x') and b = 'p as q'"));
    }

    @Test
    void typesAndOrder() {
        assertEquals("DECIMAL", JadeJdbcUtil.getSqlTypeString(Types.DECIMAL));
        // An unknown type code maps to "OTHER".
        assertEquals("OTHER", JadeJdbcUtil.getSqlTypeString(-4711));
        assertTrue(JadeJdbcUtil.hasDecimalDigits(Types.NUMERIC));
        assertFalse(JadeJdbcUtil.hasDecimalDigits(Types.INTEGER));
        assertFalse(JadeJdbcUtil.isAscending("D"));
        // Only "D" means descending; null counts as ascending.
        assertTrue(JadeJdbcUtil.isAscending("A") && JadeJdbcUtil.isAscending(null));
    }
}
