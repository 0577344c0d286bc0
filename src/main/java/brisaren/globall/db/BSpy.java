package brisaren.globall.db;

import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.globall.util.JATime;
import brisaren.jade.common.JadeCodingUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Cette classe est le stockage du SPY: date, heure et utilisateur.
 */
public final class BSpy implements Serializable {
    public static final String FIELDNAME = "PSPY";
    public static final String FIELDNAME_CREATION = "CSPY";

    private static final long serialVersionUID = 1L;

    /**
     * Never null after construction: the setters replace a null date or time with an empty
     * instance.
     */
    private JADate date;
    private JATime time;
    private String user;

    /**
     * Constructeur avec la date et l'heure courantes et l'utilisateur de la session.
     */
    public BSpy(BSession session) {

        super();

        date = new JADate();
        time = new JATime();
        user = "";

        // Récupérer la date du système
        setDateAsJADate(JACalendar.today());

        setTimeAsJATime(new JATime(JACalendar.now()));

        // Without a session the user stays empty.
        if (session != null) {
            setUser(session.getUserId());
        }
    }

    /**
     * Constructeur en donnée ayant le format AAAAMMJJHHMMSS suivi de l'utilisateur.
     *
     * @param fullData données du spy
     */
    public BSpy(String fullData) {
        super();

        date = new JADate();
        time = new JATime();
        user = "";

        // Input shorter than the 14 date and time digits leaves the date, time and user empty.
        if (fullData == null || (fullData.length() < 14)) {
            return;
        }

        try {
            // Characters 0 to 7 hold the date, 8 to 13 the time, and the rest the user, cut to 10
            // characters. "20030901143005USER01" gives date 20030901, time 143005 and user USER01.
            BigDecimal dateAsNumber = new BigDecimal(Long.parseLong(fullData.substring(0, 8)));
            setDateAsJADate(new JADate(dateAsNumber));
        } catch (Exception e) {
            // A non-numeric date falls back to an empty JADate; the time and user are still read.
            try {
                setDateAsJADate(new JADate(""));
            } catch (Exception ex) {
                JadeCodingUtil.catchException(null, "new BSpy", e);
            }
        }
        setTimeAsJATime(new JATime(fullData.substring(8, 14)));
        setUser(fullData.substring(14));
    }

    /**
     * Formattage de la date avec le séparateur du calendrier. * @return String
     */
    public String getDate() {
        return getDateAsJADate().toStr(JACalendar.getSeparator());
    }

    private JADate getDateAsJADate() {
        return date;
    }

    /**
     * Retourne la donnée sous la forme AAAAMMJJHHMMSS suivie de l'utilisateur. * @return String
     */
    public String getFullData() {
        // The date shifted by six digits plus the time: date 20030901 and time 143005 give
        // 20030901143005. The user follows directly, which is the layout the String constructor
        // reads.
        StringBuffer buffer = new StringBuffer(Long.toString(getTimeStamp()));
        buffer.append(getUser());
        return buffer.toString();
    }

    /**
     * Formattage de l'heure avec le séparateur d'heure du calendrier. * @return String
     */
    public String getTime() {
        return getTimeAsJATime().toStr(JACalendar.getTimeSeparator());
    }

    private JATime getTimeAsJATime() {
        return time;
    }

    /**
     * Retourne l'information de chronologie du spy sous la forme AAAAMMJJHHMMSS. * @return long
     */
    public long getTimeStamp() {
        // Et multiplié la date par 1000000
        return (getDateAsJADate().toLong() * 1000000L) + getTimeAsJATime().toLong();
    }

    /**
     * Retourne l'utilisateur de cette entrée. * @return String
     */
    public String getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        // Equal timestamps give equal hash codes regardless of the user.
        return Long.toString(getTimeStamp()).hashCode();
    }

    private void setDateAsJADate(JADate newDate) {
        if (newDate == null) {
            date = new JADate();
        } else {
            date = newDate;
        }
    }

    private void setTimeAsJATime(JATime newTime) {
        if (newTime == null) {
            time = new JATime();
        } else {
            time = newTime;
        }
    }

    // L'utilisateur est limité à 10 caractères
    private void setUser(String newUser) {
        if (newUser == null) {
            user = "";
        } else if (newUser.length() > 10) {
            // Longer ids keep their first 10 characters, so a 12-character id loses its last two.
            user = newUser.substring(0, 10);
        } else {
            user = newUser;
        }
    }

    @Override
    public String toString() {
        return getFullData();
    }
}
