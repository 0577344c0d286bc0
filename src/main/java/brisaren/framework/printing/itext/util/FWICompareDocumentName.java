/*
 * Orders JasperPrint objects by their names using String.compareTo, which makes the order
 * lexicographic and case-sensitive; a null name throws a NullPointerException.
 */
package brisaren.framework.printing.itext.util;

import java.util.Comparator;

import net.sf.jasperreports.engine.JasperPrint;

public class FWICompareDocumentName implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        JasperPrint d1 = (JasperPrint) o1;
        JasperPrint d2 = (JasperPrint) o2;

        Object l1 = d1.getName();
        Object l2 = d2.getName();

        return ((String) l1 ).compareTo((String) l2);
    }

}
