/*
 * Renders business messages as JSON with Gson. For each message it serialises the
 * JadeTranslatedMessage built by JadeBusinessMessageRendererUtil, which carries the level and the
 * translated text. Its name is fixed, so it needs no configuration, and
 * JadeBusinessMessageRenderer.start registers it.
 */
package brisaren.jade.log.business.renderer;

import com.google.gson.Gson;

import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.patterns.JadeAbstractService;

public class JadeBusinessMessageRendererJson extends JadeAbstractService implements JadeBusinessMessageRendererAdapter {
    public static final String NAME = "jsonAdapter";

    /**
     * Constructor pour JadeBusinessMessageRendererJson.
     */
    public JadeBusinessMessageRendererJson() {
        super();
    }

    @Override
    public String getName() {
        return JadeBusinessMessageRendererJson.NAME;
    }

    @Override
    public String render(final JadeBusinessMessage[] messages, final String lang) {
        // A new Gson is built on every call, before the empty check.
        Gson gson = new Gson();

        if ((messages == null) || (messages.length == 0)) {
            // Empty input yields an empty string rather than a JSON array such as [].
            return "";
        }

        return gson.toJson(JadeBusinessMessageRendererUtil.createList(messages, lang));
    }

    @Override
    public String renderMessage(final JadeBusinessMessage message, final String lang) {
        if (message == null) {
            return "";
        }

        Gson gson = new Gson();

        return gson.toJson(JadeBusinessMessageRendererUtil.createMessage(message, lang));
    }

    @Override
    public String[] renderMessages(final JadeBusinessMessage[] messages, final String lang) {
        if ((messages == null) || (messages.length == 0)) {
            return null;
        }

        String[] renderedMessages = new String[messages.length];

        for (int i = 0; i < messages.length; i++) {
            // Each element is a separate JSON object string, so a null entry becomes an empty
            // string at its index.
            renderedMessages[i] = renderMessage(messages[i], lang);
        }

        return renderedMessages;
    }

}
