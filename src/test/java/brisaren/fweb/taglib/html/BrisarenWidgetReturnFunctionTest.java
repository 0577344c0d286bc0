/*
 * Runs a return-function tag inside a widget manager tag and checks that an attribute name wrapped
 * in cs(...) in the function body is listed among the manager's model return variables.
 */
package brisaren.fweb.taglib.html;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.jupiter.api.Test;

/**
 * The return function of a widget gives the widget the model variables it reads.
 */
class BrisarenWidgetReturnFunctionTest {

    @Test
    void anAttributeNameInTheCsMarkerIsAModelVariable() throws Exception {
        BrisarenWidgetManagerTag manager = new BrisarenWidgetManagerTag();
        manager.setParent(new BrisarenWidgetTag());
        // The parent and the manager class name are set before doStartTag runs.
        manager.setManagerClassName("java.lang.Object");
        manager.doStartTag();
        BrisarenWidgetReturnFunction function = new BrisarenWidgetReturnFunction();
        function.setParent(manager);
        BodyContentImpl body = new BodyContentImpl(null);
        // The body reads attr(cs('nom')), so nom is the name expected among the return variables.
        body.print("function(data){$('#nom').val($(data).attr(cs('nom')));}");
        function.setBodyContent(body);
        function.doEndTag();

        String notation = manager.getCommonNotationParams();
        // The name is enclosed in U+00A6 (broken bar) characters and followed by a comma.
        assertTrue(notation.contains("modelReturnVariables:\u00a6nom\u00a6,"), notation);
    }
}
