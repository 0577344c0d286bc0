/*
 * Renders business messages as technical log lines: a timestamp, the message level, the translated
 * text and the message source. renderMessage builds each line, and render and renderMessages reuse
 * it. initialize takes the adapter name from the configuration element's name attribute and
 * lowercases it, like the plain string adapter.
 */
package brisaren.jade.log.business.renderer;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.i18n.JadeI18n;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageUtil;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class JadeBusinessMessageRendererTechnicalStringAdapter extends JadeAbstractService implements
        JadeBusinessMessageRendererAdapter {
    /**
     * Level and source are both wrapped in square brackets, and the parts are joined by single
     * spaces.
     */
    private static final String LEVEL_PREFIX = "[";
    private static final String LEVEL_SUFFIX = "]";

    private static final String NAME = "name";

    private static final String NEWLINE = "\n";

    private static final String SEPARATOR = " ";
    private static final String SOURCE_PREFIX = "[";
    private static final String SOURCE_SUFFIX = "]";

    /**
     * Null until initialize sets it from the name attribute.
     */
    private String name = null; // default

    /**
     * Constructor pour JadeBusinessMessageRendererTechnicalStringAdapter.
     */
    public JadeBusinessMessageRendererTechnicalStringAdapter() {
        // Default constructor
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void initialize(final Node node) throws JadeInitializationException {
        // With no configuration node the method returns before the name check, so no exception is
        // thrown and the name stays null.
        if (node == null) {
            // In case the tag is empty
            return;
        }

        super.initialize(node);

        if (node.getNodeType() == Element.ELEMENT_NODE) {
            String adapterName = ((Element) node)
                    .getAttribute(JadeBusinessMessageRendererTechnicalStringAdapter.NAME);
            if (adapterName != null) {
                name = adapterName.toLowerCase();
            }
        }

        if (getName() == null) {
            throw new JadeInitializationException("missing attribute: "
                    + JadeBusinessMessageRendererTechnicalStringAdapter.NAME);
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
            // A newline follows every line, the last included, so non-empty output always ends
            // with a line break.
            buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.NEWLINE);
        }

        return buffer.toString();
    }

    @Override
    public String renderMessage(final JadeBusinessMessage message, final String lang) {
        if (message == null) {
            // A null message gives an empty string, which render turns into an empty line.
            return "";
        }

        // For a message with level text L, translated text T and source S, the result reads <date>
        // [L] T [S].
        StringBuffer buffer = new StringBuffer();

        // The timestamp is taken at rendering time, not from the message, so rendering the same
        // message twice can give different dates.
        buffer.append(JadeDateUtil.getFormattedDateTime(new Date()));
        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.SEPARATOR);

        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.LEVEL_PREFIX);
        buffer.append(JadeBusinessMessageUtil.getLevelStr(message.getLevel()));
        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.LEVEL_SUFFIX);
        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.SEPARATOR);

        buffer.append(JadeI18n.getInstance().getMessage(lang, message.getMessageId(), message.getParameters()));

        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.SEPARATOR);
        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.SOURCE_PREFIX);
        // A null source is appended by StringBuffer as the text null.
        buffer.append(message.getSource());
        buffer.append(JadeBusinessMessageRendererTechnicalStringAdapter.SOURCE_SUFFIX);

        return buffer.toString();
    }

    @Override
    public String[] renderMessages(final JadeBusinessMessage[] messages, final String lang) {
        if ((messages == null) || (messages.length == 0)) {
            // Null rather than an empty array for empty input, matching the other adapters.
            return null;
        }

        String[] renderedMessages = new String[messages.length];

        for (int i = 0; i < messages.length; i++) {
            renderedMessages[i] = renderMessage(messages[i], lang);
        }

        return renderedMessages;
    }

}
