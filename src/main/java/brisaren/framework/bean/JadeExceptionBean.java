/*
 * Holds one exception of a cause chain as four strings: its class name, detail message, localized
 * message and toString form. Every field starts null and is written only through its setter.
 */
package brisaren.framework.bean;

/**
 * Une exception de la chaîne des causes, sous une forme sérialisable en JSON.
 */
public class JadeExceptionBean {
    private String className = null;
    private String detailMessage = null;
    private String localizedMessage = null;
    private String messageToString = null;

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }

    public void setMessageToString(String messageToString) {
        this.messageToString = messageToString;
    }
}
