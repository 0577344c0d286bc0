/*
 * Default helper that turns an action's verb into a persistence call on the view bean. invoke maps
 * each French or English verb to one protected hook and sends unknown verbs to execute, so
 * subclasses change behaviour by overriding hooks. beforeExecute attaches the session and resets
 * the message, and afterExecute copies session errors onto the bean, so the three are meant to run
 * in that order. Exceptions thrown by the hooks are caught in invoke and become an ERROR message,
 * as HTML text or, for AJAX and widget beans, as JSON.
 */
package brisaren.framework.controller;

import brisaren.framework.ajax.utils.UtilException;
import brisaren.framework.bean.FWAJAXFindInterface;
import brisaren.framework.bean.FWAJAXViewBeanInterface;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.servlets.widget.FWJadeWidget;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BIPersistentObject;
import brisaren.globall.db.BIPersistentObjectList;
import brisaren.globall.db.BProcess;
import brisaren.globall.db.BProcessLauncher;
import brisaren.jade.context.JadeThread;

public class FWHelper implements IFWHelper {

    /**
     * Static variant needing no helper instance; it copies session errors onto any bean, whereas
     * the instance afterExecute leaves widget and AJAX beans alone.
     */
    public static void afterExecute(FWViewBeanInterface viewBean) throws Exception {
        if ((viewBean != null)) {
            BISession session = viewBean.getISession();
            if (session != null) {
                if (session.hasErrors()) {
                    viewBean.setMessage(viewBean.getISession().getErrors().toString());
                    viewBean.setMsgType("ERROR");
                }
            }
        }
    }

    /**
     * The default hooks cast the bean to BIPersistentObject; a bean of another type fails the
     * cast, and invoke reports that as an error message.
     */
    protected void _add(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
        ((BIPersistentObject) viewBean).add();
    }

    /**
     * Search here and init below do nothing by default; subclasses override them to prepare the
     * bean.
     */
    protected void _chercher(FWViewBeanInterface dataBean, FWAction action, BISession session) throws Exception {
    }

    protected void _delete(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
        ((BIPersistentObject) viewBean).delete();
    }

    /**
     * Used for list beans; the Object overload below retrieves a single bean instead.
     */
    protected void _find(BIPersistentObjectList persistentList, FWAction action, BISession session) throws Exception {
        persistentList.find();
    }

    /**
     * invoke reaches this overload when the bean's static type is FWViewBeanInterface, because
     * that type matches Object and not BIPersistentObjectList.
     */
    protected void _find(Object viewBean, FWAction action, BISession session) throws Exception {
        ((BIPersistentObject) viewBean).retrieve();
    }

    /**
     * A bean that does not implement FWAJAXFindInterface is left as it is, with no error.
     */
    protected void _findAjax(Object viewBean, FWAction action, BISession session) throws Exception {
        if (FWAJAXFindInterface.class.isAssignableFrom(viewBean.getClass())) {
            ((FWAJAXFindInterface) viewBean).find();
        }
    }

    protected void _findNext(BIPersistentObjectList persistentList, FWAction action, BISession session)
            throws Exception {
        persistentList.findNext();
    }

    protected void _findPrevious(BIPersistentObjectList persistentList, FWAction action, BISession session)
            throws Exception {
        persistentList.findPrev();
    }

    protected void _init(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
    }

    protected void _retrieve(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
        ((BIPersistentObject) viewBean).retrieve();
    }

    /**
     * Unlike the other hooks, this one handles its own failures, including a bean that is not a
     * BProcess, so invoke's catch and its cause chain never see them; only e.toString() reaches
     * the message.
     */
    protected void _start(FWViewBeanInterface viewBean, FWAction action, BISession session) {
        try {
            BProcessLauncher.start((BProcess) viewBean);
        } catch (Exception e) {
            viewBean.setMsgType("ERROR");
            viewBean.setMessage(e.toString());
        }
    }

    protected void _update(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
        ((BIPersistentObject) viewBean).update();
    }

    @Override
    public void afterExecute(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
        // For widget and AJAX beans the message keeps whatever invoke wrote, possibly a JSON
        // error, instead of being replaced by the plain error list.
        if ((viewBean != null) && (viewBean.getISession() != null)) {
            if (viewBean.getISession().hasErrors()) {
                if (FWJadeWidget.class.isAssignableFrom(viewBean.getClass())
                        || FWAJAXViewBeanInterface.class.isAssignableFrom(viewBean.getClass())) {
                    viewBean.getISession().getErrors();
                } else {
                    viewBean.setMessage(viewBean.getISession().getErrors().toString());
                    viewBean.setMsgType("ERROR");
                }
            }
        }
    }

    @Override
    public void beforeExecute(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
        // Both checks run before the bean is touched, so a missing session or action leaves its
        // message as it was; FWDispatcher's catch then reports the exception.
        if (session == null) {
            throw new Exception("invalid session");
        }
        if (action == null) {
            throw new Exception("invalid action");
        }
        // afterExecute later reads this session back through getISession; resetting message and
        // type clears text left from earlier use of the same bean.
        viewBean.setISession(session);
        viewBean.setMessage("");
        viewBean.setMsgType("OK");
    }

    /**
     * Fallback for verbs invoke does not know; the default returns the bean unchanged, and
     * whatever is returned replaces the caller's bean.
     */
    protected FWViewBeanInterface execute(FWViewBeanInterface viewBean, FWAction action, BISession session) {
        return viewBean;
    }

    @Override
    public final FWViewBeanInterface invoke(FWViewBeanInterface viewBean, FWAction action, BISession session) {

        try {
            // Matching is exact and case-sensitive, and each French verb and its English twin go
            // to the same hook. Example: "modify" calls _update, while "Modify" falls through to
            // execute.
            String actionPart = action.getActionPart();

            if (actionPart.equals("afficher")) {
                _retrieve(viewBean, action, session);

            } else if (actionPart.equals("display")) {
                _retrieve(viewBean, action, session);

            } else if (actionPart.equals("nouveau")) {
                _init(viewBean, action, session);

            } else if (actionPart.equals("new")) {
                _init(viewBean, action, session);
            } else if (actionPart.equals("modifier")) {
                _update(viewBean, action, session);

            } else if (actionPart.equals("modify")) {
                _update(viewBean, action, session);

            } else if (actionPart.equals("ajouter")) {
                _add(viewBean, action, session);

            } else if (actionPart.equals("add")) {
                _add(viewBean, action, session);

            } else if (actionPart.equals("supprimer")) {
                _delete(viewBean, action, session);

            } else if (actionPart.equals("remove")) {
                _delete(viewBean, action, session);

            } else if (actionPart.equals("executer")) {
                _start(viewBean, action, session);

            } else if (actionPart.equals("execute")) {
                _start(viewBean, action, session);

            } else if (actionPart.equals("chercher")) {
                _chercher(viewBean, action, session);

            } else if (actionPart.equals("search")) {
                _chercher(viewBean, action, session);

            } else if (actionPart.equals("suivant")) {
                // A bean that is not a BIPersistentObjectList fails this cast, and the catch below
                // turns that into an error message.
                _findNext((BIPersistentObjectList) viewBean, action, session);

            } else if (actionPart.equals("next")) {
                _findNext((BIPersistentObjectList) viewBean, action, session);

            } else if (actionPart.equals("precedant")) {
                _findPrevious((BIPersistentObjectList) viewBean, action, session);

            } else if (actionPart.equals("previous")) {
                _findPrevious((BIPersistentObjectList) viewBean, action, session);

            } else if (actionPart.equals("lister")) {

                // List beans run find(); any other bean is retrieved as a single record.
                if (viewBean instanceof BIPersistentObjectList) {
                    _find((BIPersistentObjectList) viewBean, action, session);
                } else {
                    _find(viewBean, action, session);
                }

            } else if (actionPart.equals("list")) {

                if (viewBean instanceof BIPersistentObjectList) {
                    _find((BIPersistentObjectList) viewBean, action, session);
                } else {
                    _find(viewBean, action, session);
                }

            } else if (actionPart.equals("afficherAJAX")) {
                _retrieve(viewBean, action, session);

            } else if (actionPart.equals("modifierAJAX")) {
                _update(viewBean, action, session);

            } else if (actionPart.equals("supprimerAJAX")) {
                _delete(viewBean, action, session);

            } else if (actionPart.equals("ajouterAJAX")) {
                _add(viewBean, action, session);

            } else if (actionPart.equals("listerAJAX")) {
                // Of the AJAX verbs, only listing differs from its plain form: it searches through
                // FWAJAXFindInterface instead of a persistent list.
                _findAjax(viewBean, action, session);

            } else if (actionPart.equals("executerAJAX")) {
                _start(viewBean, action, session);

            } else {
                viewBean = execute(viewBean, action, session);
            }
        } catch (Exception e) {
            String err = null;

            // Widget and AJAX beans get the exception rendered as JSON, and the thread log
            // receives only the fixed "ERROR_AJAX" entry.
            if (FWJadeWidget.class.isAssignableFrom(viewBean.getClass())
                    || FWAJAXViewBeanInterface.class.isAssignableFrom(viewBean.getClass())) {
                JadeThread.logError(this.getClass().getName(), "ERROR_AJAX");
                err = UtilException.renderJsonException(e);
            } else {
                Throwable currentException = e;
                StringBuilder errors = new StringBuilder();

                // The cause chain goes to the thread log only when a JadeThread context exists;
                // the message text below is built either way.
                if (JadeThread.currentContext() != null) {

                    JadeThread.logError(this.getClass().getName(), e.toString());

                    while (currentException.getCause() != null) {
                        currentException = currentException.getCause();
                        JadeThread.logError(this.getClass().getName(), currentException.toString());
                    }
                }

                // Starts again from the top exception. Example: exception E caused by C gives "<br
                // />E<br />C", each part being one link's toString().
                currentException = e;
                errors.append("<br />").append(currentException.toString());

                while (currentException.getCause() != null) {
                    currentException = currentException.getCause();
                    errors.append("<br />").append(currentException.toString());
                }

                err = errors.toString();
            }

            // Either rendering replaces the message that beforeExecute had reset.
            viewBean.setMessage(err);
            viewBean.setMsgType("ERROR");
        }

        return viewBean;
    }
}
