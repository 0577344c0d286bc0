/*
 * Calls the two Ajax look-up actions as a logged-in user and checks that each answers an HTML
 * select listing the matching roles or elements.
 */
package brisaren.fx.ajax.application.handler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * Ajax look-ups answer a select list.
 */
class FXAjaxRoleActionHandlerTest {

    @Test
    void lookUps() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // The prefix rFW must bring back rFWAdmin as an option inside the select with id
        // autoCompleteList.
        String page = browser.get("/fx?userAction=fx.ajax.role.lister&roleLike=rFW").body();
        assertTrue(page.contains("id='autoCompleteList'") && page.contains("<option value='rFWAdmin'>"), page);
        // The element look-up matches on a dotted prefix in the same way.
        page = browser.get("/fx?userAction=fx.ajax.element.lister&elementLike=fx.user").body();
        assertTrue(page.contains("<option value='fx.user.user'>"), page);
    }
}
