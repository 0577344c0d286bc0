/*
 * The local file-system service, exposed as one eagerly created instance that handles the empty
 * scheme and "file:", with its statistics tagged "fs.local".
 */
package brisaren.jade.fs.service.local;

public final class JadeFsService extends JadeFsServiceLocal {

    private static JadeFsService singleton = null;

    static {
        // Built in the static initializer, so getInstance returns the same non-null instance once
        // the class has loaded.
        singleton = new JadeFsService();
    }

    public static JadeFsService getInstance() {
        return singleton;
    }

    private JadeFsService(){
        super();
    }

    @Override
    protected String getStatToken() {
        return "fs.local";
    }

    @Override
    public String[] getSchemes() {
        return new String[] { "", "file:" };
    }
}
