package brisaren.framework.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The navigation scenarios of scenarios.xml.
 */
class FWScenariosTest {

    @Test
    void scenarioGivesTheDestinationOfItsActionsOnly() {
        FWScenarios scenarios = FWScenarios.getInstance();
        assertEquals("/fx?userAction=fx.print.templates.lister", scenarios.getDestination("fxTemplatesDirectList",
                FWAction.newInstance("fx.print.templates.chercher"), null));
        assertEquals("", scenarios.getDestination("fxTemplatesDirectList", FWAction.newInstance("fx.print.tags.chercher"),
                null));
        assertEquals("", scenarios.getDestination("none", FWAction.newInstance("fx.print.templates.chercher"), null));
    }
}
