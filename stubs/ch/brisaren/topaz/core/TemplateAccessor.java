package ch.brisaren.topaz.core;

/**
 * Stand-in for the print engine (ch.brisaren.topaz, not obtainable): finds the template of a document.
 */
public interface TemplateAccessor {

    /**
     * @return the URI of the template with this id, or null when there is none.
     */
    public String getTemplate(String templateId);

    public void releaseAll();
}
