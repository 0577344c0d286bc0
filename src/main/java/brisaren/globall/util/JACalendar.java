/*
 * Abstract calendar that turns dates into day serials and back through subclass hooks, and builds
 * day arithmetic, comparison and validation on top of them. addDays goes through createSerial and
 * createDate, while addMonths and addYears work on a single month count and clamp the day with
 * daysInMonth. isValid combines the field limits, the month length and the initial and final
 * dates. The static part formats JADate values by slicing their yyyyMMdd text and reads the
 * current day and time from the default Calendar. Instances hold no state, so one subclass
 * instance can be shared.
 */
package brisaren.globall.util;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Base des calendriers. <br>
 * Les sous-classes définissent le nombre ordinal des jours (serial) et les limites du calendrier; les calculs sur
 * les dates (ajout de jours, mois, années), la comparaison et la validation en découlent. <br>
 * Les méthodes statiques donnent la date et l'heure du jour et formatent les dates.
 */
public abstract class JACalendar implements Serializable {
    // Codes des formats de date
    private static final int FORMAT_DDsMMsYYYY = 0;
    /**
     * Codes 2 and 4 to 9 have no case in format and fall back to dd.MM.yyyy, like any other
     * unknown code.
     */
    private static final int FORMAT_MMsYYYY = 1;
    private static final int FORMAT_YYYY = 3;
    private static final int FORMAT_YYYYMMDD = 10;
    private static final int FORMAT_YYYYMM = 11;

    private static final long serialVersionUID = 1L;

    /**
     * Formate la date au format dd.MM.yyyy.
     * 
     * @param date
     *            Date donnée
     * @return Date formatée, vide si la date est nulle
     */
    public static String format(JADate date) {
        return format(date, FORMAT_DDsMMsYYYY);
    }

    /**
     * Formate la date selon le code donné: 0 dd.MM.yyyy, 1 MM.yyyy, 3 yyyy, 10 yyyyMMdd, 11 yyyyMM. Un code inconnu
     * donne le format 0. La date vide donne des zéros (p.ex. 00000000 pour le code 10).
     * 
     * @param date
     *            Date donnée
     * @param format
     *            Code du format
     * @return Date formatée, vide si la date est nulle
     */
    public static String format(JADate date, int format) {
        if (date == null) {
            return "";
        }
        // The switch slices this text by position, year at 0 to 4 and month at 4 to 6, so it
        // relies on toStrAMJ giving eight digits in yyyyMMdd order.
        String amj = date.toStrAMJ();
        switch (format) {
            case FORMAT_MMsYYYY:
                return amj.substring(4, 6) + getSeparator() + amj.substring(0, 4);
            case FORMAT_YYYY:
                return amj.substring(0, 4);
            case FORMAT_YYYYMMDD:
                return amj;
            case FORMAT_YYYYMM:
                return amj.substring(0, 6);
            default:
                // Code 0 and every unknown code end here; the separator comes from getSeparator,
                // so changing that method changes every dd.MM.yyyy output.
                return date.toStr(getSeparator());
        }
    }

    /**
     * Formate une date donnée sous forme de chaîne (formats lus par JADate: dd.MM.yyyy, ddMMyyyy, MM.yyyy, MMyyyy,
     * yyyy).
     * 
     * @param date
     *            Date donnée
     * @param format
     *            Code du format (voir format(JADate, int))
     * @return Date formatée, vide si la chaîne n'est pas une date
     */
    public static String format(String date, int format) {
        try {
            return format(new JADate(date), format);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formate une heure donnée en millisecondes (ramenée à une journée) au format HH:mm:ss.
     * 
     * @param time
     *            Nombre de millisecondes
     * @return Heure formatée
     */
    public static String formatTime(long time) {
        return JATime.format_HHsMMsSS(time);
    }

    /**
     * Donne le séparateur des dates.
     * 
     * @return séparateur
     */
    public static String getSeparator() {
        return ".";
    }

    /**
     * Donne le séparateur des heures.
     * 
     * @return séparateur
     */
    public static String getTimeSeparator() {
        return ":";
    }

    /**
     * Donne l'heure actuelle en nombre de millisecondes depuis minuit (heure locale).
     * 
     * @return millisecondes depuis minuit
     */
    public static long now() {
        Calendar cal = Calendar.getInstance();
        // Each field is widened to long before the sum; e.g. 01:02:03.004 gives 3600000 + 120000 +
        // 3000 + 4 = 3723004.
        return cal.get(Calendar.HOUR_OF_DAY) * 3600000L + cal.get(Calendar.MINUTE) * 60000L
                + cal.get(Calendar.SECOND) * 1000L + cal.get(Calendar.MILLISECOND);
    }

    /**
     * Donne la date du jour.
     * 
     * @return date du jour
     */
    public static JADate today() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1 to get months 1 to 12.
        return new JADate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
    }

    /**
     * Donne la date du jour au format dd.MM.yyyy.
     * 
     * @return date du jour
     */
    public static String todayJJsMMsAAAA() {
        return format(today(), FORMAT_DDsMMsYYYY);
    }

    /**
     * Ajoute un nombre de jours (négatif pour retrancher) à la date.
     * 
     * @param date
     *            Date donnée
     * @param days
     *            Nombre de jours
     * @return Nouvelle date
     */
    public JADate addDays(JADate date, int days) {
        // The date becomes a day serial, the days are added, and the subclass turns the sum back
        // into a date, so month and year rollovers follow the subclass's rules entirely.
        return createDate(createSerial(date) + days);
    }

    /**
     * Ajoute un nombre de mois (négatif pour retrancher) à la date. Le jour est ramené au dernier jour du mois s'il le
     * dépasse (31.03 - 1 mois = 28.02 ou 29.02); un jour 0 reste 0.
     * 
     * @param date
     *            Date donnée
     * @param months
     *            Nombre de mois
     * @return Nouvelle date
     */
    public JADate addMonths(JADate date, int months) {
        // Year and month are folded into one month count so that the addition can cross year
        // boundaries; e.g. year 10, month 1, minus 1 month gives total = 120 + 0 - 1 = 119.
        int total = date.getYear() * 12 + (date.getMonth() - 1) + months;
        // floorDiv and floorMod, rather than / and %, keep negative totals correct: 119 gives year
        // 9 and month 11 + 1 = 12, and -1 gives year -1 and month 12.
        int year = Math.floorDiv(total, 12);
        int month = Math.floorMod(total, 12) + 1;
        // The day is clamped to the target month's length; a day of 0 stays 0 because min keeps
        // the smaller value.
        return new JADate(Math.min(date.getDay(), daysInMonth(month, year)), month, year);
    }

    /**
     * Ajoute un nombre d'années (négatif pour retrancher) à la date. Le 29.02 devient le 28.02 d'une année non
     * bissextile.
     * 
     * @param date
     *            Date donnée
     * @param years
     *            Nombre d'années
     * @return Nouvelle date
     */
    public JADate addYears(JADate date, int years) {
        return addMonths(date, years * 12);
    }

    /**
     * Compare deux dates (une date nulle vaut la date vide).
     * 
     * @return 0 si les dates sont égales, 1 si la première est plus petite, 2 si elle est plus grande
     */
    public int compare(JADate date1, JADate date2) {
        // A null date counts as 0, which is below any positive toInt value.
        int value1 = date1 == null ? 0 : date1.toInt();
        int value2 = date2 == null ? 0 : date2.toInt();
        // The codes are 1 for less and 2 for greater, not the negative and positive values of
        // Comparator, so the result must not be fed to code that expects that convention.
        if (value1 < value2) {
            return 1;
        } else if (value1 > value2) {
            return 2;
        }
        return 0;
    }

    /**
     * Compare deux dates données sous forme de chaîne.
     * 
     * @return 0 si les dates sont égales, 1 si la première est plus petite, 2 si elle est plus grande
     * @exception JAException
     *                si une des dates n'est pas valide (une date vide est acceptée)
     */
    public int compare(String date1, String date2) throws Exception {
        // Both strings are validated before the comparison, so the first invalid one throws and no
        // result is returned.
        return compare(toValidDate(date1), toValidDate(date2));
    }

    private JADate toValidDate(String date) throws JAException {
        JADate result = new JADate(date);
        // Validity is tested only for non-empty dates, so 0.0.0 passes here even though isValid
        // rejects it.
        if (!isEmpty(result) && !isValid(result)) {
            throw new JAException("La date n'est pas valide", date);
        }
        return result;
    }

    /**
     * Teste si la date est vide (nulle ou 0.0.0).
     */
    public boolean isEmpty(JADate date) {
        return (date == null) || ((date.getDay() == 0) && (date.getMonth() == 0) && (date.getYear() == 0));
    }

    /**
     * Teste si la date existe dans le calendrier et se situe entre sa date initiale et sa date finale. La date vide
     * n'est pas valide.
     */
    public boolean isValid(JADate date) {
        // The month is checked before daysInMonth is called, so the subclass only receives months
        // within its limits; the || chain stops at the first failed test.
        if ((date == null) || !isValidField(1, date.getYear()) || !isValidField(2, date.getMonth())
                || !isValidField(3, date.getDay()) || (date.getDay() > daysInMonth(date.getMonth(), date.getYear()))) {
            return false;
        }
        // The bounds are built as year * 10000 + month * 100 + day and compared with toInt; e.g.
        // an initial date of year 1, month 1, day 1 gives 10101.
        int value = date.toInt();
        return (value >= getInitialYear() * 10000 + getInitialMonth() * 100 + getInitialDay())
                && (value <= getFinalYear() * 10000 + getFinalMonth() * 100 + getFinalDay());
    }

    /**
     * Teste si la chaîne est une date valide (formats lus par JADate).
     */
    public boolean isValid(String date) {
        try {
            // Parse failures of every kind count as invalid instead of propagating to the caller.
            return isValid(new JADate(date));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Teste si la valeur d'un champ est dans les limites du calendrier.
     * 
     * @param field
     *            1 : année, 2 : mois, 3 : jour
     * @param value
     *            Valeur du champ
     * @return false aussi pour un champ inconnu
     */
    public boolean isValidField(int field, int value) {
        // The field codes are the same 1, 2 and 3 that isValid uses, and both bounds are
        // inclusive.
        switch (field) {
            case 1:
                return (value >= getMinYear()) && (value <= getMaxYear());
            case 2:
                return (value >= getMinMonth()) && (value <= getMaxMonth());
            case 3:
                return (value >= getMinDay()) && (value <= getMaxDay());
            default:
                return false;
        }
    }

    /**
     * Must be the inverse of createSerial: for a valid date d, createDate(createSerial(d)) gives d
     * back, which addDays relies on.
     */
    public abstract JADate createDate(long serial);

    public abstract long createSerial(JADate date);

    public abstract int dayInYear(JADate date);

    /**
     * Called by isValid and addMonths with a month already within the month limits and any
     * resulting year.
     */
    public abstract int daysInMonth(int month, int year);

    public abstract int daysInYear(int year);

    public abstract int getFinalDay();

    public abstract int getFinalMonth();

    public abstract int getFinalYear();

    public abstract int getInitialDay();

    public abstract int getInitialMonth();

    public abstract int getInitialYear();

    public abstract int getMaxDay();

    public abstract int getMaxMonth();

    public abstract int getMaxYear();

    public abstract int getMinDay();

    public abstract int getMinMonth();

    public abstract int getMinYear();

    public abstract boolean isLeapYear(int year);
}
