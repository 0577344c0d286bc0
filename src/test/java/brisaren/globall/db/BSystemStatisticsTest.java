/*
 * Turns the system trace on around one retrieve, then reads the SQL trace file of the day. It also
 * calls entity methods by name through value objects that carry a class name, an id, properties
 * and parameters.
 */
package brisaren.globall.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.globall.parameters.FWParametersLanguage;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.shared.BrisarenValueObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Trace files of the system statistics, and the value-object session API.
 */
class BSystemStatisticsTest {

    @Test
    void traceWritesTheSqlOfTheSession() throws Exception {
        BSession session = BEntityTest.session();
        BSystem system = BrisarenServer.getCurrentSystem();
        system.startTrace();
        try {
            BSessionTest.language(session, "D").retrieve();
        } finally {
            // Stopped in finally, so tracing is switched off after the retrieve even when it
            // fails.
            system.stopTrace();
        }
        // The path joins the statistics path, the system id, _TRACE_SQL_, today as yyyyMMdd and
        // .txt, for example <path>BRISAREN_TRACE_SQL_<yyyyMMdd>.txt on the BRISAREN system.
        String file = system.getSystemStatistics().getPath() + system.getId() + "_TRACE_SQL_"
                + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".txt";
        assertTrue(new String(Files.readAllBytes(Paths.get(file)), "ISO-8859-1").contains("FWLANP"));
    }

    @Test
    void valueObjectApi() throws Exception {
        BSession session = BEntityTest.session();
        BrisarenValueObject vo = new BrisarenValueObject(FWParametersLanguage.class.getName());
        vo.setId("D");
        // invoke runs retrieve on an entity of the named class and returns its state as a value
        // object: properties such as libelle, the id, and the NEW parameter as a string.
        BrisarenValueObject result = session.invoke(vo, "retrieve", new Object[0]);
        assertEquals("Deutsch", result.getProperty("libelle"));
        assertEquals("false", result.getParameter(BrisarenValueObject.PARAMETER_NEW));
        assertEquals("D", result.getId());

        result.setProperty("libelle", "Deutsch");
        result.setParameter(BrisarenValueObject.PARAMETER_NEW, "false");
        // ask returns the boolean result of hasRightUpdate on the entity described by the value
        // object.
        assertTrue(session.ask(result, "hasRightUpdate", new Object[0]));
        assertThrows(Exception.class, () -> session.invoke(vo, "noSuchMethod", new Object[0]));

        BrisarenValueObject code = new BrisarenValueObject(FWParametersSystemCode.class.getName());
        code.setId("401003");
        // getArray returns one value object per user code, two for this code; the first id joins
        // the code id and the language D with $.
        Object[] userCodes = session.getArray(code, "getCodesUtilisateur", new Object[0]);
        assertEquals(2, userCodes.length);
        assertEquals("401003$D", ((BrisarenValueObject) userCodes[0]).getId());
    }
}
