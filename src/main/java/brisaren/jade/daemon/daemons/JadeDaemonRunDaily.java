/*
 * Runs the configured process at one fixed time of day, limited by an optional start and end date,
 * per-weekday flags and a frequency in days. initialize turns the 'time' property (HH:MM:SS) into
 * seconds after midnight and the date properties into epoch milliseconds at the start of the
 * parsed day, logging each setting. run then loops until its thread is interrupted: it sleeps
 * until the next occurrence of that time, checks the date range, today's weekday and the frequency
 * rule, and if all pass calls runProcess and sleeps one more hour. One Calendar field is reused by
 * the helpers, by initialize and by run.
 */
package brisaren.jade.daemon.daemons;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.daemon.JadeAbstractDaemon;
import brisaren.jade.log.JadeLogger;

public class JadeDaemonRunDaily extends JadeAbstractDaemon {

    private final static String DATE_FROM = "date.from";

    private final static String DATE_TO = "date.to";
    private final static String FREQUENCY = "frequency";
    private final static String FRIDAY = "friday";
    private final static String MONDAY = "monday";
    private final static String SATURDAY = "saturday";
    private final static String SUNDAY = "sunday";
    private final static String THURSDAY = "thursday";
    private final static String TIME = "time";
    private final static String TUESDAY = "tuesday";
    private final static String WEDNESDAY = "wednesday";
    private final static long SECONDS_IN_ONE_DAY = 60 * 60 * 24;
    /**
     * Shared by getDateStr, getTimeOfDay and initialize, each of which sets its time before
     * reading fields, and replaced by run to read the current weekday; a call to one changes what
     * the others would read, so they must not overlap on different threads.
     */
    private java.util.Calendar calendar = java.util.Calendar.getInstance();
    /**
     * Start of the first allowed day in epoch milliseconds; 0 means no lower bound, since the
     * current time is never below it, and then the frequency counts days from the epoch.
     */
    private long dateFrom = 0;
    /**
     * Start of the last allowed day in epoch milliseconds; 0 means no upper bound, which run
     * checks explicitly.
     */
    private long dateTo = 0;
    /**
     * Days between runs; with 0 the process runs on every allowed day only when no start date is
     * set, otherwise only on the start date itself.
     */
    private long frequency = 0;
    private boolean friday = true;
    private boolean monday = true;
    private boolean saturday = true;
    private boolean sunday = true;
    private boolean thursday = true;
    /**
     * Configured run time as seconds after local midnight, from 0 to 86399 for a valid HH:MM:SS
     * value.
     */
    private long time = 0;
    private boolean tuesday = true;
    private boolean wednesday = true;

    public JadeDaemonRunDaily(String name) {
        super(name);
    }

    public final long getDateFrom() {
        return dateFrom;
    }

    /**
     * Formats as yyyy.MM.dd with zero padding, e.g. year 7, month 3, day 9 gives 0007.03.09; run
     * compares two of these strings to test whether two instants fall on the same local day.
     */
    private String getDateStr(long date) {
        calendar.setTime(new java.util.Date(date));
        long year = calendar.get(java.util.Calendar.YEAR);
        // Calendar.MONTH is zero-based
        long month = calendar.get(java.util.Calendar.MONTH) + 1;
        long day = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        String dateStr = "";
        if (year < 1000) {
            dateStr += '0';
        }
        if (year < 100) {
            dateStr += '0';
        }
        if (year < 10) {
            dateStr += '0';
        }
        dateStr += year;

        dateStr += '.';

        if (month < 10) {
            dateStr += '0';
        }
        dateStr += month;

        dateStr += '.';

        if (day < 10) {
            dateStr += '0';
        }
        dateStr += day;

        return dateStr;
    }

    public final long getDateTo() {
        return dateTo;
    }

    public final long getFrequency() {
        return frequency;
    }

    public final boolean getFriday() {
        return friday;
    }

    public final boolean getMonday() {
        return monday;
    }

    public final boolean getSaturday() {
        return saturday;
    }

    public final boolean getSunday() {
        return sunday;
    }

    public final boolean getThursday() {
        return thursday;
    }

    public final long getTime() {
        return time;
    }

    /**
     * Seconds since local midnight with milliseconds dropped, e.g. 14:05:09 gives 14*3600 + 5*60 +
     * 9 = 50709.
     */
    private long getTimeOfDay(long time) {
        calendar.setTime(new java.util.Date(time));
        return (calendar.get(java.util.Calendar.HOUR_OF_DAY) * 3600)
                + (calendar.get(java.util.Calendar.MINUTE) * 60)
                + calendar.get(java.util.Calendar.SECOND);
    }

    /**
     * Inverse of getTimeOfDay for logging: 23415 gives hour 6, minute (23415 - 21600) / 60 = 30
     * and second 15, so 06:30:15.
     */
    private String getTimeOfDayStr(long timeOfDay) {
        long hour = timeOfDay / 3600;
        long minute = (timeOfDay - (hour * 3600)) / 60;
        long second = timeOfDay - (hour * 3600) - (minute * 60);
        String timeStr = "";
        if (hour < 10) {
            timeStr += '0';
        }
        timeStr += hour;
        timeStr += ':';
        if (minute < 10) {
            timeStr += '0';
        }
        timeStr += minute;
        timeStr += ':';
        if (second < 10) {
            timeStr += '0';
        }
        timeStr += second;
        return timeStr;
    }

    public final boolean getTuesday() {
        return tuesday;
    }

    public final boolean getWednesday() {
        return wednesday;
    }

    /**
     * @param properties
     *            java.util.Properties
     * @exception brisaren.jade.common.JadeInitializationException
     *                The exception description.
     */
    @Override
    public void initialize(java.util.Properties properties) throws brisaren.jade.common.JadeInitializationException {
        // On null every field keeps its default and nothing is logged.
        if (properties == null) {
            return;
        }

        // heure de lancement
        String timeStr = properties.getProperty(TIME);
        // Exactly 8 characters are required, as in HH:MM:SS; the characters at indexes 2 and 5 are
        // skipped by the substrings below, so any separator is accepted.
        if ((JadeStringUtil.isBlank(timeStr)) || (timeStr.length() != 8)) {
            throw new brisaren.jade.common.JadeInitializationException("wrong format for property 'time': " + timeStr);
        }

        long localTime = 0;
        // For 06:30:15 the three parts sum to 6*3600 + 30*60 + 15 = 23415 seconds after midnight.
        localTime = JadeStringUtil.parseLong(timeStr.substring(0, 2), 0) * 3600;
        localTime += JadeStringUtil.parseLong(timeStr.substring(3, 5), 0) * 60;
        localTime += JadeStringUtil.parseLong(timeStr.substring(6), 0);

        setTime(localTime);
        JadeLogger.info(this, "      - time=" + getTimeOfDayStr(getTime()));

        // date de début
        String dateFromStr = properties.getProperty(DATE_FROM);
        if (!JadeStringUtil.isBlank(dateFromStr)) {
            try {
                // Parsed with the default locale's medium date style, so the accepted text depends
                // on that locale; a parse failure lands in the catch and becomes an initialization
                // error naming the property.
                java.text.DateFormat df = java.text.DateFormat.getDateInstance();
                java.util.Date date = df.parse(dateFromStr);
                calendar.setTime(date);
                // Zeroes the hour, minute and second fields so the stored value marks the
                // beginning of the parsed day.
                calendar.set(java.util.Calendar.HOUR, 0);
                calendar.set(java.util.Calendar.MINUTE, 0);
                calendar.set(java.util.Calendar.SECOND, 0);

                setDateFrom(calendar.getTime().getTime());
                JadeLogger.info(this, "      - " + DATE_FROM + "=" + getDateStr(getDateFrom()));
            } catch (Exception e) {
                throw new brisaren.jade.common.JadeInitializationException("wrong format for property '" + DATE_FROM
                        + "' (" + e.toString() + ")");
            }
        }

        // date de fin
        String dateToStr = properties.getProperty(DATE_TO);
        if (!JadeStringUtil.isBlank(dateToStr)) {
            try {
                java.text.DateFormat df = java.text.DateFormat.getDateInstance();
                java.util.Date date = df.parse(dateToStr);
                calendar.setTime(date);
                calendar.set(java.util.Calendar.HOUR, 0);
                calendar.set(java.util.Calendar.MINUTE, 0);
                calendar.set(java.util.Calendar.SECOND, 0);

                setDateTo(calendar.getTime().getTime());
                JadeLogger.info(this, "      - " + DATE_TO + "=" + getDateStr(getDateTo()));
            } catch (Exception e) {
                throw new brisaren.jade.common.JadeInitializationException("wrong format for property '" + DATE_TO
                        + "' (" + e.toString() + ")");
            }
        }

        // intervalle pour l'exécution
        setFrequency(JadeStringUtil.parseLong(properties.getProperty(FREQUENCY), 0));
        JadeLogger.info(this, "      - " + FREQUENCY + "=" + getFrequency());

        // monday
        setMonday(JadeStringUtil.parseBoolean(properties.getProperty(MONDAY), true));
        JadeLogger.info(this, "      - " + MONDAY + "=" + getMonday());

        // tuesday
        setTuesday(JadeStringUtil.parseBoolean(properties.getProperty(TUESDAY), true));
        JadeLogger.info(this, "      - " + TUESDAY + "=" + getTuesday());

        // wednesday
        setWednesday(JadeStringUtil.parseBoolean(properties.getProperty(WEDNESDAY), true));
        JadeLogger.info(this, "      - " + WEDNESDAY + "=" + getWednesday());

        // thursday
        setThursday(JadeStringUtil.parseBoolean(properties.getProperty(THURSDAY), true));
        JadeLogger.info(this, "      - " + THURSDAY + "=" + getThursday());

        // friday
        setFriday(JadeStringUtil.parseBoolean(properties.getProperty(FRIDAY), true));
        JadeLogger.info(this, "      - " + FRIDAY + "=" + getFriday());

        // saturday
        setSaturday(JadeStringUtil.parseBoolean(properties.getProperty(SATURDAY), true));
        JadeLogger.info(this, "      - " + SATURDAY + "=" + getSaturday());

        // sunday
        setSunday(JadeStringUtil.parseBoolean(properties.getProperty(SUNDAY), true));
        JadeLogger.info(this, "      - " + SUNDAY + "=" + getSunday());
    }

    @Override
    public void run() {

        try {

            // Each pass sleeps until the next occurrence of the configured time, then decides
            // whether today qualifies; a day that does not qualify just loops back into the next
            // wait.
            while (!Thread.currentThread().isInterrupted()) {

                // calcul du temps avant la prochaine éxecution
                long secondsToWait = getTime() - getTimeOfDay(System.currentTimeMillis());

                // si temps décalé, attente jusqu'au jour suivant
                if (secondsToWait < 0) {
                    // Example: time 23415 (06:30:15) at 80000 seconds into the day gives -56585,
                    // plus 86400 = 29815 seconds, which reaches 06:30:15 on the next day.
                    secondsToWait += SECONDS_IN_ONE_DAY;
                }

                // A wait of exactly zero does not run the process; the else branch pauses one
                // second and the loop recomputes the wait.
                if (secondsToWait > 0) {

                    if (isVerbose()) {
                        JadeLogger.info(this, "Waiting " + secondsToWait + " seconds");
                    }
                    Thread.sleep(secondsToWait * 1000);

                    // récupération du "jour" courant
                    long today = System.currentTimeMillis();

                    // A dateFrom of 0 lets every instant pass the lower check, and a dateTo of 0
                    // turns off the upper check.
                    if ((today >= getDateFrom()) && (getDateTo() == 0 || today <= getDateTo())) {
                        // A fresh Calendar holds the current instant, giving today's weekday in
                        // the default time zone; the shared field is replaced by it.
                        calendar = java.util.Calendar.getInstance();
                        int dow = calendar.get(java.util.Calendar.DAY_OF_WEEK);

                        if ((dow == java.util.Calendar.MONDAY && getMonday())
                                || (dow == java.util.Calendar.TUESDAY && getTuesday())
                                || (dow == java.util.Calendar.WEDNESDAY && getWednesday())
                                || (dow == java.util.Calendar.THURSDAY && getThursday())
                                || (dow == java.util.Calendar.FRIDAY && getFriday())
                                || (dow == java.util.Calendar.SATURDAY && getSaturday())
                                || (dow == java.util.Calendar.SUNDAY && getSunday())) {

                            // Whole days since dateFrom, e.g. 9 days and 6 hours gives 9; with
                            // frequency 3 that is 9 % 3 = 0 and the process runs, while 7 days
                            // gives 1 and the day is skipped.
                            long numberOfDaysSinceBeginning = (today - getDateFrom()) / (SECONDS_IN_ONE_DAY * 1000);
                            // exécuter le processus si frequence = 0 et
                            // (pas de date de début OU aujourdhui = date de début) OU si frequence > 0 et
                            // (nombre de jours depuis la date de début multiple de la frequence)
                            if (((getFrequency() == 0) && ((getDateFrom() == 0) || getDateStr(today).equals(getDateStr(getDateFrom()))))
                                    || ((getFrequency() > 0) && (numberOfDaysSinceBeginning % getFrequency() == 0))) {

                                // Exécution
                                runProcess();

                                // Aprés une exécution, attendre au minimum 1h
                                Thread.sleep(1 * 60 * 60 * 1000);

                            }

                        }
                    }
                } else {

                    if (isVerbose()) {
                        JadeLogger.info(this, "Waiting 1 second");
                    }

                    Thread.sleep(1000);
                }
            }

            if (isVerbose()) {
                JadeLogger.info(this, "Daemon interrupted");
            }
        } catch (java.lang.InterruptedException e) {

            if (isVerbose()) {
                JadeLogger.info(this, "Daemon interrupted");
            }

            // Thread.sleep clears the interrupt flag when it throws, so the flag is set again for
            // code that runs on this thread after run returns.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Expects epoch milliseconds; initialize passes the start of the parsed day.
     */
    public final void setDateFrom(long date) {
        dateFrom = date;
    }

    public final void setDateTo(long date) {
        dateTo = date;
    }

    public final void setFrequency(long numberOfDays) {
        frequency = numberOfDays;
    }

    public final void setFriday(boolean friday) {
        this.friday = friday;
    }

    public final void setMonday(boolean monday) {
        this.monday = monday;
    }

    public final void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public final void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public final void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    /**
     * Takes seconds after local midnight, the unit run compares against getTimeOfDay.
     */
    public final void setTime(long time) {
        this.time = time;
    }

    public final void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public final void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }
}
