package brisaren.globall.util;

/**
 * Représente un calendrier grégorien standard (année bissextile). <br>
 * Date initiale : 01.01.0000 <br>
 * Date finale : 31.12.9999 <br>
 * Les années bissextiles sont conformes au calendrier grégorien.
 */
public class JACalendarGregorian extends JACalendar {
    /**
     * Liste des jours dont le premier jour de la semaine (lundi) est à l'indice 0
     */
    public static final String[] dayNamesDE = { "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag",
            "Sonntag" };

    /**
     * Liste des jours dont le premier jour de la semaine (lundi) est à l'indice 0
     */
    public static final String[] dayNamesEN = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday",
            "sunday" };

    /**
     * Liste des jours dont le premier jour de la semaine (lundi) est à l'indice 0
     */
    public static final String[] dayNamesFR = { "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche" };
    /**
     * Liste des jours dont le premier jour de la semaine (lundi) est à l'indice 0
     */
    public static final String[] dayNamesIT = { "lunedi", "martedì", "mercoledì", "giovedi", "venerdì", "sabato",
            "domenica" };
    /**
     * Nombre de jours de l'année bissextile cumulés par mois. <br>
     * L'indice 0 correspond au mois de janvier.
     */
    static int[] DAYS_LEAP = { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };

    /**
     * Nombre de jours de l'année non bissextile cumulés par mois. <br>
     * L'indice 0 correspond au mois de janvier.
     */
    static int[] DAYS_NOT_LEAP = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

    /**
     * Nombre de jours des mois de l'année bissextile. <br>
     * L'indice 0 correspond au mois de janvier.
     */
    static int[] MONTHS_LEAP = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * Nombre de jours des mois de l'année non bissextile. <br>
     * L'indice 0 correspond au mois de janvier.
     */
    static int[] MONTHS_NOT_LEAP = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    private static final long serialVersionUID = 1L;

    /**
     * Liste des jours fériés
     */
    private JAHolidays holidays = new JAHolidays();

    /**
     * Constructor for CalendarGregorian
     */
    public JACalendarGregorian() {
        super();
    }

    /**
     * Constructor for CalendarGregorian
     * 
     * @param holidays
     *            List des jours fériés
     */
    public JACalendarGregorian(JAHolidays holidays) {
        this();

        if (holidays != null) {
            setHolidays(holidays);
        }
    }

    /**
     * Donne la version date d'un nombre ordinal de jours. <br>
     * 
     * @param serial
     *            Nombre ordinal de jours, compté à partir du 1 janvier 0000
     * 
     * @return Date qui correspond au nombre ordinal
     */
    @Override
    public JADate createDate(long serial) {
        int day;
        int month;
        int year;
        // Zero or a negative serial gives the empty date 0.0.0. createSerial maps both the empty
        // date and 01.01.0000 to 0.
        if (serial <= 0) {
            return new JADate(0, 0, 0);
        }
        // No year has more than 366 days, so this first guess is at or below the true year and the
        // loop below only moves forward. Example: 730485 / 366 = 1995, remainder 315.
        year = (int) (serial / 366);
        int ndays = (int) (serial - ((long) year) * 366L);
        int nleap400 = year / 400;
        int nleap100 = year / 100;
        // Counts the leap years in 1..year: multiples of 4, minus century years, plus multiples of
        // 400. For 1995: 498 - 19 + 4 = 483.
        int nleap = (year / 4) - nleap100 + nleap400;
        // Every estimated year was charged 366 days above, so give back one day per non-leap year.
        // For 730485: 315 + 1995 - 483 = 1827. When the estimated year is itself leap, ndays ends
        // up one day short; the serial check after the month search corrects that.
        ndays = ndays + year - nleap;
        // Step forward a year at a time until ndays fits in the year. For 730485, 1827 falls
        // through 1995 to 1999 and ends as 1 in 2000.
        while (ndays > daysInYear(year)) {
            ndays = ndays - daysInYear(year);
            year++;
        }
        int[] tab;
        // tab[i] is the number of days before month i + 1.
        if (isLeapYear(year)) {
            tab = JACalendarGregorian.DAYS_LEAP;
        } else {
            tab = JACalendarGregorian.DAYS_NOT_LEAP;
        }
        // Month stays 12 when no entry reaches ndays, that is, for a day in December.
        month = 12;
        {
            int nmonth = 0;
            // Stops at the first i with tab[i] >= ndays, and that i is the 1-based month. Example:
            // in a non-leap year ndays 32 first meets tab[2] = 59, so month 2, day 32 - 31 = 1.
            for (int i = 0; (i < 12) && (month == 12); i++) {
                if (ndays <= tab[i]) {
                    month = i;
                    nmonth = tab[month - 1];
                }
            }
            // For December, subtract the days before it, tab[11].
            if (month == 12) {
                nmonth = tab[month - 1];
            }
            day = ndays - nmonth;
        }
        // correction erreur due aux anneés bissextiles (p.ex. 30.02.1888)
        JADate tempDate = new JADate(day, month, year);
        // Round-trip check. A result one day off either way is moved by one day, carrying across
        // month and year ends.
        long ser = createSerial(tempDate);
        if (ser == serial + 1) {
            // 1 jour de trop: d'ou (exemple valeur limite 30.02)
            day--;
            // Going back from day 1 lands on the last day of the previous month, or on 31.12 of
            // the previous year.
            if (day < 1) {
                month--;
                if (month < 1) {
                    month = month + 12;
                    year--;
                }
                day = day + daysInMonth(month, year);
            }
        }
        if (ser == serial - 1) {
            // 1 jour de moins
            day++;
            // Going past the month end rolls over to day 1 of the next month, or to January of the
            // next year.
            if (day > daysInMonth(month, year)) {
                day = day - daysInMonth(month, year);
                month++;
                if (month > 12) {
                    month = month - 12;
                    year++;
                }
            }
        }
        // vérification de la date
        JADate date = new JADate(day, month, year);
        // A date outside the calendar comes back as the empty date 0.0.0 rather than as an
        // exception.
        if (!isValid(date)) {
            date = new JADate(0, 0, 0);
        }
        return date;
    }

    /**
     * Calcule le nombre ordinal de jours d'une date. <br>
     * 
     * @param date
     *            Date donnée
     * @return Nombre ordinal de jours, compté à partir du 1 janvier 0000
     */
    @Override
    public long createSerial(JADate date) {
        // Null and the empty date 0.0.0 both give 0.
        if (date == null || (date.getYear() == 0 && date.getMonth() == 0 && date.getDay() == 0)) {
            return 0;
        }
        int nleap400 = date.getYear() / 400;
        int nleap100 = date.getYear() / 100;
        // Counts the leap years in 1..year, including year itself when it is leap.
        int nleap = (date.getYear() / 4) - nleap100 + nleap400;
        // The serial is the number of days elapsed since 01.01.0000: 365 for each earlier year
        // plus their leap days.
        long serial = date.getYear() * 365 + nleap;
        serial = serial + dayInYear(date);
        // This year's own leap day is already inside dayInYear, so it is removed from nleap. Year
        // 0 is leap but is not counted in nleap; the 1-based dayInYear makes up for it. Example:
        // 01.01.0004 gives 1460 + 1 + 1 - 1 = 1461 = 366 + 3 * 365.
        if (isLeapYear(date.getYear())) {
            serial = serial - 1;
        }
        return serial;
    }

    /**
     * Calcule le numéro du jour de la date selon le calendrier grégorien. <br>
     * (numero=0..365/366)
     * 
     * @param date
     *            Date de référence
     * @return Numéro du jour de la date
     */
    @Override
    public final int dayInYear(JADate date) {
        // Null gives 0, and so does an invalid year or month below. The day itself is not
        // range-checked.
        if (date == null) {
            return 0;
        }
        // champ 1 : année, champ 2 : mois
        if (!isValidField(1, date.getYear()) || !isValidField(2, date.getMonth())) {
            return 0;
        }
        // The result is 1-based: 01.01 gives 1, and 01.03 gives 61 in a leap year, 60 otherwise.
        // isLeapYear can be overridden, so subclasses choose the table through it.
        if (isLeapYear(date.getYear())) {
            return JACalendarGregorian.DAYS_LEAP[date.getMonth() - 1] + date.getDay();
        } else {
            return JACalendarGregorian.DAYS_NOT_LEAP[date.getMonth() - 1] + date.getDay();
        }
    }

    /**
     * Calcule le nombre de jours du calendrier grégorien d'un mois donné.
     * 
     * @param month
     *            Mois donné
     * @param year
     *            Année donnée
     * @return Nombre de jours du mois
     */
    @Override
    public final int daysInMonth(int month, int year) {
        // Returns 0 rather than throwing for a year or month outside the calendar fields.
        if (!isValidField(1, year)) {
            return 0;
        }
        if (!isValidField(2, month)) {
            return 0;
        }
        // February has 29 days in a leap year and 28 otherwise. Subclasses change this only
        // through isLeapYear.
        if (isLeapYear(year)) {
            return JACalendarGregorian.MONTHS_LEAP[month - 1];
        } else {
            return JACalendarGregorian.MONTHS_NOT_LEAP[month - 1];
        }
    }

    /**
     * Calcule le nombre de jours du calendrier grégorien de l'année donnée.
     * 
     * @param year
     *            Année donnée
     * @return Nombre de jours du calendrier grégorien de l'année donnée
     */
    @Override
    public final int daysInYear(int year) {
        // Follows isLeapYear, so a subclass that fixes it gets a fixed year length.
        if (isLeapYear(year)) {
            return 366;
        } else {
            return 365;
        }
    }

    /**
     * Get the day in french. <br>
     * getDayName().
     * 
     * @param date
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée.
     */
    public final String getDayName(JADate date) {
        // French is the default, and also the fallback for unknown languages.
        return getDayName(date, "fr");
    }

    /**
     * returns the day of the date that was given in the given language. <br>
     * getDayName().
     * 
     * @param date
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée.
     */
    public final String getDayName(JADate date, String language) {
        // language must not be null, because equalsIgnoreCase is called on it. Codes are compared
        // without regard to case.
        if (language.equalsIgnoreCase("fr")) {
            return getDayNameFR(date);
        } else if (language.equalsIgnoreCase("de")) {
            return getDayNameDE(date);
        } else if (language.equalsIgnoreCase("it")) {
            return getDayNameIT(date);
        } else if (language.equalsIgnoreCase("en")) {
            return getDayNameEN(date);
        } else {
            // Any other code falls back to French.
            return getDayName(date);
        }
    }

    /**
     * Get the day in string in french. <br>
     * getDayName().
     * 
     * @param dateStr
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée.
     */
    public final String getDayName(String dateStr) {
        // Any failure, including an unparsable string, gives an empty string.
        try {
            return getDayName(new JADate(dateStr));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the day in string. <br>
     * getDayName().
     * 
     * @param dateStr
     *            Date donnée
     * @param language
     *            langue dans laquelle sera retourné le jour
     * @return Jour de la semaine correspondant au date donnée.
     */
    public final String getDayName(String dateStr, String language) {
        // Any failure gives an empty string.
        try {
            return getDayName(new JADate(dateStr), language);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the day in german. <br>
     * getDayNameDE().
     * 
     * @param date
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée en allemand.
     */
    public final String getDayNameDE(JADate date) {
        try {
            // The index comes from getDayNumber, with Monday at 0. Any failure, such as an index
            // out of range, gives an empty string.
            return JACalendarGregorian.dayNamesDE[getDayNumber(date)];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the day in english. <br>
     * getDayNameEN().
     * 
     * @param date
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée en anglais.
     */
    public final String getDayNameEN(JADate date) {
        try {
            // Same rule as getDayNameDE.
            return JACalendarGregorian.dayNamesEN[getDayNumber(date)];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the day in french. <br>
     * getDayNameFR().
     * 
     * @param date
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée en français.
     */
    public final String getDayNameFR(JADate date) {
        try {
            return JACalendarGregorian.dayNamesFR[getDayNumber(date)];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the day in italian. <br>
     * getDayNameIT().
     * 
     * @param date
     *            Date donnée
     * @return Jour de la semaine correspondant au date donnée en italien.
     */
    public final String getDayNameIT(JADate date) {
        try {
            return JACalendarGregorian.dayNamesIT[getDayNumber(date)];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the day number. <br>
     * getDayNumber().
     * 
     * @param date
     *            Date donnée
     * @return Numéro du jour de la semaine correspondant au date donnée.
     */
    public final int getDayNumber(JADate date) {
        long serial = createSerial(date);
        // Maps a serial to 0 = Monday through 6 = Sunday, matching the day name arrays. Example:
        // 01.01.2000 has serial 730485, and (730485 + 5) % 7 = 5, Saturday. A null or empty date
        // has serial 0 and also gives 5.
        return (int) ((serial + 5) % 7);
    }

    /**
     * Get the day number of the date. <br>
     * getDayNumber().
     * 
     * @param dateStr
     *            Date donnée
     * @return Numéro du jour de la semaine correspondant au date donnée, -1 si la date est invalide.
     */
    public final int getDayNumber(String dateStr) {
        try {
            // -1 marks a string that could not be turned into a date.
            return getDayNumber(new JADate(dateStr));
        } catch (Exception e) {
            return -1;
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

    /**
     * Donne la liste des jours fériés du calendrier.
     * 
     * @return Holidays
     */
    public final JAHolidays getHolidays() {
        // Returns the list held by this calendar, so changes made through it apply here.
        return holidays;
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
        // The first date, 01.01.0000, is the origin of the serial numbers.
        return 0;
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
        return 0;
    }

    /**
     * Recherche le prochain jour férié à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du prochain jour férié
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getNextHoliday(JADate date) throws JAException {
        // An empty date is refused rather than searched from.
        if (isEmpty(date)) {
            throw new JAException("La date est vide");
        }
        // The search stops at the same date one year later.
        JADate nextYear = addYears(date, 1);
        // The start date is tested first, so a start date that is a holiday is returned unchanged.
        while (!isHoliday(date)) {
            date = addDays(date, 1);
            // The limit date itself is never tested; reaching it ends the search with an
            // exception, so the window is [date, date + 1 year).
            if (compare(date, nextYear) == 0) {
                throw new JAException("Aucun jour férié trouvé dans l'année suivant le " + date.toString());
            }
        }
        return date;
    }

    /**
     * Recherche le prochain jour férié à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du prochain jour férié
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getNextHoliday(String date) throws JAException {
        return getNextHoliday(new JADate(date));
    }

    /**
     * Recherche le prochain jour de weekend à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du prochain samedi ou dimanche
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getNextWeekend(JADate date) throws JAException {
        if (isEmpty(date)) {
            throw new JAException("La date est vide");
        }
        // Same search as getNextHoliday: the start date is tested first and the date one year
        // later is not.
        JADate nextYear = addYears(date, 1);
        while (!isWeekend(date)) {
            date = addDays(date, 1);
            if (compare(date, nextYear) == 0) {
                throw new JAException("Aucun weekend trouvé dans l'année suivant le " + date.toString());
            }
        }
        return date;
    }

    /**
     * Recherche le prochain jour de weekend à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du prochain samedi ou dimanche
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getNextWeekend(String date) throws JAException {
        return getNextWeekend(new JADate(date));
    }

    /**
     * Recherche le prochain jour ouvrable à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du prochain jour ouvrable
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getNextWorkingDay(JADate date) throws JAException {
        if (isEmpty(date)) {
            throw new JAException("La date est vide");
        }
        // Same search as getNextHoliday. The start date counts if it is neither a holiday nor a
        // weekend.
        JADate nextYear = addYears(date, 1);
        while (!isWorkingDay(date)) {
            date = addDays(date, 1);
            if (compare(date, nextYear) == 0) {
                throw new JAException("Aucun jour ouvrable trouvé dans l'année suivant le " + date.toString());
            }
        }
        return date;
    }

    /**
     * Recherche le prochain jour ouvrable à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du prochain jour ouvrable
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getNextWorkingDay(String date) throws JAException {
        return getNextWorkingDay(new JADate(date));
    }

    /**
     * Recherche le précédent jour férié à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du précédent jour férié
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getPreviousHoliday(JADate date) throws JAException {
        if (isEmpty(date)) {
            throw new JAException("La date est vide");
        }
        // Searches backward. The start date is tested first, and the date one year earlier is
        // never tested.
        JADate previousYear = addYears(date, -1);
        while (!isHoliday(date)) {
            date = addDays(date, -1);
            if (compare(date, previousYear) == 0) {
                throw new JAException("Aucun jour férié trouvé dans l'année suivant le " + date.toString());
            }
        }
        return date;
    }

    /**
     * Recherche le précédent jour férié à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du précédent jour férié
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getPreviousHoliday(String date) throws JAException {
        return getPreviousHoliday(new JADate(date));
    }

    /**
     * Recherche le précédent jour de weekend à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du précédent samedi ou dimanche
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getPreviousWeekend(JADate date) throws JAException {
        if (isEmpty(date)) {
            throw new JAException("La date est vide");
        }
        // Same backward search as getPreviousHoliday.
        JADate previousYear = addYears(date, -1);
        while (!isWeekend(date)) {
            date = addDays(date, -1);
            if (compare(date, previousYear) == 0) {
                throw new JAException("Aucun weekend trouvé dans l'année suivant le " + date.toString());
            }
        }
        return date;
    }

    /**
     * Recherche le précédent jour de weekend à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du précédent samedi ou dimanche
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getPreviousWeekend(String date) throws JAException {
        return getPreviousWeekend(new JADate(date));
    }

    /**
     * Recherche le précédent jour ouvrable à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du précédent jour ouvrable
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getPreviousWorkingDay(JADate date) throws JAException {
        if (isEmpty(date)) {
            throw new JAException("La date est vide");
        }
        // Same backward search as getPreviousHoliday.
        JADate previousYear = addYears(date, -1);
        while (!isWorkingDay(date)) {
            date = addDays(date, -1);
            if (compare(date, previousYear) == 0) {
                throw new JAException("Aucun jour ouvrable trouvé dans l'année suivant le " + date.toString());
            }
        }
        return date;
    }

    /**
     * Recherche le précédent jour ouvrable à partir de la date donnée. <br>
     * 
     * @param date
     *            Date de départ
     * @return Date du précédent jour ouvrable
     * @exception JAException
     *                si pas trouvé dans l'année
     */
    public final JADate getPreviousWorkingDay(String date) throws JAException {
        return getPreviousWorkingDay(new JADate(date));
    }

    /**
     * Teste si la date correspond à un jour férié. <br>
     * 
     * @param date
     *            Date donnée
     * @return Vrai (true) si la date correspond à un jour férié
     */
    public final boolean isHoliday(JADate date) {
        // setHolidays stores null as given, and this call then throws NullPointerException.
        return getHolidays().contains(date);
    }

    /**
     * Teste si la date correspond à un jour férié. <br>
     * 
     * @param dateStr
     *            Date donnée
     * @return Vrai (true) si la date correspond à un jour férié
     */
    public final boolean isHoliday(String dateStr) {
        try {
            // An unparsable string counts as not a holiday.
            return isHoliday(new JADate(dateStr));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Teste si l'année est une année bissextile selon le calendrier grégorien. <br>
     * Conforme au calendrier grégorien.
     * 
     * @param year
     *            Donnée.
     * @return Vrai (true) si une année bissextile.
     */
    @Override
    public boolean isLeapYear(int year) {
        // Order matters: 400 must be tested before 100. 2000 and 1996 are leap, 1900 is not, and
        // year 0 is leap.
        if (year % 400 == 0) {
            return true;
        }
        if (year % 100 == 0) {
            return false;
        }
        if (year % 4 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Teste si la date correspond à un samedi ou dimanche. <br>
     * 
     * @param date
     *            Date donnée
     * @return Vrai (true) si la date correspond à un samedi ou dimanche
     */
    public final boolean isWeekend(JADate date) {
        // Indices 5 and 6 are Saturday and Sunday. A negative number, which Java's % gives for a
        // negative serial, also counts as weekend.
        return (getDayNumber(date) < 0) || (getDayNumber(date) >= 5);
    }

    /**
     * Teste si la date correspond à un samedi ou dimanche. <br>
     * 
     * @param dateStr
     *            Date donnée
     * @return Vrai (true) si la date correspond à un samedi ou dimanche
     */
    public final boolean isWeekend(String dateStr) {
        try {
            // An unparsable string counts as weekend.
            return isWeekend(new JADate(dateStr));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Teste si la date correspond à un jour ouvrable. <br>
     * Par conséquent samedi, dimanche, fêtes sont exclus.
     * 
     * @param date
     *            Date donnée
     * @return Vrai (true) si la date correspond à un jour ouvrable
     */
    public final boolean isWorkingDay(JADate date) {
        // Both conditions must hold; a date on the holiday list is never a working day, even on a
        // weekday.
        return (!isHoliday(date) && !isWeekend(date));
    }

    /**
     * Teste si la date correspond à un jour ouvrable. <br>
     * Par conséquent samedi, dimanche, fêtes sont exclus.
     * 
     * @param dateStr
     *            Date donnée
     * @return Vrai (true) si la date correspond à un jour ouvrable
     */
    public final boolean isWorkingDay(String dateStr) {
        try {
            // An unparsable string is not a working day.
            return isWorkingDay(new JADate(dateStr));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indique que la date est un jour férié dans le calendrier.
     * 
     * @param date
     *            Date donnée
     */
    public final void setHoliday(JADate date) {
        // Changes the list held by this calendar, which may be shared with whoever passed it in.
        getHolidays().addHoliday(date);
    }

    /**
     * Indique que la date est un jour férié dans le calendrier.
     * 
     * @param dateStr
     *            Date donnée
     */
    public final void setHoliday(String dateStr) {
        getHolidays().addHoliday(dateStr);
    }

    /**
     * Définit la liste des jours fériés du calendrier.
     * 
     * @param newHolidays
     *            Holidays
     */
    public final void setHolidays(JAHolidays newHolidays) {
        // Stored by reference and without a null check.
        holidays = newHolidays;
    }

    /**
     * Indique que la date est un jour ouvrable dans le calendrier. <br>
     * Annule un jour férié.
     * 
     * @param date
     *            Date donnée
     */
    public final void setWorkingDay(JADate date) {
        // Only removes the date from the holiday list; a weekend date stays non-working.
        getHolidays().removeHoliday(date);
    }

    /**
     * Indique que la date est un jour ouvrable dans le calendrier. <br>
     * Annule un jour férié.
     * 
     * @param dateStr
     *            Date donnée
     */
    public final void setWorkingDay(String dateStr) {
        getHolidays().removeHoliday(dateStr);
    }

    /**
     * Donne les caractéristiques esentielles du calendrier
     * 
     * @return calendrier
     */
    @Override
    public String toString() {
        return "CalendarGregorian";
    }
}
