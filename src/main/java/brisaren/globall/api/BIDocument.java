/*
 * Declares a session-aware document that binds text or an object and yields script and preview
 * strings.
 */
package brisaren.globall.api;

public interface BIDocument {
    void bindData(String pTxt) throws Exception;

    void bindObject(Object bIEntity) throws Exception;

    String getModelClass();

    String getScriptFunction() throws Exception;

    String getStartPreview() throws Exception;

    void setSession(BISession session);
}
