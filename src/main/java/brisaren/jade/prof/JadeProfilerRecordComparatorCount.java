package brisaren.jade.prof;

import java.util.Comparator;

/**
 * Orders records by call count, highest first.
 */
public class JadeProfilerRecordComparatorCount implements Comparator {

    /**
     * Creates a new <tt>JadeProfilerRecordComparatorCount</tt> instance.
     */
    public JadeProfilerRecordComparatorCount() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        // A null or foreign argument throws ClassCastException rather than NullPointerException.
        if ((o1 == null) || (o2 == null) || !(o1 instanceof JadeProfilerRecord) || !(o2 instanceof JadeProfilerRecord)) {
            throw new ClassCastException();
        }

        // Récupère les deux records
        JadeProfilerRecord record1 = (JadeProfilerRecord) o1;
        JadeProfilerRecord record2 = (JadeProfilerRecord) o2;

        // Comparer les 2 records
        // Compare les count
        if (record1.getCount() < record2.getCount()) {
            return 1;
        } else if (record1.getCount() > record2.getCount()) {
            return -1;
        } else {
            // Le 2 ont le même nombre de call: compare les ids
            return record1.compareTo(record2);
        }
    }

}
