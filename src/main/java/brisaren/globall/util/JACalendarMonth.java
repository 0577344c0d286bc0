package brisaren.globall.util;

/**
 * Calendrier par mois de nbrsJoursParMois. <br>
 * Supposé composé de mois de nbrsJoursParMois jours et les années depuis 0000 à 9999
 */
public final class JACalendarMonth extends JACalendar {
    private static final long serialVersionUID = 1L;

    /**
     * Always overwritten by the constructor. It must be positive, since createDate divides by it
     * and 0 throws ArithmeticException.
     */
    private int daysPerMonth = 30;

    /**
     * Constructor for CalendarMonth
     * 
     * @param daysPerMonth
     *            nombre de jours du mois
     */
    public JACalendarMonth(int daysPerMonth) {
        super();

        // The value is stored without any check.
        setDayPerMonth(daysPerMonth);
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
        // The year length is fixed at daysPerMonth * 12. With 30 days, serial 361 gives year 360 /
        // 30 / 12 = 1 and ndays 1, that is 01.01.0001; serial 360 gives year 0, ndays 360, month
        // 12, day 30.
        year = (int) ((serial - 1) / getMaxDay() / getMaxMonth());
        int ndays = (int) (serial - year * getMaxDay() * getMaxMonth());
        // ndays runs from 1 to daysPerMonth * 12, and the -1 keeps the last day of each month
        // inside that month.
        month = ((ndays - 1) / getMaxDay()) + 1;
        day = ndays - (month - 1) * getMaxDay();
        return new JADate(day, month, year);
    }

    /**
     * Calcule le nombre ordinal de jours d'une date.
     * 
     * @param date
     *            date donnée
     * 
     * @return Nombre oridnal de jours, compté à partir du 1 janvier 0000
     */
    @Override
    public long createSerial(JADate date) {
        if (date == null) {
            return 0;
        }
        // Inverse of createDate: 01.01.0000 gives 1.
        return (date.getYear() * getMaxDay() * getMaxMonth()) + dayInYear(date);
    }

    /**
     * Calcule le numéro du jour de la date selon le calendrier par mois de nbrsJoursParMois. <br>
     * (numero=0..nbrsJoursParMois*12)
     * 
     * @param date
     *            date de référence
     * 
     * @return numéro du jour de la date
     */
    @Override
    public int dayInYear(JADate date) {
        if (date == null) {
            return 0;
        }
        // Month and day are not range-checked. With 30 days per month, 31.01 gives 31, the same as
        // 01.02.
        return ((date.getMonth() - 1) * getMaxDay()) + date.getDay();
    }

    /**
     * Calcule le nombre de jours du calendrier de nbrsJoursParMois jours d'un mois donné.
     * 
     * @param year
     *            Année donnée
     * @param month
     *            Mois donné
     * 
     * @return Nombre de jours du mois
     */
    @Override
    public int daysInMonth(int year, int month) {
        // All months have the same length, so both arguments are ignored.
        return getMaxDay();
    }

    /**
     * Calcule le nombre de jours du calendrier de nbrsJoursParMois jours de l'année donnée.
     * 
     * @param year
     *            Année donnée
     * 
     * @return Nombre de jours
     */
    @Override
    public int daysInYear(int year) {
        // There are no leap years, so every year has daysPerMonth * 12 days.
        return getMaxDay() * getMaxMonth();
    }

    /**
     * Donne le nombre de jours par mois.
     * 
     * @return nombre de jours par mois
     */
    protected int getDaysPerMonth() {
        return daysPerMonth;
    }

    @Override
    public int getFinalDay() {
        // The last date is the last day of December, whatever the month length.
        return getDaysPerMonth();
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
        return 1;
    }

    @Override
    public int getInitialMonth() {
        return 1;
    }

    @Override
    public int getInitialYear() {
        return 0;
    }

    /**
     * Give the maximum day of the period
     * 
     * @return the maximum day of the period
     */
    @Override
    public int getMaxDay() {
        return getDaysPerMonth();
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
        return 0;
    }

    /**
     * Teste si l'année est une année bissextile. Test toujours a faux.
     * 
     * @param year
     *            année donnée
     * 
     * @return true si = année bissextile
     */
    @Override
    public boolean isLeapYear(int year) {
        // Keeps every year the same length.
        return false;
    }

    /**
     * Définit le nombre de jours par mois.
     * 
     * @param newDaysPerMonth
     *            nombre de jours par mois
     */
    private void setDayPerMonth(int newDaysPerMonth) {
        daysPerMonth = newDaysPerMonth;
    }

    @Override
    public String toString() {
        // Example: CalendarMonth30.
        return "CalendarMonth" + getMaxDay();
    }
}
