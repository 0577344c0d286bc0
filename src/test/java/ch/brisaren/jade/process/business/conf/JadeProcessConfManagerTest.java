/*
 * Checks that registering a Spring XML file makes its process definitions available by key. A
 * definition carries its population class, its display values and its steps, each step with its
 * class, order and thread count. Registering a file that does not exist is accepted, and a lookup
 * of an unknown key then gives null.
 */
package ch.brisaren.jade.process.business.conf;

import static org.junit.jupiter.api.Assertions.*;

import ch.brisaren.jade.process.sample.SamplePopulationCsv;
import ch.brisaren.jade.process.sample.SampleStep;

import org.junit.jupiter.api.Test;

class JadeProcessConfManagerTest {

    @Test
    void definitionsLoadFromTheSpringFileAndAreFoundByKey() {
        JadeProcessConfManager.registerFile("FXProcess.xml");
        // The lookup only finds the key because FXProcess.xml was registered on the line before.
        JadeProcessDefinitionBean definition = JadeProcessConfManager.getDefinitionPorcess("FXSampleProcess");

        assertEquals(SamplePopulationCsv.class.getName(), definition.getClassNamePopulation());
        // Display values are keyed by their own key value, so the entry under VALUE1 holds VALUE1.
        assertEquals("VALUE1", definition.getDisplayValue().get("VALUE1").getKeyValue());
        JadeProcessStepBean first = definition.getSteps().get("controle");
        assertEquals(SampleStep.class.getName(), first.getClassNameStep());
        assertEquals(Integer.valueOf(1), first.getOrder());
        // Steps are looked up by name. The final step of the sample runs with 2 threads.
        assertEquals(2, definition.getSteps().get("controleFinal").getNbThread());
    }

    @Test
    void aMissingFileOrKeyGivesNoDefinition() {
        // Registering a missing file raises nothing. The failure only shows as the null
        // definition.
        JadeProcessConfManager.registerFile("noSuchProcessFile.xml");
        assertNull(JadeProcessConfManager.getDefinitionPorcess("noSuchProcess"));
    }
}
