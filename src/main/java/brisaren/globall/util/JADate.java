package brisaren.globall.util;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Holds day, month and year as plain ints, with no calendar checks. All three at zero mean an
 * empty date. Equality and hash code both go through toInt, the yyyymmdd value.
 */
public final class JADate implements Serializable {

    private static final long serialVersionUID = 1L;
    // constante
    private static final String ZERO = "0";
    private static final String NOT_DATE_MESSAGE = "La chaine ne contient pas une date";

    /**
     * calcule le jour a partir d'une date formatee en Chaine
     *
     * @param date
     *            la date (dd.mm.yyyy) à parser
     * @return BigDecimal, le jour du mois
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public static BigDecimal getDay(String date) throws JAException {
        JADate dateInstance = new JADate(date);
        return new BigDecimal(dateInstance.getDay());
    }

    /**
     * calcule le mois a partir d'une date formatee en Chaine
     *
     * @param date
     *            la date (dd.mm.yyyy) à parser
     * @return month BigDecimal, le mois de l'année (1-12)
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public static BigDecimal getMonth(String date) throws JAException {
        JADate dateInstance = new JADate(date);
        return new BigDecimal(dateInstance.getMonth());
    }

    /**
     * calcule l'annee avec 4 chiffres a partir d'une date formatee en Chaine
     *
     * @param date
     *            la date (dd.mm.yyyy) à parser
     * @return year BigDecimal, l'annee avec 4 chiffres
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public static BigDecimal getYear(String date) throws JAException {
        JADate dateInstance = new JADate(date);
        return new BigDecimal(dateInstance.getYear());
    }

    /**
     * calcule l'annee avec 2 chiffres a partir d'une date formatee en Chaine
     *
     * @param date
     *            la date (dd.mm.yyyy) à parser
     * @return year BigDecimal, l'annee sans le siecle
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public static BigDecimal getYear2(String date) throws JAException {
        JADate dateInstance = new JADate(date);
        // Keeps only the last two digits of the year: 1987 gives 1987 - 1900 = 87, and 2005 gives
        // 5.
        int currCentury = (dateInstance.getYear() / 100) * 100;
        return new BigDecimal(dateInstance.getYear() - currCentury);
    }

    /**
     * cree une JADate a partir d'une date AMJ sous forme de chaine
     *
     * @param amjDate
     *            la date à parser
     * @return JADate la date, vide si amjDate est null
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public static JADate newDateFromAMJ(String amjDate) throws JAException {
        // A null argument gives the empty date. A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException, not JAException.
        if (amjDate == null) {
            return new JADate();
        } else {
            return new JADate(new BigDecimal(amjDate));
        }
    }

    private int day = 0;
    private int month = 0;
    private int year = 0;

    public JADate() {
        super();
        year = 0;
        month = 0;
        day = 0;
    }

    public JADate(BigDecimal date) throws JAException {
        super();
        fromAMJ(date);
    }

    /**
     * A null component makes intValue throw, and that field is set to 0. Fractions are truncated
     * by intValue.
     */
    public JADate(BigDecimal jb, BigDecimal mb, BigDecimal ab) {
        super();
        try {
            day = jb.intValue();
        } catch (Exception e) {
            day = 0;
        }
        try {
            month = mb.intValue();
        } catch (Exception e) {
            month = 0;
        }
        try {
            year = ab.intValue();
        } catch (Exception e) {
            year = 0;
        }
    }

    public JADate(int d, int m, int y) {
        super();
        day = d;
        month = m;
        year = y;
    }

    public JADate(long date) throws JAException {
        super();
        fromLong(date);
    }

    /**
     * format: ddmmyyyy, dd.mm.yyyy, mm.yyyy ou mmyyyy (le premier jour du mois sera renseigne) ou yyyy (le premier
     * jour de l'annee et le premier mois seront renseignes).
     */
    public JADate(String date) throws JAException {
        super();
        fromString(date);
    }

    /**
     * date au format dd.mm.yyyy.
     *
     * @param date
     *            la date à parser
     * @param separator
     *            le separator utilise (, ou .)
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public JADate(String date, char separator) throws JAException {
        super();
        fromString(date, separator);
    }

    public JADate(String date6, int yearThreshold) throws JAException {
        super();
        fromString6(date6, yearThreshold);
    }

    /**
     * Return true si la date fournie est la meme que l'intance en cours (this)
     *
     * @param obj
     *            Un objet JADate ou une String representant une date
     * @return boolean true si la date fournie est la meme que celle de this
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof JADate) {
            JADate date = (JADate) obj;
            // Two dates are equal when their yyyymmdd values match. A String argument is parsed
            // with the JADate(String) rules, and one that fails to parse is unequal.
            return toInt() == date.toInt();
        } else if (obj instanceof String) {
            try {
                JADate date = new JADate((String) obj);
                return equals(date);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Convertit une date au format AMJ en date JADate
     *
     * @param date
     *            la date à convertir
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public void fromAMJ(BigDecimal date) throws JAException {
        // A null argument returns before the fields are reset, so the previous values are kept.
        // fromString clears the fields instead.
        if (date == null) {
            return;
        }

        // The value is read as yyyymmdd, with any fraction truncated. For example, 1230506 gives
        // year 123, month 5 and day 6.
        int ti = date.intValue();
        year = 0;
        month = 0;
        day = 0;
        try {
            year = ti / 10000;
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
        try {
            month = (ti - (year * 10000)) / 100;
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
        try {
            day = ti - (year * 10000) - (month * 100);
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
    }

    /**
     * Convertit une date au format JJMMAAAA en date JADate
     *
     * @param date
     *            la date à convertir
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public void fromLong(long date) throws JAException {
        // The value is read as ddmmyyyy: 5061230 gives day 5, month 6 and year 1230. A negative
        // part throws JAException. Parts set before the failure keep their values.
        day = 0;
        month = 0;
        year = 0;
        try {
            day = (int) (date / 1000000L);
            if (day < 0) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
        try {
            month = (int) ((date - (day * 1000000L)) / 10000L);
            if (month < 0) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
        try {
            year = (int) (date - (day * 1000000L) - (month * 10000L));
            if (year < 0) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
    }

    /**
     * Convertit une date String (dd.mm.yyyy, ddmmyyyy, mm.yyyy, mmyyyy ou yyyy) en date JADate
     *
     * @param date
     *            la date à convertir
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public void fromString(String date) throws JAException {
        day = 0;
        month = 0;
        year = 0;

        // A blank string, or a length other than 10, 8, 7, 6 or 4, leaves the empty date without
        // throwing.
        if (JadeStringUtil.isBlank(date)) {
            return;
        }

        // elle a le format **.**.**** ?
        if (date.length() == 10) {
            // Only positions 0-1, 3-4 and 6-9 are parsed. The characters at positions 2 and 5 can
            // be anything.
            try {
                day = Integer.parseInt(date.substring(0, 2));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
            try {
                month = Integer.parseInt(date.substring(3, 5));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
            try {
                year = Integer.parseInt(date.substring(6));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        }
        // elle a le format jjmmaaaa
        else if (date.length() == 8) {
            // A non-numeric 8-character string makes parseLong throw NumberFormatException, which
            // is not wrapped in JAException.
            long tl = Long.parseLong(date);
            fromLong(tl);
        }
        // elle a le format mm.yyyy
        else if (date.length() == 7) {
            // The character at position 2 is skipped without a check.
            day = 1;
            try {
                month = Integer.parseInt(date.substring(0, 2));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }

            try {
                year = Integer.parseInt(date.substring(3));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        }
        // elle a le format mmyyyy
        else if (date.length() == 6) {
            day = 1;
            try {
                month = Integer.parseInt(date.substring(0, 2));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }

            try {
                year = Integer.parseInt(date.substring(2));
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        }
        // elle a le format yyyy
        else if (date.length() == 4) {
            day = 1;
            month = 1;
            try {
                year = Integer.parseInt(date);
            } catch (Exception e) {
                throw new JAException(JADate.NOT_DATE_MESSAGE);
            }
        }
    }

    /**
     * date au format dd.mm.yyyy. Si la longueur de mois et/ou du jour est inferieure a 10, et si year est inferieure a
     * 1000, les zeros ne seront pas necessaires.
     *
     * @param date
     *            la date à convertir
     * @param separator
     *            le separator utilise (, ou .)
     * @throws JAException
     *             si une erreur se produit lors du parsing de la date
     */
    public void fromString(String date, char separator) throws JAException {
        day = 0;
        month = 0;
        year = 0;

        if (JadeStringUtil.isBlank(date)) {
            return;
        }

        // The text before the first separator is the day, the text before the next separator is
        // the month, and the rest is the year. Without a separator, indexOf returns -1 and the
        // substring call throws, which is reported as JAException.
        try {
            int idx = date.indexOf(separator);
            day = JadeStringUtil.toInt(date.substring(0, idx));
            date = date.substring(idx + 1);

            idx = date.indexOf(separator);
            month = JadeStringUtil.toInt(date.substring(0, idx));
            date = date.substring(idx + 1);

            year = JadeStringUtil.toInt(date);

        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }

    }

    /**
     * Convertit une date String ddmmyy en date JADate. Une annee superieure au seuil donne (si positif) est placee
     * dans le siecle precedent.
     */
    public void fromString6(String date6, int yearThreshold) throws JAException {
        day = 0;
        month = 0;
        year = 0;

        if (JadeStringUtil.isBlank(date6)) {
            return;
        }

        if (date6.length() != 6) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }

        try {
            day = Integer.parseInt(date6.substring(0, 2));
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
        try {
            month = Integer.parseInt(date6.substring(2, 4));
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
        try {
            year = Integer.parseInt(date6.substring(4));
            // The century comes from the current date, so the same input can yield a different
            // year depending on when it runs.
            int currCentury = JACalendar.today().getYear() / 100;

            // With a threshold of 50 and a current year between 2000 and 2099, "99" gives 1999 and
            // "30" gives 2030. A threshold of zero or less always uses the current century.
            if ((yearThreshold > 0) && (year > yearThreshold)) {
                year += (currCentury - 1) * 100;
            } else {
                year += currCentury * 100;
            }
        } catch (Exception e) {
            throw new JAException(JADate.NOT_DATE_MESSAGE);
        }
    }

    /**
     * Retourne le jour du mois
     *
     * @return entier 1 à 31
     */
    public int getDay() {
        return day;
    }

    /**
     * Retourne le mois
     *
     * @return entier 1 à 12
     */
    public int getMonth() {
        return month;
    }

    /**
     * Retourne l'année
     */
    public int getYear() {
        return year;
    }

    /**
     * Retourne methode de hashage
     */
    @Override
    public int hashCode() {
        // Matches equals, which also compares toInt.
        return toInt();
    }

    /**
     * Modifie le jour
     *
     * @param newValue
     *            1 à 31
     */
    public void setDay(int newValue) {
        day = newValue;
    }

    /**
     * Modifie le mois
     *
     * @param newValue
     *            1 à 12
     */
    public void setMonth(int newValue) {
        month = newValue;
    }

    /**
     * Modifie l'année
     *
     * @param newValue
     *            une année à 4 chiffres
     */
    public void setYear(int newValue) {
        year = newValue;
    }

    /**
     * Retourne une date de la forme AAAAMMJJ
     * 
     * @return La date au format BigDecimal
     */
    public BigDecimal toAMJ() {
        // A month or day above 99 would overlap the neighbouring digits.
        return new BigDecimal((this.getYear() * 10000) + (this.getMonth() * 100) + this.getDay());
    }

    /**
     * Retourne une date sous la forme d'un int AAAAMMJJ
     *
     * @return The integer value of this date
     */
    public int toInt() {
        return (this.getYear() * 10000) + (this.getMonth() * 100) + this.getDay();
    }

    /**
     * Retourne une date sous la forme d'un long
     *
     * @return La date au format Long
     */
    public long toLong() {
        // This is yyyymmdd, the reverse of the ddmmyyyy order read by fromLong, so passing the
        // result to fromLong does not give the same date.
        return this.toInt();
    }

    /**
     * Affiche la date sous la forme dd.mm.yyyy
     *
     * @param separator
     *            le separator utilise (.)
     * @return Une date sous la forme d'une String
     */
    public String toStr(String separator) {
        // Without a separator the result is ddmmyyyy, which fromString reads back as the
        // 8-character form.
        if (separator == null) {
            separator = "";
        }
        StringBuffer strBuffer = new StringBuffer();
        if (getDay() < 10) {
            strBuffer.append(JADate.ZERO);
        }
        strBuffer.append(getDay());
        strBuffer.append(separator);
        if (getMonth() < 10) {
            strBuffer.append(JADate.ZERO);
        }
        strBuffer.append(getMonth());
        strBuffer.append(separator);
        // The year is padded to four digits, so 5 prints as "0005". Wider values print in full.
        if (getYear() < 1000) {
            strBuffer.append(JADate.ZERO);
        }
        if (getYear() < 100) {
            strBuffer.append(JADate.ZERO);
        }
        if (getYear() < 10) {
            strBuffer.append(JADate.ZERO);
        }
        strBuffer.append(getYear());
        return strBuffer.toString();
    }

    /**
     * Affiche la date sous la forme AAAAMMJJ
     *
     * @return La date au format String
     */
    public String toStrAMJ() {
        StringBuffer strBuffer = new StringBuffer();

        if (getYear() < 1000) {
            strBuffer.append(JADate.ZERO);
        }
        if (getYear() < 100) {
            strBuffer.append(JADate.ZERO);
        }
        if (getYear() < 10) {
            strBuffer.append(JADate.ZERO);
        }
        strBuffer.append(getYear());
        if (getMonth() < 10) {
            strBuffer.append(JADate.ZERO);
        }
        strBuffer.append(getMonth());
        if (getDay() < 10) {
            strBuffer.append(JADate.ZERO);
        }
        strBuffer.append(getDay());
        return strBuffer.toString();
    }

    /**
     * Retourne une date sous la forme d'une chaîne de caractères
     *
     * @return La date au format String
     */
    @Override
    public String toString() {
        // No separator is used, so the output is ddmmyyyy.
        return this.toStr(null);
    }

    /**
     * Retourne la date au format XML (annee-mois-jour)
     */
    public String toXMLDate() {
        // The year is not padded here, unlike in toStr.
        return "" + getYear() + "-" + JadeStringUtil.rightJustifyInteger("" + getMonth(), 2) + "-"
                + JadeStringUtil.rightJustifyInteger("" + getDay(), 2);
    }

    /**
     * Retourne la date au format XML avec l'heure a minuit
     */
    public String toXMLDateTime() {
        return toXMLDate() + "T00:00:00";
    }

}
