package brisaren.jade.job.server;

import brisaren.jade.client.util.JadeSortedList;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.job.message.JadeJobInfo;

/**
 * Holds job UIDs ordered by comparing the jobs they name in the server's datastore, not by
 * comparing the UID strings.
 */
public class JadeJobSortedList extends JadeSortedList {

    private static final long serialVersionUID = 1L;

    /**
     * Overrides the parent's method to keep the job UIDs sorted according to the comparison of their jobs. A UID
     * already present, or whose job compares equal to a listed one, is not added.
     * 
     * @see brisaren.jade.client.util.JadeSortedList#add(java.lang.Object)
     */
    @Override
    public final synchronized boolean add( Object jobUID ) {

        // make sure this element can be added, otherwise raise the
        // java.lang.ClassCastException
        if (JadeStringUtil.isBlank((String) jobUID)) {
            // A non-String argument already fails on the cast; a blank UID is refused with the
            // same exception.
            throw new ClassCastException();
        }
        // if the job is not already in the list the parameter
        // can be added, otherwise not
        if (contains(jobUID)) {
            return false;
        }
        try {
            // make sure this a valid job, throws the bastard exception otherwise
            JadeJobInfo job = JadeJobServer.getInstance().getDatastore().getJob((String) jobUID);
            if (job == null) {
                throw new ClassCastException();
            }
            // find the position of the first job which compares greater than this one
            for (int i = 0; i < getList().size(); i++) {

                JadeJobInfo item = JadeJobServer.getInstance().getDatastore().getJob((String) get(i));
                int compare = item.compareTo(job);
                // Jobs that compare equal count as duplicates even when their UIDs differ.
                if (compare == 0) {
                    return false;
                }
                if (compare > 0) {
                    getList().add(i, jobUID);
                    return true;
                }
            }
            // This also covers an empty list and a job that no listed job exceeds.
            return getList().add(jobUID);

        } catch (Exception e) {
            if (java.lang.ClassCastException.class.isAssignableFrom(e.getClass())) {
                throw (java.lang.ClassCastException) e;
            } else {
                // Only the text of the original exception is kept, not the exception itself.
                throw new IllegalArgumentException(e.toString());
            }
        }
    }
}
