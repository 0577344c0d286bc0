package brisaren.globall.util;

/**
 * Calendrier grégorien sans année bissextile.
 */
public final class JACalendarGregorian28 extends JACalendarGregorian {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for CalendarGregorian28
     */
    public JACalendarGregorian28() {
        super();
    }

    /**
     * Donne la version date d'un nombre ordinal de jours.
     * 
     * @param serial
     *            Nombre ordinal du jour compté à partir du 1 janvier 0000
     * 
     * @return Date correspondante
     */
    @Override
    public JADate createDate(long serial) {
        int day;
        int month;
        int year;
        // Zero or a negative serial gives the empty date 0.0.0, as in the parent.
        if (serial <= 0) {
            return new JADate(0, 0, 0);
        }
        // Every year has exactly 365 days. The -1 keeps serials 1 (01.01.0000) through 365
        // (31.12.0000) in year 0; serial 366 gives year 1 with ndays 1.
        year = (int) ((serial - 1) / 365);
        int ndays = (int) (serial - ((long) year) * 365);
        int[] tab;
        // Always the non-leap table, so February always has 28 days.
        tab = JACalendarGregorian.DAYS_NOT_LEAP;
        month = 12;
        {
            int nmonth = 0;
            for (int i = 0; (i < 12) && (month == 12); i++) {
                if (ndays <= tab[i]) {
                    month = i;
                    nmonth = tab[month - 1];
                }
            }
            if (month == 12) {
                nmonth = tab[month - 1];
            }
            day = ndays - nmonth;
        }
        // Unlike the parent, there is no range check here.
        return new JADate(day, month, year);
    }

    /**
     * Calcule le nombre ordinal de jours d'une date.
     * 
     * @param date
     *            Date donnée
     * 
     * @return Nombre ordinal de jours, compté à partir du 1 janvier 0000
     */
    @Override
    public long createSerial(JADate date) {
        if (date == null) {
            return 0;
        }
        // 01.01.0000 gives 1 here, where the parent gives 0, so serials from the two classes
        // differ.
        return (date.getYear() * 365) + dayInYear(date);
    }

    /**
     * Teste si l'année est une année bissextile. <br>
     * Teste toujours a faux.
     * 
     * @param year
     *            année donnée.
     * 
     * @return vrai (true) si une année bissextile.
     */
    @Override
    public boolean isLeapYear(int year) {
        return false;
    }

    /**
     * Donne les caracteristique essentielle du calendrier
     * 
     * @return calendrier
     */
    @Override
    public String toString() {
        return "CalendarGregorian28";
    }
}
