/*
 * Holds layout settings for a frameset page: sizes for the application icons column, error bar,
 * header, navigation column and title, and flags for whether a header and a title are shown. By
 * default the icons area is 300 wide, the error bar 18 high, the header 60, navigation 160 and the
 * title 40, with the title on and the header off.
 */
package brisaren.templates;

public abstract class FWFramesetInfo {
    private int appIconsWidth = 300;
    private boolean bHeader = false;
    private boolean bTitle = true;
    private int errorHeight = 18;
    private int headerHeight = 60;
    private int naviWidth = 160;
    private int titleHeight = 40;

    public final int getAppIconsWidth() {
        return appIconsWidth;
    }

    public final int getErrorHeight() {
        return errorHeight;
    }

    public final int getHeaderHeight() {
        return headerHeight;
    }

    public final int getNaviWidth() {
        return naviWidth;
    }

    public final int getTitleHeight() {
        return titleHeight;
    }

    /**
     * Unlike the final size accessors, this and hasTitle can be overridden, so a subclass can
     * ignore what wantHeader or wantTitle stored.
     */
    public boolean hasHeader() {
        return bHeader;
    }

    public boolean hasTitle() {
        return bTitle;
    }

    public final void setAppIconsWidth(int newAppIconsWidth) {
        appIconsWidth = newAppIconsWidth;
    }

    public final void setErrorHeight(int newErrorHeight) {
        errorHeight = newErrorHeight;
    }

    public final void setHeaderHeight(int newHeaderHeight) {
        headerHeight = newHeaderHeight;
    }

    public final void setNaviWidth(int newNaviWidth) {
        naviWidth = newNaviWidth;
    }

    public final void setTitleHeight(int newTitleHeight) {
        titleHeight = newTitleHeight;
    }

    public final void wantHeader(boolean wantHeader) {
        bHeader = wantHeader;
    }

    public final void wantTitle(boolean wantTitle) {
        bTitle = wantTitle;
    }
}
