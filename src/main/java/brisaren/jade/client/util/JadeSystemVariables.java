/*
 * Gathers three string key constants in one non-instantiable class, so other code can refer to
 * these keys by name.
 */
package brisaren.jade.client.util;

public final class JadeSystemVariables {
    public static final String BRISAREN_PATH = "brisaren.path";
    public static final String BRISAREN_PATH_ALTERNATE = "BRISAREN_PATH";
    public static final String BRISAREN_SILENT = "brisaren.silent";

    private JadeSystemVariables() {
        // no instance
    }

}
