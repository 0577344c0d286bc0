package brisaren.templates;

public class FWTagBuilder {

	/**
	 * Appends amp; after each ampersand and backslash-escapes single quotes, so "a&b's" becomes
	 * "a&amp;b\'s".
	 */
	static public String processAmps(String source) {
		StringBuffer result = new StringBuffer(source);
		for (int index = 0; index < result.length(); index++) {
			if (result.charAt(index) == '&') {
				result.insert(index + 1, "amp;");
				// Skips past "am"; the rest of "amp;" holds no character that gets rewritten.
				index += 2;
			}
			if (result.charAt(index) == '\'') {
				result.delete(index, index + 1);
				result.insert(index, "\\'");
				// land on the escaped quote so the loop increment moves to the next character
				index += 1;
			}
		}
		return result.toString();
	}

	public FWTagBuilder() {
		super();
	}

	public String buildFrom(FWTaggable tag) {
		StringBuffer tagString = new StringBuffer();

		tagString.append('<');
		tagString.append(tag.getName());

		int size = tag.countAttributes();
		for (int i = 0; i < size; i++) {
			tagString.append(' ');
			tagString.append(tag.getAttribName(i));
			tagString.append("=\"");
			// Attribute values and data are appended unchanged, and a null becomes the text
			// "null".
			tagString.append(tag.getAttribValue(i));
			tagString.append('"');
		}
		tagString.append('>');
		tagString.append(tag.getData());
		tagString.append("</");
		tagString.append(tag.getName());
		tagString.append('>');

		return tagString.toString();
	}
}
