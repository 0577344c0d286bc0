/*
 * Renders business messages as translated plain text, one line per message. It looks each message
 * id and its parameters up in JadeI18n for the requested language. The adapter name comes from the
 * name attribute of its configuration element during initialize, and render and renderMessages
 * both build on renderMessage.
 */
package brisaren.jade.log.business.renderer;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.i18n.JadeI18n;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.patterns.JadeAbstractService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class JadeBusinessMessageRendererDefaultStringAdapter extends JadeAbstractService implements
        JadeBusinessMessageRendererAdapter {
    private static final String NAME = "name";

    private static final String NEWLINE = "\n";

    /**
     * Stays null until initialize reads the name attribute, so an adapter created without
     * configuration reports a null name.
     */
    private String name = null; // default

    /**
     * Constructor pour JadeBusinessMessageRendererDefaultStringAdapter.
     */
    public JadeBusinessMessageRendererDefaultStringAdapter() {
        // Default constructor
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void initialize(final Node node) throws JadeInitializationException {
        // A missing configuration node is accepted silently and skips the name check below,
        // leaving the name null.
        if (node == null) {
            // In case the tag is empty
            return;
        }

        super.initialize(node);

        if (node.getNodeType() == Element.ELEMENT_NODE) {
            String adapterName = ((Element) node).getAttribute(JadeBusinessMessageRendererDefaultStringAdapter.NAME);
            if (adapterName != null) {
                // Lowercased so that names are stored in one case, for example Plain becomes
                // plain.
                name = adapterName.toLowerCase();
            }
        }

        if (getName() == null) {
            throw new JadeInitializationException("missing attribute: " + JadeBusinessMessageRendererDefaultStringAdapter.NAME);
        }
    }

    @Override
    public String render(final JadeBusinessMessage[] messages, final String lang) {
        if ((messages == null) || (messages.length == 0)) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < messages.length; i++) {
            buffer.append(renderMessage(messages[i], lang));
            // Every message, including the last, is followed by a newline: two messages rendering
            // to a and b give a\nb\n.
            buffer.append(JadeBusinessMessageRendererDefaultStringAdapter.NEWLINE);
        }

        return buffer.toString();
    }

    @Override
    public String renderMessage(final JadeBusinessMessage message, final String lang) {
        // A null entry renders as an empty string, so inside render it becomes a blank line rather
        // than an error.
        if (message == null) {
            return "";
        }
        return JadeI18n.getInstance().getMessage(lang, message.getMessageId(), message.getParameters());
    }

    @Override
    public String[] renderMessages(final JadeBusinessMessage[] messages, final String lang) {
        if ((messages == null) || (messages.length == 0)) {
            // Returns null rather than an empty array, unlike render, which returns an empty
            // string for the same input.
            return null;
        }

        String[] renderedMessages = new String[messages.length];

        for (int i = 0; i < messages.length; i++) {
            renderedMessages[i] = renderMessage(messages[i], lang);
        }

        return renderedMessages;
    }

}
