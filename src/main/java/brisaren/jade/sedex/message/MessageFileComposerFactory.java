/*
 * Picks the composer for a SEDEX message: SimpleSedexMessage gets SimpleZippedMessageFileComposer,
 * GroupedSedexMessage gets GroupedMessageFileComposer, and any other type is rejected.
 */
package brisaren.jade.sedex.message;

public final class MessageFileComposerFactory {


    public static final MessageFileComposer getFileComposerForMessage(SedexMessage message) {
        if (message == null) {
            throw new NullPointerException("cannot find a MessageFileComposer for a null fileContent");
        }

        // The test runs on the runtime class, so it matches only that class or a supertype of it;
        // a subclass of either message type falls through to the IllegalArgumentException.
        if (message.getClass().isAssignableFrom(SimpleSedexMessage.class)) {
            return new SimpleZippedMessageFileComposer((SimpleSedexMessage)message);
        } else if (message.getClass().isAssignableFrom(GroupedSedexMessage.class)) {
            return new GroupedMessageFileComposer((GroupedSedexMessage)message);
        } else {
            throw new IllegalArgumentException("can't find a SEDEX message composer for message content: "
                    + message.getClass().getName());
        }
    }


    private MessageFileComposerFactory() {

    }
}
