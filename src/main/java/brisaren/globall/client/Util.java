package brisaren.globall.client;

/**
 * <H1>Description</H1>
 * 
 * <p>
 * Classe d'utilitaires générales
 * </p>
 * 
 */
public final class Util {
    /**
     * Replace <code>old</code> par <code>newString</code> dans
     * <code>totalString</code> .
     * 
     */
    public static StringBuffer replace(String old, String newString, StringBuffer totalString) {
        // The caller's buffer is modified in place and returned, not copied.
        StringBuffer sTmp = totalString;

        // An empty old would match at every index, so the buffer is returned unchanged.
        if (old.length() == 0) {
            return sTmp;
        }
        // continue searching after the inserted text so a replacement containing old does not loop forever
        int index = sTmp.toString().indexOf(old);
        while (index > -1) {
            sTmp.replace(index, index + old.length(), newString);
            index = sTmp.toString().indexOf(old, index + newString.length());
        }
        return sTmp;
    }

    private Util() {
    }
}
