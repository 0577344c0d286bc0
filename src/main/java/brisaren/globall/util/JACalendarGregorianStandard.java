package brisaren.globall.util;

/**
 * Calendrier grégorien standard (année bissextile). <br>
 * Date initiale : 15.10.1582 <br>
 * Date finale : 31.12.9999 <br>
 * Les années bissextiles selon le calendrier grégorien.
 */
public final class JACalendarGregorianStandard extends JACalendarGregorian {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for CalendarGregorianStandard
     */
    public JACalendarGregorianStandard() {
        // Only the range limits differ from JACalendarGregorian; serials are still counted from
        // 01.01.0000 by the inherited code.
        super();
    }

    /**
     * Constructor for CalendarGregorianStandard
     * 
     * @param holidays
     *            List des jours fériés
     */
    public JACalendarGregorianStandard(JAHolidays holidays) {
        // A null list leaves the default empty list in place.
        this();

        if (holidays != null) {
            setHolidays(holidays);
        }
    }

    @Override
    public int getFinalDay() {
        return 31;
    }

    @Override
    public int getFinalMonth() {
        return 12;
    }

    @Override
    public int getFinalYear() {
        return 9999;
    }

    @Override
    public int getInitialDay() {
        // The first date is 15.10.1582, while getMinDay and getMinMonth stay at 1 and only the
        // minimum year is raised.
        return 15;
    }

    @Override
    public int getInitialMonth() {
        return 10;
    }

    @Override
    public int getInitialYear() {
        return 1582;
    }

    /**
     * Give the maximum day of the period
     * 
     * @return the maximum day of the period
     */
    @Override
    public int getMaxDay() {
        return 31;
    }

    /**
     * Give the maximum month of the period
     * 
     * @return le maximum mois de la période
     */
    @Override
    public int getMaxMonth() {
        return 12;
    }

    /**
     * Give the maximum year of the period
     * 
     * @return le maximum d'année de la période
     */
    @Override
    public int getMaxYear() {
        return 9999;
    }

    /**
     * Give the minimum day of the period
     * 
     * @return the minimum day of the period
     */
    @Override
    public int getMinDay() {
        return 1;
    }

    /**
     * Give the minimum month of the period
     * 
     * @return the minimum month of the period
     */
    @Override
    public int getMinMonth() {
        return 1;
    }

    /**
     * Give the minimum year of the period
     * 
     * @return the minimum year of the period
     */
    @Override
    public int getMinYear() {
        return 1582;
    }
}
