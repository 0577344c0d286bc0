package brisaren.jade.fs.target;

public final class JadeFsTargetActions {
    public static final String ACTION_APPEND_FILE = "jade.fs.action.append";
    public static final String ACTION_CREATE_FOLDER = "jade.fs.action.createFolder";
    public static final String ACTION_DELETE = "jade.fs.action.delete";
    public static final String ACTION_EXISTS_FILE = "jade.fs.action.exists";
    public static final String ACTION_GET_ATTRIBUTES = "jade.fs.action.getAttributes";
    public static final String ACTION_GET_FOLDER_CHILDREN = "jade.fs.action.getFolderChildren";
    public static final String ACTION_GET_FOLDER_CHILDREN_INFO = "jade.fs.action.getFolderChildrenInfo";
    public static final String ACTION_GET_INFO = "jade.fs.action.getInfo";
    public static final String ACTION_GET_LAST_MODIFIED_TIME = "jade.fs.action.getLastModifiedTime";

    public static final String ACTION_GET_SIZE = "jade.fs.action.getSize";
    public static final String ACTION_IS_FOLDER = "jade.fs.action.isFolder";

    public static final String ACTION_READ_FILE = "jade.fs.action.read";
    public static final String ACTION_RENAME = "jade.fs.action.rename";
    public static final String ACTION_SET_ATTRIBUTES = "jade.fs.action.setAttributes";
    public static final String ACTION_WRITE_FILE = "jade.fs.action.write";
    public static final String PARAMETER_DEST = "jade.fs.parameter.dest";
    public static final String PARAMETER_SOURCE = "jade.fs.parameter.source";

    private JadeFsTargetActions() {
    }
}
