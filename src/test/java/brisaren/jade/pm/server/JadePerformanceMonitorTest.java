/*
 * Starts the runtime and creates performance monitor configurations through the client facade,
 * checking that they are listed. The first test also dumps one configuration's data through the
 * text dump adapter; the second adds a collect type to a configuration before any session has
 * opened.
 */
package brisaren.jade.pm.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.common.Jade;
import brisaren.jade.dump.JadeDumpServiceFactory;
import brisaren.jade.pm.client.JadePerformanceMonitorFacade;

import org.junit.jupiter.api.Test;

/**
 * The performance monitor of brisaren.xml, reached through its facade, and its configuration dumped by the dump
 * service.
 */
class JadePerformanceMonitorTest {

    @Test
    void configurationThroughTheFacadeAndDump() throws Exception {
        Jade.getInstance();
        JadePerformanceMonitorFacade.createConfiguration("pm-test", true);
        assertTrue(JadePerformanceMonitorFacade.getConfigurationIds().contains("pm-test"));

        // The configuration's dumpData goes through the text adapter, whose output must contain
        // the labelled configuration id.
        String dump = JadeDumpServiceFactory.getInstance().getAdapter(JadeDumpServiceFactory.ADAPTER_TEXT)
                .dump(JadePerformanceMonitor.getInstance().getConfiguration("pm-test").dumpData());
        // The dump is passed as the failure message so the whole text shows when the label is
        // missing.
        assertTrue(dump.contains("02.ConfigurationID:pm-test"), dump);
    }

    @Test
    void collectTypeIsKeptBeforeAnySessionOpens() throws Exception {
        Jade.getInstance();
        JadePerformanceMonitorFacade.createConfiguration("pm-types", false);
        // addCollectType returns the collect types now set, which must already include the class
        // type.
        assertTrue(JadePerformanceMonitorFacade.addCollectType("pm-types", JadePerformanceMonitorConfiguration.COLLECT_CLASS)
                .contains(JadePerformanceMonitorConfiguration.COLLECT_CLASS));
    }
}
