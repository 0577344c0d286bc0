/*
 * Defines a business log session: messages identified by a UUID, recorded at info, warn or error
 * level with a source, a message id and optional parameters. Messages can be counted and queried
 * by level, either exactly, from a level upward or up to a level.
 */
package brisaren.jade.log.business;

public interface JadeBusinessLogSession {

    void addMessage(JadeBusinessMessage message);

    void clear();

    void error(String source, String messageId);

    void error(String source, String messageId, String[] parameters);

    int getMaxLevel();

    JadeBusinessMessage[] getMessages();

    JadeBusinessMessage[] getMessagesFromLevel(int level);

    JadeBusinessMessage[] getMessagesOfLevel(int level);

    JadeBusinessMessage[] getMessagesToLevel(int level);

    String getUUID();

    boolean hasMessages();

    boolean hasMessagesFromLevel(int level);

    boolean hasMessagesOfLevel(int level);

    boolean hasMessagesToLevel(int level);

    void info(String source, String messageId);

    void info(String source, String messageId, String[] parameters);

    boolean isEmpty();

    int numberOfMessages();

    void warn(String source, String messageId);

    void warn(String source, String messageId, String[] parameters);

}
