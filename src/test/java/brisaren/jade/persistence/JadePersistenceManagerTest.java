/*
 * Tests the persistence manager and the model-mapping provider inside a JDBC context that is
 * opened before each test and stopped after it. Setup registers the Note mapping in the shared
 * provider singleton when it is not there yet, and creates JADETNOTE, so the round-trip test can
 * add, read and delete a Note. Two tests build their own provider instances from XML strings to
 * check how nested model-mapping elements and order fields are read. One test draws consecutive
 * identifiers by name.
 */
package brisaren.jade.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.mapping.JadeModelMappingProvider;
import brisaren.jade.persistence.model.JadeSimpleModel;
import brisaren.jade.persistence.sql.JadeSqlOrderEntryDefinition;

import java.io.ByteArrayInputStream;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The persistence manager started from brisaren.xml: ids from JADEINCR, blobs in FWBLOB.
 */
class JadePersistenceManagerTest {

    /** A model with a blob attribute, mapped below. */
    public static class Note extends JadeSimpleModel {
        private static final long serialVersionUID = 1L;
        /**
         * Mapped as a BLOB to BLNOTE. The round trip compares it by equals with an immutable list,
         * which holds for any List with the same elements in the same order.
         */
        private ArrayList<String> lines = null;
        private String id = null;
        private String text = null;

        @Override
        public String getId() {
            return id;
        }

        public ArrayList<String> getLines() {
            return lines;
        }

        public String getText() {
            return text;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        public void setLines(ArrayList<String> lines) {
            this.lines = lines;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Maps Note to JADETNOTE: id is the primary key in IDNOTE, text is a STRING in TXNOTE and
     * lines is a BLOB in BLNOTE. The root element is model-mapping, and one test wraps it in a
     * provider element to check that nested mappings are found.
     */
    private static final String MAPPING = "<model-mapping><simple-model className=\"" + Note.class.getName() + "\">"
            + "<table name=\"JADETNOTE\"/><fields><primary-key name=\"id\" column=\"IDNOTE\"/>"
            + "<field name=\"text\" column=\"TXNOTE\" type=\"STRING\"/><field name=\"lines\" column=\"BLNOTE\" type=\"BLOB\"/>"
            + "</fields></simple-model></model-mapping>";

    @BeforeEach
    void jdbcContext() throws Exception {
        // The context is keyed by this test instance, the same key that stop passes back. It has
        // to exist before currentJdbcConnection below is asked for a connection.
        JadeThreadActivator.startUsingJdbcContext(this, new JadeContextImplementation());
        // The provider is a singleton that lives across tests, so the mapping is parsed only by
        // the first setup that finds Note missing.
        if (JadeModelMappingProvider.getInstance().getSqlModelDefinition(Note.class.getName()) == null) {
            JadeModelMappingProvider.getInstance().initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(MAPPING.getBytes())).getDocumentElement());
        }
        try (Statement stmt = JadeThread.currentJdbcConnection().createStatement()) {
            // IF NOT EXISTS lets every test, and every rerun on the same database, go through. The
            // table declares no BLNOTE column.
            stmt.execute("CREATE TABLE IF NOT EXISTS JADETNOTE (IDNOTE NUMERIC(15,0) NOT NULL PRIMARY KEY, "
                    + "TXNOTE VARCHAR(255), PSPY VARCHAR(24))");
        }
    }

    @AfterEach
    void stop() {
        JadeThreadActivator.stopUsingContext(this);
    }

    @Test
    void addReadDeleteWithBlob() throws Exception {
        // A definition from the shipped configuration sits in the same singleton as Note.
        assertNotNull(JadeModelMappingProvider.getInstance().getSqlModelDefinition(
                "ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess"));
        Note note = new Note();
        note.setText("premier");
        note.setLines(new ArrayList<String>(List.of("a", "b")));
        // add gives the new note an id, which is checked only after the commit has stored the row.
        JadePersistenceManager.add(note);
        JadeThread.commitSession();
        assertNotNull(note.getId());

        Note read = new Note();
        read.setId(note.getId());
        read = (Note) JadePersistenceManager.read(read);
        assertEquals("premier", read.getText());
        assertEquals(List.of("a", "b"), read.getLines());

        JadePersistenceManager.delete(read);
        JadeThread.commitSession();
        Note gone = new Note();
        gone.setId(note.getId());
        // Reading a deleted id does not throw; it returns a model whose isNew is true.
        assertTrue(((Note) JadePersistenceManager.read(gone)).isNew());
    }

    @Test
    void modelsInsideAModelMappingElementAreRegistered() throws Exception {
        // A fresh provider, not the singleton, so the result does not depend on what setup
        // registered.
        JadeModelMappingProvider provider = new JadeModelMappingProvider();
        provider.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(("<provider>" + MAPPING + "</provider>").getBytes()))
                .getDocumentElement());
        assertNotNull(provider.getSqlModelDefinition(Note.class.getName()));
    }

    @Test
    void orderFieldsKeepTheirOrderBeyondTen() throws Exception {
        StringBuilder fields = new StringBuilder();
        StringBuilder order = new StringBuilder();
        List<String> names = new ArrayList<String>();
        // Builds eleven fields f1 to f11, listed in that same order under both fields and
        // order-by. Sorting by name as text would give f1, f10, f11, f2 and so on, so the expected
        // list matches only if declaration order is kept.
        for (int i = 1; i <= 11; i++) {
            fields.append("<field name=\"f").append(i).append("\" column=\"F").append(i).append("\" type=\"STRING\"/>");
            order.append("<order-field field-ref=\"f").append(i).append("\"/>");
            names.add("f" + i);
        }
        JadeModelMappingProvider provider = new JadeModelMappingProvider();
        provider.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((
                "<provider><model-mapping><simple-model className=\"Ordered\"><table name=\"JADETORD\"/><fields>"
                        + "<primary-key name=\"id\" column=\"ID\"/>" + fields + "</fields><order-by>" + order
                        + "</order-by></simple-model></model-mapping></provider>").getBytes())).getDocumentElement());
        List<String> ordered = new ArrayList<String>();
        // The raw iterator yields the JadeSqlOrderEntryDefinition entries of the default order
        // definition.
        for (Iterator it = provider.getSqlModelDefinition("Ordered").getOrderDefinition("default").getOrderEntries(); it
                .hasNext();) {
            ordered.add(((JadeSqlOrderEntryDefinition) it.next()).getField().getAttributeName());
        }
        assertEquals(names, ordered);
    }

    @Test
    void identifiersFromJadeincr() throws Exception {
        // Identifiers come back as numeric strings, and two calls on TEST differ by exactly one.
        // The longer name TOOLONGNAME is refused with JadePersistenceException.
        long first = Long.parseLong(JadePersistenceManager.incIndentifiant("TEST"));
        assertEquals(first + 1, Long.parseLong(JadePersistenceManager.incIndentifiant("TEST")));
        assertThrows(JadePersistenceException.class, () -> JadePersistenceManager.incIndentifiant("TOOLONGNAME"));
    }
}
