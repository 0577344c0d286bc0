/*
 * Holds a time of day as range-checked hour, minute and second fields, built from components, a
 * millisecond count or a compact string. Every constructor goes through the checking setters and
 * catches their exceptions, so an out-of-range or unparsable component becomes 0 instead of
 * failing construction. Ordering uses the HHMMSS number from toLong, while equality and hashing
 * both use the unseparated toString text, which keeps them consistent.
 */
package brisaren.globall.util;

import java.io.Serializable;

/**
 * Classe représentant le temps. <br>
 */
public final class JATime implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;
    private final static String STRING_0 = "0";

    /**
     * Formate l'heure passée en «HH:MM:SS» (méthode interne à Jade)
     */
    protected static String format_HHsMMsSS(JATime time) {
        if (time == null) {
            return "";
        }

        // Pads each component to two digits and joins them with the calendar's time separator,
        // e.g. 7:05:30 gives 07, 05 and 30 around that separator.
        StringBuffer buffer = new StringBuffer();
        if (time.getHour() < 10) {
            buffer.append(STRING_0);
        }
        buffer.append(time.getHour());
        buffer.append(JACalendar.getTimeSeparator());
        if (time.getMinute() < 10) {
            buffer.append(STRING_0);
        }
        buffer.append(time.getMinute());
        buffer.append(JACalendar.getTimeSeparator());
        if (time.getSecond() < 10) {
            buffer.append(STRING_0);
        }
        buffer.append(time.getSecond());
        return buffer.toString();
    }

    /**
     * Formate l'heure passée en nombre de millisecondes en «HH:MM:SS» (méthode interne à Jade)
     */
    protected static String format_HHsMMsSS(long milliSeconds) {
        try {
            return format_HHsMMsSS(new JATime(milliSeconds));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formate l'heure passée en chaîne en «HH:MM:SS» (méthode interne à Jade)
     */
    protected static String format_HHsMMsSS(String timeStr) {
        try {
            return format_HHsMMsSS(new JATime(timeStr));
        } catch (Exception e) {
            return "";
        }
    }

    private int hour;
    private int minute;

    private int second;

    public JATime() {
        super();
        hour = 0;
        minute = 0;
        second = 0;
    }

    /**
     * Constructeur d'une heure par spécification de ses composantes. <br>
     */
    public JATime(int anHour, int aMinute, int aSecond) {
        super();
        // Each component is caught on its own, so only the bad one falls back to 0, e.g. (25, 10,
        // 5) gives 00:10:05.
        try {
            setHour(anHour);
        } catch (Exception e) {
            hour = 0;
        }
        try {
            setMinute(aMinute);
        } catch (Exception e) {
            minute = 0;
        }
        try {
            setSecond(aSecond);
        } catch (Exception e) {
            second = 0;
        }
    }

    /**
     * Constructeur d'une heure à partir d'un nombre de millisecondes (ramené à une journée).
     */
    public JATime(long milliSeconds) {
        super();
        // Wraps to one day: 90000000 ms becomes 3600000, i.e. 01:00:00. A negative input keeps a
        // negative remainder, and any component that comes out negative is rejected by its setter
        // and left at 0.
        milliSeconds = (milliSeconds % 86400000L);
        try {
            setHour((int) (milliSeconds / 3600000L));
        } catch (Exception e) {
            hour = 0;
        }
        try {
            // Removes the whole hours, then divides by one minute, e.g. 3723000 ms leaves 123000
            // and gives minute 2.
            setMinute((int) ((milliSeconds - (milliSeconds / 3600000L) * 3600000L) / 60000L));
        } catch (Exception e) {
            minute = 0;
        }
        try {
            // Reads back the minute already stored, so it must run after setMinute; for 3723000
            // ms, 123000 - 120000 = 3000 gives second 3.
            setSecond((int) ((milliSeconds - (milliSeconds / 3600000L) * 3600000L - getMinute() * 60000L) / 1000L));
        } catch (Exception e) {
            second = 0;
        }
    }

    /**
     * Constructeur d'une heure à partir d'une chaîne (hmmss, hhmmss ou hh:mm:ss).
     */
    public JATime(String timeStr) {
        super();

        // A null string leaves 00:00:00, as does any length other than 5, 6 or 8.
        if (timeStr == null) {
            return;
        }

        // Heure au format hmmss ou hhmmss
        if (timeStr.length() == 5) {
            // Five characters read as one hour digit and then two digits each for minutes and
            // seconds, e.g. 93015 gives 09:30:15.
            try {
                setHour(Integer.parseInt(timeStr.substring(0, 1)));
            } catch (Exception e) {
                hour = 0;
            }
            try {
                setMinute(Integer.parseInt(timeStr.substring(1, 3)));
            } catch (Exception e) {
                minute = 0;
            }
            try {
                setSecond(Integer.parseInt(timeStr.substring(3)));
            } catch (Exception e) {
                second = 0;
            }
        }
        // Six characters split two by two, e.g. 143005 gives 14:30:05.
        if (timeStr.length() == 6) {
            try {
                setHour(Integer.parseInt(timeStr.substring(0, 2)));
            } catch (Exception e) {
                hour = 0;
            }
            try {
                setMinute(Integer.parseInt(timeStr.substring(2, 4)));
            } catch (Exception e) {
                minute = 0;
            }
            try {
                setSecond(Integer.parseInt(timeStr.substring(4)));
            } catch (Exception e) {
                second = 0;
            }
        }

        // Heure au format hh:mm:ss
        if (timeStr.length() == 8) {
            // Positions 2 and 5 are skipped, so any separator character is accepted there.
            try {
                setHour(Integer.parseInt(timeStr.substring(0, 2)));
            } catch (Exception e) {
                hour = 0;
            }
            try {
                setMinute(Integer.parseInt(timeStr.substring(3, 5)));
            } catch (Exception e) {
                minute = 0;
            }
            try {
                setSecond(Integer.parseInt(timeStr.substring(6)));
            } catch (Exception e) {
                second = 0;
            }
        }
    }

    @Override
    public int compareTo(Object obj) {
        // An argument that is not a JATime makes this cast throw ClassCastException, and a null
        // one makes toLong throw NullPointerException.
        JATime anotherTime = (JATime) obj;
        // The HHMMSS number follows chronological order because minutes and seconds never reach
        // 100.
        if (toLong() < anotherTime.toLong()) {
            return -1;
        } else if (toLong() > anotherTime.toLong()) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the padded six-digit text, so any object whose toString gives the same digits
        // counts as equal, such as the String 130509 for 13:05:09. hashCode hashes the same text,
        // so equal times hash alike.
        return obj != null && toString().equals(obj.toString());
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Stores only 0-23; otherwise leaves the hour unchanged and throws JAException, which the
     * constructors catch.
     */
    public void setHour(int newHour) throws Exception {
        if (newHour >= 0 && newHour <= 23) {
            hour = newHour;
        } else {
            throw new JAException("La composante heure doit être comprise entre 0 et 23");
        }
    }

    // *** Gestion de la minute ***//
    public void setMinute(int newMinute) throws Exception {
        if (newMinute >= 0 && newMinute <= 59) {
            minute = newMinute;
        } else {
            throw new JAException("La composante minute doit être comprise entre 0 et 59");
        }
    }

    // *** Gestion de la seconde ***//
    public void setSecond(int newSecond) throws Exception {
        if (newSecond >= 0 && newSecond <= 59) {
            second = newSecond;
        } else {
            throw new JAException("La composante seconde doit être comprise entre 0 et 59");
        }
    }

    /**
     * Transforme l'heure en nombre. <br>
     */
    public long toLong() {
        // Packs the time as decimal HHMMSS, e.g. 13:05:09 gives 130509; the largest value is
        // 235959.
        return getHour() * 10000 + getMinute() * 100 + getSecond();
    }

    /**
     * Transforme l'heure en chaîne.<br>
     * 
     * @param separator
     *            Le séparateur à appliquer (les zéros pour garder le nombre de 2 chiffres est toujours ajouté)
     * @return String L'heure sous forme de chaîne
     */
    public String toStr(String separator) {
        StringBuffer strBuffer = new StringBuffer();

        // Each component is padded whatever the separator, and a null separator gives six bare
        // digits, e.g. 09:05:00 becomes 090500.
        if (getHour() < 10) {
            strBuffer.append(STRING_0);
        }
        strBuffer.append(getHour());
        if (separator != null) {
            strBuffer.append(separator);
        }

        if (getMinute() < 10) {
            strBuffer.append(STRING_0);
        }
        strBuffer.append(getMinute());
        if (separator != null) {
            strBuffer.append(separator);
        }

        if (getSecond() < 10) {
            strBuffer.append(STRING_0);
        }
        strBuffer.append(getSecond());

        return strBuffer.toString();
    }

    /**
     * Transforme l'heure en chaîne.<br>
     * 
     * @return String L'heure sous forme de chaîne
     */
    @Override
    public String toString() {
        return toStr(null);
    }
}
