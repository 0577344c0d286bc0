package inetsoft.report.event;

import java.util.EventObject;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): a new page starts in a report.
 */
public class PageBreakEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public PageBreakEvent(Object report) {
        super(report);
    }
}
