/*
 * Loads the system codes of one type and turns them into the parallel id and label vectors that
 * the inherited draw methods render. The static getSession finds a session through the controller
 * held in the HTTP session and falls back to anonymous sessions. prepareListe runs before drawTag
 * on every tag end; it refills the vectors, skips ids in except, picks the display text by the
 * libelle mode, and may take defaultCode from the code flagged as default.
 */
package brisaren.fweb.taglib;

import brisaren.framework.controller.FWController;
import brisaren.framework.translation.FWTranslation;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.util.HashSet;

import javax.servlet.http.HttpSession;

public abstract class FWCodeTag extends FWList
{
	//session attribute name
	private static final String SESSION_CONTROLLER_NAME = "objController";

	/**
	 * Iteration sur la librairie PYXIS pour récupérer la session de manière
	 * anonyme
	 *
	 * @param httpSession
	 *            la session courante
	 * @return la session
	 * @throws Exception
	 */
	public static BISession getSession(HttpSession httpSession) throws Exception {
		BISession session = null;

		FWController controller = (FWController) httpSession.getAttribute(SESSION_CONTROLLER_NAME);
		if (controller != null) {
			session = controller.getSession();
			// An unconnected session is replaced by its application's anonymous session; if that
			// attempt fails, the failure is only logged and the still-unconnected session triggers
			// the second fallback to the named application's anonymous session.
			if (!session.isConnected()) {
				try {
				session = ((BSession) session).getApplication().getAnonymousSession();
				}catch(Exception e){
	    			JadeLogger.error(FWCodeTag.class,e);
	    		}
				if (!session.isConnected()) {
					session = ((BApplication) BrisarenServer.getCurrentSystem().getApplication("PYXIS"))
							.getAnonymousSession();
				}
			}
		} else {
			// prepareListe catches this exception and logs it, leaving the vectors as they were.
			throw new Exception("Aucune session connectée");
		}

		return session;
	}

	private FWParametersSystemCodeManager codeSystemManager = null;
	private String codeType = "";
	private HashSet except = new HashSet();
	private String libelle = "libelle"; //libelle, code ou codeLibelle
	private boolean wantBlank = false;
	// default value taken from the code list by the last prepareListe, if any
	private String derivedDefaultCode = null;

	public final HashSet getExcept() {
		return except;
	}

	public final void prepareListe() throws Exception	{
		try	{
			FWParametersSystemCode codeSystem = null;

			BISession bSession = getSession(pageContext.getSession());

			if (wantBlank) {
				codeSystemManager = FWTranslation.getSystemCodeListSup(codeType, bSession);
			} else {
				codeSystemManager = FWTranslation.getSystemCodeList(codeType, bSession);
			}
			// purge des valeurs à chaque prepareListe
			if (derivedDefaultCode != null && defaultCode == derivedDefaultCode) {
				defaultCode = "";
			}
			derivedDefaultCode = null;
			vValeurs.removeAllElements();
			vLibelles.removeAllElements();
			for (int i=0; i<codeSystemManager.size(); i++) {
				codeSystem = (FWParametersSystemCode) codeSystemManager.getEntity(i);
				if (!except.contains(codeSystem.getIdCode())) 	{
					// on construit la default value si elle n'a pas été
					// définie par le paramètre defautCode de la tag
					if ("".equals(defaultCode) && codeSystem.getValeurDefaut()) {
						defaultCode = codeSystem.getIdCode();
						derivedDefaultCode = defaultCode;
					}
					vValeurs.add(codeSystem.getIdCode());
					if (libelle.equals("code")) {
						vLibelles.add(codeSystem.getCurrentCodeUtilisateur().getCodeUtilisateur());
					} else if (libelle.equals("libelle")) {
						vLibelles.add(codeSystem.getCurrentCodeUtilisateur().getLibelle());
					} else { //codeLibelle
						// Any libelle value other than "code" or "libelle" lands here: user code
						// "A1" with label "Actif" gives "A1-Actif", and the dash is dropped only
						// when both parts are blank, so a blank code gives "-Actif".
						String sep="-";
						if (JadeStringUtil.isBlank(codeSystem.getCurrentCodeUtilisateur().getCodeUtilisateur())
								&& JadeStringUtil.isBlank(codeSystem.getCurrentCodeUtilisateur().getLibelle())) {
							sep="";
						}
						vLibelles.add(codeSystem.getCurrentCodeUtilisateur().getCodeUtilisateur() + sep
										+ codeSystem.getCurrentCodeUtilisateur().getLibelle());
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, so the tag still draws whatever the vectors hold.
			JadeLogger.error(FWCodeTag.class,e);
		}
	}

	public final void setCodeType(String value) throws Exception {
			codeType = value;
	}

	public final void setExcept(HashSet values) {
		except = values;
	}

	public final void setLibelle(String newLibelle) {
		libelle = newLibelle;
	}

	public final void setWantBlank(boolean newWantBlank) {
		wantBlank = newWantBlank;
	}


}
