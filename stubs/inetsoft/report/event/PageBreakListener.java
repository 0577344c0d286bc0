package inetsoft.report.event;

import java.util.EventListener;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): told when a new page starts.
 */
public interface PageBreakListener extends EventListener {

    public void valueChanged(PageBreakEvent event);
}
