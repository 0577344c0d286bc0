/*
 * Handles self-service user administration requests passed on by FWServlet: creating an account
 * from request parameters, and mailing a forgotten password. Both flows work on an anonymous
 * BSession taken from an application, so their database writes and error collection happen outside
 * any logged-in session. Account creation fills an FWSecureUser from the request and inserts it.
 * It then adds the user's detail rows and a guest group binding, and checks the session's error
 * list only after all three steps. Recovery looks the user up by name, reads the EMail detail row,
 * decrypts the stored password and mails it. Results reach the user as a request "message"
 * attribute on a forwarded JSP page.
 */
package brisaren.framework.servlets;

import brisaren.framework.controller.FWController;
import brisaren.framework.secure.user.FWSecureGroupUser;
import brisaren.framework.secure.user.FWSecureUser;
import brisaren.framework.secure.user.FWSecureUserDetail;
import brisaren.framework.secure.user.FWSecureUserDetails;
import brisaren.globall.api.BrisarenSystem;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.http.JSPUtils;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.smtp.JadeSmtpClient;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds methods responsible for Adminstration of users. All
 * methods needed in <code>FWServlet</code> are package private.
 *  
 *  <strong>Exemple: </strong>
 *  <em>
 *  	<pre>
 *       FWUserAdminHelper userAdminHelper = new FWUserAdminHelper();
 *  	 userAdminhelper.createUser(request, response, this);
 *   	</pre>
 *  </em>
 */
final class FWUserAdminHelper
{
    /**
     * Forwards to the login page with a not-found message when recovery targets an unknown user.
     * The user name and language come straight from the request parameters, so a missing user
     * parameter shows up as null inside the text.
     */
    private void abortUserPwdRecovery(
        HttpServletRequest request,
        HttpServletResponse response,
        FWServlet aServlet)
        throws ServletException, IOException
    {
        String language = request.getParameter("language");
        String userName = request.getParameter("user");

        String message = "User '" + userName + "' doesn't exists. Can't send an email!";

        // Only French gets its own text; the de and it branches assign the same English string,
        // and a null or unknown language keeps the English default.
        if ("fr".equalsIgnoreCase(language))
        {
            message =
                "L'utilisateur '"
                    + userName
                    + "' n'existe pas. Impossible d'envoyer un email!";
        }
        else if ("de".equalsIgnoreCase(language))
        {
            message = "User '" + userName + "' doesn't exists. Can't send an email!";
        }
        else if ("it".equalsIgnoreCase(language))
        {
            message = "User '" + userName + "' doesn't exists. Can't send an email!";
        }

        // The language is passed back to the forwarded page along with the message.
        request.setAttribute("language", language);
        request.setAttribute("message", message);
        aServlet.getServletContext().getRequestDispatcher("/login.jsp").forward(
            request,
            response);

    }

    /**
     * Binds the new user to the configured guest group from today on. A blank group setting
     * records an error on the user's session and returns without writing anything, which
     * createUser later turns into a failure.
     */
    private void addUserToGuestGroup(FWSecureUser viewBean) throws Exception
    {

        String groupName = Jade.getInstance().getSecurityGuestGroup();

        if (JadeStringUtil.isBlank(groupName))
        {
            viewBean.getSession().addError("No <GuestGroup> defined. Contact System Administrator.");
            return;
        }

        FWSecureGroupUser groupUserBinding = new FWSecureGroupUser();

        groupUserBinding.setGroup(groupName);
        groupUserBinding.setUser(viewBean.getUser());
        groupUserBinding.setDateEnd("31122999");

        JADate jdate = JACalendar.today();
        String dateStart = jdate.toStr(".");

        groupUserBinding.setDateStart(dateStart);

        BSession theSession = viewBean.getSession();
        // The binding shares the user's anonymous session, so its insert and any errors land in
        // the same session that createUser checks.
        groupUserBinding.setSession(theSession);

        groupUserBinding.add();
    }

    /**
     * Inserts one FWSecureUserDetail row per entry: the email from the request, a LastLogin value
     * holding the literal pattern text, and a bad-login counter of zero. Rows are added one at a
     * time in the unspecified key order of Properties.
     */
    private void createAdditionalInfos(FWSecureUser viewBean, HttpServletRequest request)
        throws Exception
    {

        BSession theSession = viewBean.getSession();

        Properties details = new Properties();
        // Properties rejects null values, so a request without an email parameter throws
        // NullPointerException here, which createUser wraps in a ServletException.
        details.setProperty("EMail", request.getParameter("email"));
        details.setProperty("LastLogin", "yyyymmddhhmmss");
        details.setProperty("BadLoginCount", "0");

        Set keys = details.keySet();
        Iterator keysIt = keys.iterator();

        while (keysIt.hasNext())
        {
            String tempLabel = (String) keysIt.next();
            String tempData = details.getProperty(tempLabel, "");
            FWSecureUserDetail tempUserDetail = new FWSecureUserDetail();

            tempUserDetail.setSession(theSession);
            tempUserDetail.setLabel(tempLabel);
            tempUserDetail.setUser(viewBean.getUser());
            tempUserDetail.setData(tempData);
            tempUserDetail.add();
        }
    }

    ///////////////////////////////////////////////// Package Private /////////////////////////////////////////////////////////
    /**
     *  Prepares a session to create a user in the database and create it via
     *  an anonymous session.
     * 
     * @param request
     * @param response
     * @param aServlet
     * @throws ServletException
     * @throws IOException
     */
    void createUser(
        HttpServletRequest request,
        HttpServletResponse response,
        FWServlet aServlet)
        throws ServletException, IOException
    {
        // The bean may already be set on the request; otherwise a fresh one is created and also
        // stored in the HTTP session.
        FWSecureUser viewBean =
            (FWSecureUser) request.getAttribute("viewBean");

        if (viewBean == null)
        {
            viewBean = new FWSecureUser();
            request.getSession().setAttribute("viewBean", viewBean);
        }

        String language = "en";

        try
        {
            // The FRAMEWORK application supplies the anonymous session that every later insert and
            // error check uses, so it must be set before add() runs.
            BApplication brisarenApplication =
                (BApplication) BrisarenServer.getCurrentSystem().getApplication(
                    "FRAMEWORK");

            // Set an empty session
            viewBean.setISession(brisarenApplication.getAnonymousSession());

            // Reflection failures while copying parameters are only logged, so creation goes on
            // with whatever properties were set.
            try
            {

                // fill properties with request values
                JSPUtils.setBeanProperties(request, viewBean);
            }
            catch (IllegalAccessException e)
            {
                JadeLogger.warn(this, e.toString());
            }
            catch (InvocationTargetException e)
            {
                JadeLogger.warn(this, e.toString() + " (" + e.getTargetException().toString() + ")");
            }

            // fill missing properties with default values
            viewBean.setRight("ADMINISTRATOR");
            // These defaults are applied after the request values, so they override anything
            // posted for the same properties.
            viewBean.setCrypt("BRISAREN_Encrypter");
            viewBean.setEnabled(true);
            viewBean.setChangePwd("00.00.0000");
            viewBean.setComment("");

            // Create user
            viewBean.add();

            // Detail rows and the guest binding run after add() and reuse viewBean.getUser() and
            // the bean's session.
            createAdditionalInfos(viewBean, request);

            addUserToGuestGroup(viewBean);

            // Errors collected by add(), the detail inserts or the guest group step are only
            // detected here. They surface as a generic Exception, which the last catch rethrows as
            // a ServletException.
            if (viewBean.getSession().hasErrors())
            {
                throw new Exception(viewBean.getSession().getErrors().toString());
            }

            // Set language for message return
            language = viewBean.getLanguage();

            String message = "User '" + viewBean.getId() + "' created successfully";

            if ("fr".equalsIgnoreCase(language))
            {
                message = "Utilisateur '" + viewBean.getId() + "' créé";
            }
            else if ("de".equalsIgnoreCase(language))
            {
                message = "User '" + viewBean.getId() + "' created successfully";
            }
            else if ("it".equalsIgnoreCase(language))
            {
                message = "User '" + viewBean.getId() + "' created successfully";
            }

            request.setAttribute("message", message);

            aServlet.goUserCreatedSuccessfully(request, response, language);
        }
        catch (SQLException e)
        {
            
            // A duplicate user is recognised either by the DB2 message prefix or by SQLState
            // 23000. Any other SQL failure is rethrown as a ServletException. This catch sits
            // ahead of the generic one so that duplicates get this handling.
            boolean looksLikeUserAlreadyExists = false;
            
            // DB2
            looksLikeUserAlreadyExists |= e.toString().startsWith("[SQL0803]");
            
            // MySQL
            looksLikeUserAlreadyExists |= "23000".equals(e.getSQLState());
            
            if (!looksLikeUserAlreadyExists)
            {
                throw new ServletException(e);
            }

            language = viewBean.getLanguage();

            String message = "User '" + viewBean.getId() + "' already exists";

            if ("fr".equalsIgnoreCase(language))
            {
                message = "L'utilisateur '" + viewBean.getId() + "' existe déjà";
            }
            else if ("de".equalsIgnoreCase(language))
            {
                message = "User '" + viewBean.getId() + "' already exists";
            }
            else if ("it".equalsIgnoreCase(language))
            {
                message = "User '" + viewBean.getId() + "' already exists";
            }

            // The duplicate message is recorded as a session error and the create page is shown
            // again; no request message attribute is set on this path.
            viewBean.getSession().addError(message);

            request.setAttribute("language", language);
            aServlet.getServletContext().getRequestDispatcher("/createUser.jsp").forward(
                request,
                response);
        }
        catch (Exception e)
        {
            // Covers application lookup, insert failures and the session error check, all reported
            // as ServletException.
            throw new ServletException(e);
        }
    }

    /**
     * Returns the stored password in clear text. Any non-blank crypt name selects the default
     * encrypter, so a user created with BRISAREN_Encrypter is decrypted. A blank name returns the
     * stored value unchanged.
     */
    private String decryptPassword(FWSecureUser theUser) throws Exception
    {
        String decryptedPassword = null;

        // Look for an encrypter in the user, and if set use them
        // to decrypt the password.
        String encrypterName = theUser.getCrypt();
        String encryptedPassword = theUser.getPassword();

        if (!JadeStringUtil.isBlank(encrypterName))
        {
            decryptedPassword =
                JadeDefaultEncrypters.getBrisarenEncrypter().decrypt(encryptedPassword);
        }
        else
        {
            decryptedPassword = encryptedPassword;
        }

        return decryptedPassword;
    }

    /**
     * Loads all detail rows for the user into label-to-data Properties. An empty user name gives
     * empty details, and a failed query is only logged, which can leave the result empty or partly
     * filled. Callers therefore get null for any absent label.
     */
    private Properties getUserDetails(BSession theSession, FWSecureUser theUser)
    {
        Properties m_details = new Properties();

        String userName = theUser.getUser();

        // return empty details when user name is empty
        if (userName.equals(""))
        {
            return m_details;
        }

        FWSecureUserDetails manager = new FWSecureUserDetails();

        manager.setSession(theSession);
        manager.setForUser(userName);

        try
        {
            manager.find();

            FWSecureUserDetail currentDetail = null;
            int size = manager.size();

            for (int i = 0; i < size; i++)
            {
                currentDetail = (FWSecureUserDetail) manager.getEntity(i);
                // If two rows share a label, the one later in the result order wins.
                m_details.setProperty(currentDetail.getLabel(), currentDetail.getData());
            }
        }
        catch (Exception e)
        {
            JadeLogger.warn(this, "Could not load user detail informations (" + e.toString() + ")");
        }

        return m_details;
    }

    /**
     * Builds a French-only mail body whatever language was requested.
     */
    private String getUserPasswordRecoveryMessage(String userName, String pwd)
    {
        String result = "Récupération de votre mot de passe.\n";

        result += "Votre nom d'utilisateur: " + userName;
        result += "\n Votre mot de passe: " + pwd;

        return result;
    }

    /**
     * Requires an FWController under "objController" in the HTTP session. Its application id picks
     * which application's anonymous session performs the lookup.
     */
    void recoverUserPassword(
        HttpServletRequest request,
        HttpServletResponse response,
        FWServlet aServlet)
        throws IOException, ServletException, Exception
    {
        String userName = request.getParameter("user");
        String language = request.getParameter("language");

        // ///////////////////////////
        // try to find the user
        // //////////////////////////

        // get the actual session from controller
        HttpSession httpSession = request.getSession(true);
        FWController mainController =
            (FWController) httpSession.getAttribute("objController");

        String currentApplicationId = mainController.getSession().getApplicationId();
        BApplication theApp = (BApplication) BrisarenSystem.getApplication(currentApplicationId);
        BSession theSession = theApp.getAnonymousSession();

        FWSecureUser theUser = null;

        try
        {
            // A lookup exception ends the request with a ServletException. A user that is simply
            // absent comes back as a new, unsaved bean and is handled below.
            theUser = FWSecureUser.retrieveByUser(theSession, userName);
        }
        catch (Exception e)
        {
            theSession.addError("User does not exist: " + userName);
            throw new ServletException("User does not exist: " + userName);
        }

        // ///////////////////////////////////////////////
        // check if user exists
        // ///////////////////////////////////////////////

        // Check if user is in the database
        if (theUser.isNew())
        {
            // The return stops the flow here, since the abort method has already forwarded the
            // response.
            abortUserPwdRecovery(request, response, aServlet);
            return;
        }

        Properties details = getUserDetails(theSession, theUser);

        // If the user has no EMail detail, email is null and is passed to the SMTP client as is.
        String email = details.getProperty("EMail");
        String pwd = decryptPassword(theUser);

        String message = getUserPasswordRecoveryMessage(theUser.getUser(), pwd);

        JadeSmtpClient.getInstance().sendMail(
            email,
            "Password recovery: " + theUser.getUser(),
            message,
            null);

        // The confirmation is set only after sendMail returns without throwing; as elsewhere, only
        // French gets its own text.
        String userMessage = "Message sent.";

        if ("fr".equalsIgnoreCase(language))
        {
            userMessage = "Message envoyé.";
        }
        else if ("de".equalsIgnoreCase(language))
        {
            userMessage = "Message sent.";
        }
        else if ("it".equalsIgnoreCase(language))
        {
            userMessage = "Message sent.";
        }

        request.setAttribute("message", userMessage);

        aServlet.getServletContext().getRequestDispatcher("/login.jsp").forward(
            request,
            response);

    }
}
