package brisaren.framework.servlets;

/**
 * Issue de la dernière tentative de connexion (utilisateur, code de retour de FWController.connect, message).
 */
final class FWExtendedConnectionInfo {
    private int code = 0;
    private String message = null;
    private String user = null;

    FWExtendedConnectionInfo() {
    }

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }

    String getUser() {
        return user;
    }

    void setResult(String user, int code, String message) {
        this.user = user;
        this.code = code;
        this.message = message;
    }
}
