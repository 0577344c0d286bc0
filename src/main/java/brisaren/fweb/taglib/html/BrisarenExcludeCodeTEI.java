/*
 * Accepts the tag only when exactly one of id and code is given; both or neither fail validation.
 */
package brisaren.fweb.taglib.html;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;

public final class BrisarenExcludeCodeTEI extends TagExtraInfo {
    @Override
    public boolean isValid(final TagData tagData) {
        return (tagData.getAttribute("id") != null) ^ (tagData.getAttribute("code") != null);
    }
}
