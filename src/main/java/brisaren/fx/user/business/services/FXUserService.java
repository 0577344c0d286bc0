/*
 * Implements the user service on an injected FXIUserAdapter. Most methods forward directly, while
 * a few build on adapter results: exists scans the full id list, the two like-searches wrap one
 * criterion key in a new map for findUsersForCritere, and the visa and id translations catch
 * exceptions, log a warning through JadeLogger and return an empty string. setUserAdapter must be
 * called first.
 */
package brisaren.fx.user.business.services;

import brisaren.fx.user.business.adapters.FXIUserAdapter;
import brisaren.fx.user.business.interfaces.FXIUserService;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.log.JadeLogger;

import java.util.HashMap;
import java.util.Map;

public final class FXUserService implements FXIUserService {
    private FXIUserAdapter userAdapter = null;

    @Override
    public void create(JadeUser user, String idUserActing) throws Exception {

        getUserAdapter().create(user, idUserActing);

    }

    @Override
    public void delete(String idUser, String idUserActing) throws Exception {

        getUserAdapter().delete(idUser, idUserActing);

    }

    @Override
    public boolean exists(String idUser) throws Exception {
        // Fetches every user id and compares one by one, so the cost grows with the number of
        // users.
        String[] idUsers = findAllIdUsers();
        for (int i = 0; i < idUsers.length; i++) {
            // idUser is the receiver of equals, so null entries in the array simply do not match.
            if (idUser.equals(idUsers[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] findAllIdUsers() throws Exception {
        return getUserAdapter().findAllUserIds();
    }

    @Override
    public JadeUser[] findAllUsers() throws Exception {
        return getUserAdapter().findAllUsers();
    }

    @Override
    public String findIdUserForVisa(String visa) {
        // The empty string is returned both when no user has that visa and when the lookup throws.
        String userId = "";
        try {
            JadeUser user = loadForVisa(visa);
            if (user != null) {
                userId = user.getIdUser();
            }
        } catch (Exception e) {
            // Logged and not rethrown, which is why this method declares no throws clause.
            JadeLogger.warn(this, "Could not find user with visa: " + visa + " (" + e.toString() + ")");
        }
        return userId;
    }

    @Override
    public JadeUser[] findUsersForCritere(Map critereMap) throws Exception {

        return getUserAdapter().findUsersForCritere(critereMap);
    }

    @Override
    public JadeUser[] findUsersForIdUserLike(String idUser) throws Exception {

        Map crMap = new HashMap();
        // The single criterion forIdUserLike is handed to the adapter, which decides how matching
        // works.
        crMap.put("forIdUserLike", idUser);
        return getUserAdapter().findUsersForCritere(crMap);
    }

    @Override
    public JadeUser[] findUsersForVisaLike(String idUser) throws Exception {
        Map crMap = new HashMap();
        // The parameter is named idUser but is stored under forVisaLike, so it is used as the visa
        // pattern.
        crMap.put("forVisaLike", idUser);
        return getUserAdapter().findUsersForCritere(crMap);
    }

    @Override
    public String findVisaForIdUser(String idUser) {
        // Mirrors findIdUserForVisa: loads by id and returns the visa, or an empty string with a
        // warning on failure or no match.
        String visa = "";
        try {
            JadeUser user = load(idUser);
            if (user != null) {
                visa = user.getVisa();
            }
        } catch (Exception e) {
            JadeLogger.warn(this, "Could not find user with id: " + idUser + " (" + e.toString() + ")");
        }
        return visa;
    }

    @Override
    public FXIUserAdapter getUserAdapter() {
        return userAdapter;
    }

    @Override
    public JadeUser load(String idUser) throws Exception {
        return getUserAdapter().load(idUser);
    }

    @Override
    public JadeUser loadForVisa(String visa) throws Exception {
        return getUserAdapter().loadForVisa(visa);
    }

    @Override
    public void setUserAdapter(FXIUserAdapter userAdapter) {
        this.userAdapter = userAdapter;
    }

    @Override
    public void update(JadeUser user, String idUserActing) throws Exception {
        getUserAdapter().update(user, idUserActing);
    }
}
