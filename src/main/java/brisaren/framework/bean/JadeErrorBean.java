/*
 * Gathers what an AJAX call gets back as a JSON error: the exceptions of the cause chain, the
 * translated business messages and the stack trace as text. The fields have setters only, so any
 * part never set stays null.
 */
package brisaren.framework.bean;

import brisaren.jade.log.business.renderer.JadeTranslatedMessage;

import java.util.List;

/**
 * Erreur rendue en JSON aux appels AJAX: les exceptions, les messages métier traduits et la pile d'appels.
 */
public class JadeErrorBean {
    private List<JadeExceptionBean> exceptions = null;
    private List<JadeTranslatedMessage> messages = null;
    private String stack = null;

    public void setExceptions(List<JadeExceptionBean> exceptions) {
        this.exceptions = exceptions;
    }

    public void setMessages(List<JadeTranslatedMessage> messages) {
        this.messages = messages;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
