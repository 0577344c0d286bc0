/*
 * The SAX reader asks this factory for one handler per opening tag. Participant handlers write
 * into the directory given to the constructor, and name handlers reach their participant through
 * setParent.
 */
package brisaren.jade.sedex;

import brisaren.jade.xml.sax.JadeSAXTagHandler;
import brisaren.jade.xml.sax.JadeSAXTagHandlerFactory;

/**
 * Handlers of the SEDEX directory tags: each &lt;participant sedexId="..."&gt; becomes an entry of the directory, with
 * the text of its &lt;shortName&gt; and &lt;longName&gt;. Any other tag is read without effect.
 */
class JadeSedexTagHandlerFactory implements JadeSAXTagHandlerFactory {

	/**
	 * Hands the trimmed text of a long-name tag to the enclosing participant.
	 */
	private static final class LongnameHandler extends SedexParticipantsHandler {
		/**
		 * Set by setParent; the reader must call it before onTagEnd.
		 */
		private SedexParticipantHandler participant = null;
		private String theName = "";

		@Override
		public void handleChars(String someChars) {
			// Text can arrive in several chunks, so they are joined and trimmed only at the end
			// tag, e.g. " Office " + "central " becomes "Office central".
			theName += someChars;
		}

		@Override
		public void onTagEnd() {
			participant.setLongName(theName.trim());
		}

		@Override
		public void setParent(JadeSAXTagHandler parentTag) {
			// The cast requires a longName to sit directly inside a participant; elsewhere it
			// throws ClassCastException.
			participant = (SedexParticipantHandler) parentTag;
		}
	}

	private final JadeSedexDirectory directory;

	JadeSedexTagHandlerFactory(JadeSedexDirectory aDirectory) {
		directory = aDirectory;
	}

	@Override
	public JadeSAXTagHandler createTagHandler(String tagName) {
		// The namespace prefix is dropped: "ns:participant" is handled as "participant".
		String name = tagName.substring(tagName.indexOf(':') + 1);
		// Without a colon, indexOf gives -1 and the whole name is kept; with two colons only the
		// first prefix goes, so "a:b:participant" falls to the default handler. Names are compared
		// with exact case.
		if (name.equals("participant")) {
			return new SedexParticipantHandler(directory);
		} else if (name.equals("shortName")) {
			return new SedexShortnameHandler();
		} else if (name.equals("longName")) {
			return new LongnameHandler();
		}
		// The default handler for every other tag, including the root.
		return new SedexParticipantsHandler();
	}
}
