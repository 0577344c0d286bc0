/*
 * Forces the title on and the header off, ignoring whatever wantHeader or wantTitle store.
 */
package brisaren.templates;

public class FWFrameworkFramesetInfo extends FWFramesetInfo {
	@Override
	public boolean hasHeader() {
		return false;
	}

	@Override
	public boolean hasTitle() {
		return true;
	}
};
