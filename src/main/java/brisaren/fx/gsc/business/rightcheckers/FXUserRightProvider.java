/*
 * Builds a user's list of rights on every call by gathering the roles given directly to the user
 * and the roles reached through each of the user's groups, then expanding each role into its
 * attributions. Four services are taken from the admin service locator, and an exception is thrown
 * if the locator or any of them is absent. Role ids and their end dates are collected in two
 * parallel lists, then turned into strings of the form idUser.idElement.idRight.endDate, which the
 * default right checker parses. reset does nothing because no state is kept between calls.
 */
package brisaren.fx.gsc.business.rightcheckers;

import brisaren.globall.util.JACalendar;
import brisaren.jade.admin.JadeAdminServiceLocator;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.gsc.bean.JadeAttribution;
import brisaren.jade.admin.gsc.bean.JadeRoleGroup;
import brisaren.jade.admin.gsc.bean.JadeRoleUser;
import brisaren.jade.admin.gsc.service.JadeAttributionService;
import brisaren.jade.admin.gsc.service.JadeRoleGroupService;
import brisaren.jade.admin.gsc.service.JadeRoleUserService;
import brisaren.jade.admin.user.bean.JadeUserGroup;
import brisaren.jade.admin.user.service.JadeUserGroupService;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Retourne les rights d'un utilisateur, sans cache.<br>
 * 
 */
public class FXUserRightProvider implements FXIUserRightProvider {

    /**
     * Recherche tous les rights pour un utilisateur spécifique.
     * 
     * @param idUser
     *            id User
     * 
     * @return
     */
    public String[] getRightsForIdUser(String idUser) throws Exception {

        // Log Verbose
        if (brisaren.jade.admin.JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
            JadeLogger.info(this, "getRightsForIdUser(" + idUser + ")...");
        }

        // The locator is fetched again on each call rather than stored in a field.
        JadeAdminServiceLocator locator = JadeAdminServiceLocatorProvider.getInstance().getServiceLocator();

        // Locators check
        if (locator == null) {
            // Each missing dependency aborts with a plain Exception before any lookup is run.
            throw new Exception("Missing locator");
        }

        // Services check
        JadeRoleUserService ruService = locator.getRoleUserService();
        if (ruService == null) {
            throw new Exception("Missing Role-User service");
        }

        JadeAttributionService attService = locator.getAttributionService();
        if (attService == null) {
            throw new Exception("Missing Attributions service");
        }

        JadeRoleGroupService rgService = locator.getRoleGroupService();
        if (rgService == null) {
            throw new Exception("Missing Role-Group service");
        }

        JadeUserGroupService ugService = locator.getUserGroupService();
        if (ugService == null) {
            throw new Exception("Missing User-Group service");
        }

        // Recherche des rôles issus des groupes ET des roles spécifiques à l'utilisateur
        Collection idRoles = new ArrayList();
        // Must stay parallel to idRoles: every role added there gets exactly one end date here at
        // the same position, otherwise the lockstep iteration below pairs roles with the wrong
        // dates or runs out of dates.
        Collection dateFinRoles = new ArrayList();

        // Droits spécifiques User-Role
        Map cr = new HashMap();
        cr.put("forIdUser", idUser);
        // A null result from the direct role-user search just adds no roles.
        JadeRoleUser[] ru = ruService.findForCriteres(cr);
        if (ru != null) {
            for (int i = 0; i < ru.length; i++) {
                idRoles.add(ru[i].getIdRole());
                // The direct assignment's end date is formatted with format code 10 and stored at
                // the same index as its role.
                dateFinRoles.add(JACalendar.format(ru[i].getDateEnd(), 10));
            }
        }

        // Rights via USER-GROUP et ROLE-GROUP
        JadeUserGroup[] ug = ugService.findForIdUser(idUser);
        if (ug != null) {
            for (int i = 0; i < ug.length; i++) {

                // Recherche des rôles pour groupe
                cr = new HashMap();
                cr.put("forIdGroup", ug[i].getIdGroup());
                JadeRoleGroup[] rg = rgService.findForCriteres(cr);
                for (int j = 0; j < rg.length; j++) {
                    idRoles.add(rg[j].getIdRole());
                    String dateFinUserGroup = JACalendar.format(ug[i].getDateEnd(), 10);
                    // An empty group-membership end date is replaced by the 99991231 sentinel, so
                    // it never compares below today's date in the checker's numeric test.
                    if (JadeStringUtil.isIntegerEmpty(dateFinUserGroup)) {
                        dateFinUserGroup = "99991231";
                    }
                    String dateFinRoleGroup = JACalendar.format(rg[j].getDateEnd(), 10);
                    if (JadeStringUtil.isIntegerEmpty(dateFinRoleGroup)) {
                        dateFinRoleGroup = "99991231";
                    }
                    // The effective end is the smaller of the two numbers. For example, a
                    // membership ending at 100 and a role-group link ending at 200 give 100.
                    String dateFin = dateFinRoleGroup;

                    if (Integer.parseInt(dateFinUserGroup) < Integer.parseInt(dateFinRoleGroup)) {
                        dateFin = dateFinUserGroup;
                    }
                    dateFinRoles.add(dateFin);
                }
            }
        }

        // Recherche des rights pour les users
        List cAtt = new ArrayList();
        // Advanced once per role so that each role is read with the end date stored at its own
        // index.
        Iterator itDateFin = dateFinRoles.iterator();
        for (Iterator it = idRoles.iterator(); it.hasNext();) {
            String idRole = (String) it.next();
            String dateFin = (String) itDateFin.next();

            // A role reached both directly and through a group is expanded twice, so duplicate
            // entries, possibly with different end dates, are kept.
            JadeAttribution[] att = attService.findAllAttributionsForIdRole(idRole);
            for (int i = 0; i < att.length; i++) {
                // For example, user u1, element a.b, right r and end 99991231 give
                // u1.a.b.r.99991231; the checker splits the right and the date off at the last
                // dots.
                cAtt.add(idUser + "." + att[i].getIdElement() + "." + att[i].getIdRight() + "." + dateFin);
            }
        }

        // An empty list gives an empty array, which the checker treats as no right.
        String[] atts = JadeConversionUtil.toStringArray(cAtt);
        if (brisaren.jade.admin.JadeAdminServiceLocatorProvider.getInstance().getConfigurator().isVerbose()) {
            JadeLogger.info(this, "Rights for user '" + idUser + "' are: " + JadeConversionUtil.toLogString(atts));
        }

        return atts;
    }

    /**
     * @see brisaren.fx.gsc.business.rightcheckers.FXIUserRightProvider#reset()
     */
    public void reset() {
        // Nothing to clear, since every call recomputes from the services.
        return;
    }
}
