/*
 * Immutable pair of a handler name and a class name, both fixed at construction.
 */
package brisaren.jade.service.provider.application.util;

/**
 * D&eacute;finition d'un handler RPC de web service: son nom et sa classe.
 */
public class JadeWsRpcHandlerDef {

    private final String className;
    private final String name;

    /**
     * The name comes first, then the class name.
     */
    public JadeWsRpcHandlerDef(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }
}
