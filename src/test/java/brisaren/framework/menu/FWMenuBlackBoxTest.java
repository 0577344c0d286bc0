package brisaren.framework.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * The user's menu keeps only the nodes whose action the user may run.
 */
class FWMenuBlackBoxTest {

    @Test
    void menuIsFilteredByTheUsersRights() throws Exception {
        WebAppServer.Browser guest = new WebAppServer.Browser();
        guest.createUser("menuguest", "menuguest");
        String page = guest.login("menuguest", "menuguest").body();
        assertTrue(page.contains("href=\"/fx?userAction=fx.gsc.role.chercher\""), page);
        assertFalse(page.contains("framework.admin.cache.reset"), page);

        WebAppServer.Browser admin = new WebAppServer.Browser();
        page = admin.login().body();
        assertTrue(page.contains("href=\"/fx?userAction=framework.admin.cache.reset\""), page);
    }
}
