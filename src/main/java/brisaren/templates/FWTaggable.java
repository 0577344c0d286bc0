/*
 * Shape of an element that FWTagBuilder renders: a name, attribute name/value pairs read by index,
 * and inner data.
 */
package brisaren.templates;

public interface FWTaggable {
	public int countAttributes();

	public String getAttribName(int index);

	public String getAttribValue(int index);

	public String getData();

	public String getName();

	@Override
	public String toString();
}
