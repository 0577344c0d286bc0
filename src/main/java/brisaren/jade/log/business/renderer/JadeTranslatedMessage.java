/*
 * Plain holder of one translated message: the level stays 0 and the text null until the setters
 * run, and neither value is checked.
 */
package brisaren.jade.log.business.renderer;

/**
 * Message m&eacute;tier traduit dans une langue: son niveau et son texte.
 */
public class JadeTranslatedMessage {

    private int level = 0;
    private String message = null;

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
