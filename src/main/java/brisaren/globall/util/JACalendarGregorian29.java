package brisaren.globall.util;

/**
 * Calendrier grégorien où toutes les années sont bissextiles.
 */
public final class JACalendarGregorian29 extends JACalendarGregorian {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for CalendarGregorian29
     */
    public JACalendarGregorian29() {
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
        // Every year has exactly 366 days. The -1 keeps serial 366 (31.12.0000) in year 0, and 367
        // gives 01.01.0001.
        year = (int) ((serial - 1) / 366);
        int ndays = (int) (serial - ((long) year) * 366);
        int[] tab;
        // Always the leap table, so February has 29 days in every year.
        tab = JACalendarGregorian.DAYS_LEAP;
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
        // 01.01.0000 gives 1, and 29.02 of any year gives year * 366 + 60.
        return (date.getYear() * 366) + dayInYear(date);
    }

    /**
     * Teste si l'année est une année bissextile dans le calendrier du 29 jours. <br>
     * Teste toujours a vrai.
     * 
     * @param year
     *            année donnée
     * 
     * @return vrai (true) si = année bissextile
     */
    @Override
    public boolean isLeapYear(int year) {
        // Forces the leap tables in the inherited dayInYear and daysInMonth.
        return true;
    }

    /**
     * Donne les caracteristique essentielle du calendrier
     * 
     * @return calendrier
     */
    @Override
    public String toString() {
        return "CalendarGregorian29";
    }
}
