/*
 * Parses, checks, compares and formats dates held as strings in the dd.MM.yyyy or dd.MM.yy form,
 * plus month-year forms such as 06.2020 or 6.20. Most operations first pass a string through
 * isBrisarenDate or getBrisarenDate, which use a strict SimpleDateFormat chosen by string length
 * (10 or 8 characters). They then work on Date or Calendar values in the default time zone and
 * locale. Day, month and year differences come from Calendar fields or from millisecond spans. The
 * formatting methods build fixed-width, zero-padded strings by hand, or use the locale's
 * DateFormat styles. All state is per call: each method creates its own formatter and calendar.
 */
package brisaren.jade.client.util;

import brisaren.jade.common.JadeCodingUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class JadeDateUtil {

	/**
	 * Selects which end of the month getSpecificDayOfMonth returns.
	 */
	private static enum DayOfMonth {
		First, Last
	}

	/**
	 * Mode values for getNbYearsBetween. They decide how far month and day can lower the plain
	 * difference of calendar years.
	 */
	public static final int FULL_DATE_COMPARISON = 1;
	public static final int YEAR_COMPARISON = 2;

	public static final int YEAR_MONTH_COMPARISON = 3;

	/**
	 * Parses, shifts the field, then reformats as dd.MM.yyyy. Calendar clamps to the month end, so
	 * 31.01 plus one month gives the last day of February. For input that getBrisarenDate rejects,
	 * the calendar is null and add throws NullPointerException.
	 */
	private static String add(String theDate, int field, int nb) {
		Calendar calendar = getBrisarenCalendar(theDate);
		calendar.add(field, nb);
		return getBrisarenFormattedDate(calendar.getTime());
	}

	public static String addDays(String theDate, int nbDays) {
		return add(theDate, Calendar.DATE, nbDays);
	}

	public static String addMonths(String theDate, int nbMonths) {
		return add(theDate, Calendar.MONTH, nbMonths);
	}

	public static Date addYears(Date dte, int nbYears) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dte);
		cal.add(Calendar.YEAR, nbYears);
		return cal.getTime();
	}

	public static String addYears(String theDate, int nbYears) {
		return add(theDate, Calendar.YEAR, nbYears);
	}

	public static boolean areDatesEquals(String a, String b) {
		return (isBrisarenDate(a) && isBrisarenDate(b) && a.equals(b));
	}

	public static String convertDateMonthYear(String aDate) {
		if (isBrisarenDate(aDate)) {
			return aDate.substring(3);
		} else if (isBrisarenDateMonthYear(aDate)) {
			return aDate;
		} else {
			return null;
		}
	}

	public static Long getCurrentTime() {
		return now();
	}

	/**
	 * Returns ddMMyyyy with no separators. For example, 5 March 2021 gives "05032021", and a year
	 * below 1000 is padded to four digits, so year 5 gives "0005".
	 */
	public static String getDMYDate(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		if (day < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(day);

		if (month < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(month);

		if (year < 1000) {
			strBuffer.append('0');
		}

		if (year < 100) {
			strBuffer.append('0');
		}

		if (year < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(year);

		return strBuffer.toString();
	}

	public static String getFirstDateOfMonth(String date) {
		return getSpecificDayOfMonth(date, DayOfMonth.First);
	}

	public static String getFormattedDate(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		// SHORT style follows the default locale, so the layout differs between machines. The
		// result cannot be read back by getBrisarenDate.
		buffer.append(DateFormat.getDateInstance(DateFormat.SHORT).format(date));

		return buffer.toString().trim();
	}

	public static String getFormattedDateTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(DateFormat.getDateInstance(DateFormat.SHORT).format(date));
		buffer.append(' ');
		buffer.append(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date));

		return buffer.toString().trim();
	}

	public static String getFormattedDateTimeMillis(Date date) {
		if (date == null) {
			return "";
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int millis = calendar.get(Calendar.MILLISECOND);

		// Milliseconds are padded to three digits, so 7 ms appends ",007".
		return getFormattedDateTime(date) + "," + (millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis;
	}

	public static String getFormattedLongDate(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(DateFormat.getDateInstance(DateFormat.LONG).format(date));

		return buffer.toString().trim();
	}

	public static String getFormattedTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		// The MEDIUM time style follows the default locale. The comma and three-digit milliseconds
		// come after it, as in getFormattedDateTimeMillis.
		buffer.append(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date));
		buffer.append(',');

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int millis = calendar.get(Calendar.MILLISECOND);

		buffer.append((millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis);

		return buffer.toString().trim();
	}

	public static Calendar getBrisarenCalendar(String date) {
		// Returns null for any string that getBrisarenDate rejects. Otherwise the calendar holds
		// midnight of that day in the default time zone.
		Date date2 = getBrisarenDate(date);
		if (date2 != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date2);
			return cal;
		}
		return null;
	}

	public static Date getBrisarenDate(String date) {
		Date theDate = null;
		if (JadeStringUtil.isEmpty(date)) {
			return theDate;
		}

		// Only the two full lengths are tried. The length picks the pattern, so "01.01.2020" uses
		// yyyy and "01.01.20" uses yy. For yy, SimpleDateFormat places the year within 80 years
		// before and 20 years after the moment the formatter is created.
		if (date.length() != 8 && date.length() != 10) {
			return theDate;
		}

		try {
			SimpleDateFormat formatter = new SimpleDateFormat((date.length() == 10) ? "dd.MM.yyyy" : "dd.MM.yy");
			// Strict parsing rejects impossible days such as 31.02.2020 instead of rolling them
			// into March. The parse exception is logged and null is returned.
			formatter.setLenient(false);
			theDate = formatter.parse(date);
		} catch (ParseException pe) {
			JadeCodingUtil.catchException(JadeDateUtil.class, "getBrisarenDate", pe);
			theDate = null;
		}

		return theDate;
	}

	/**
	 * Returns dd.MM.yyyy, zero-padded, which getBrisarenDate reads back as the 10-character form.
	 */
	public static String getBrisarenFormattedDate(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		if (day < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(day);
		strBuffer.append('.');

		if (month < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(month);
		strBuffer.append('.');

		if (year < 1000) {
			strBuffer.append('0');
		}

		if (year < 100) {
			strBuffer.append('0');
		}

		if (year < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(year);

		return strBuffer.toString();
	}

	/**
	 * Gives "dd.MM.yyyy HH:mm:ss" with a 24-hour clock, joined by one space.
	 */
	public static String getBrisarenFormattedDateTime(Date theDate) {
		if (theDate == null) {
			return "";
		} else {
			return (getBrisarenFormattedDate(theDate) + " " + getBrisarenFormattedTime(theDate));
		}
	}

	public static String getBrisarenFormattedTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		if (hour < 10) {
			buffer.append('0');
		}

		buffer.append(hour);
		buffer.append(':');

		if (minute < 10) {
			buffer.append('0');
		}

		buffer.append(minute);
		buffer.append(':');

		if (second < 10) {
			buffer.append('0');
		}

		buffer.append(second);

		return buffer.toString();
	}

	/**
	 * Returns HHmmssSSS with no separators and a 24-hour clock. For example, 09:05:03.007 gives
	 * "090503007".
	 */
	public static String getHMSmTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);

		if (hour < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(hour);

		if (minute < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(minute);

		if (second < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(second);

		if (millisecond < 100) {
			strBuffer.append('0');
		}

		if (millisecond < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(millisecond);

		return strBuffer.toString();
	}

	/**
	 * Returns HHmmss on a 24-hour clock, so 09:05:03 gives "090503".
	 */
	public static String getHMSTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		if (hour < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(hour);

		if (minute < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(minute);

		if (second < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(second);

		return strBuffer.toString();
	}

	public static String getHMTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		if (hour < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(hour);

		if (minute < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(minute);

		return strBuffer.toString();
	}

	public static String getLastDateOfMonth(String date) {
		return getSpecificDayOfMonth(date, DayOfMonth.Last);
	}

	/**
	 * Returns 0 for identical valid strings. Returns -1 if either date is invalid or the order is
	 * reversed. Otherwise returns whole days, the millisecond difference rounded to the nearest day
	 * so that a 23- or 25-hour span over a daylight-saving change still counts as one day.
	 */
	public static int getNbDayBetween(String theBeforeDate, String theAfterDate) {
		if (areDatesEquals(theBeforeDate, theAfterDate)) {
			return 0;
		}

		Date beforeDate = getBrisarenDate(theBeforeDate);
		Date afterDate = getBrisarenDate(theAfterDate);

		// Equal strings already returned 0. Differently written strings for the same day, such as
		// "01.01.20" and "01.01.2020", reach the subtraction and round to 0.
		if (beforeDate == null || afterDate == null || afterDate.getTime() < beforeDate.getTime()) {
			return -1;
		}

		return (int) Math.round((afterDate.getTime() - beforeDate.getTime()) / (double) (3600 * 24 * 1000));
	}

	/**
	 * Unlike getNbDayBetween, invalid or reversed input throws. As there, the millisecond difference
	 * is rounded to the nearest day. A 23- or 25-hour span still counts as one day.
	 */
	public static int getNbDaysBetween(final String dateDeDebut, final String dateDeFin) {
		// Validation runs first, so an invalid or reversed pair throws IllegalArgumentException at
		// this point.
		validateDateDebutAndDateFin(dateDeDebut, dateDeFin);

		if (areDatesEquals(dateDeDebut, dateDeFin)) {
			return 0;
		}

		final Date dateDebut = getBrisarenDate(dateDeDebut);
		final Date dateFin = getBrisarenDate(dateDeFin);

		if ((dateDebut == null) || (dateFin == null) || (dateFin.getTime() < dateDebut.getTime())) {
			return -1;
		}

		final double msDiff = dateFin.getTime() - dateDebut.getTime();
		return (int) Math.round(msDiff / 86400000.0);
	}

	/**
	 * Checks the start date, then the end date, then their order. Equal dates pass, because before
	 * is strict.
	 */
	private static void validateDateDebutAndDateFin(final String dateDeDebut, final String dateDeFin) {
		if (!isBrisarenDate(dateDeDebut)) {
			throw new IllegalArgumentException(
					"JadeDateUtils.validateDateDebutAndDateFin(dateDeDebut, dateDeFin) : the 'dateDeDebut' does not have a valid Brisaren format ["
							+ dateDeDebut + "]");
		}

		if (!isBrisarenDate(dateDeFin)) {
			throw new IllegalArgumentException(
					"JadeDateUtils.validateDateDebutAndDateFin(dateDeDebut, dateDeFin) : the 'dateDeFin' does not have a valid Brisaren format ["
							+ dateDeFin + "]");
		}

		final Date date1 = getBrisarenDate(dateDeDebut);
		final Date date2 = getBrisarenDate(dateDeFin);

		if (date2.before(date1)) {
			throw new IllegalArgumentException(
					"JadeDateUtils.validateDateDebutAndDateFin(dateDeDebut, dateDeFin) : the 'dateDeDebut' must be the smaller date. dateDeDebut ["
							+ dateDeDebut + "], dateDeFin [" + dateDeFin + "]");
		}
	}

	/**
	 * Counts calendar months and adds one more when the end day of month is later than the start
	 * day. For example, 15.01.2020 to 16.03.2020 gives 2 + 1 = 3, while 15.01.2020 to 10.03.2020
	 * gives 2. It returns -1 for an invalid or reversed pair.
	 */
	public static int getNbMonthsBetween(String theBeforeDate, String theAfterDate) {
		Date beforeDate = getBrisarenDate(theBeforeDate);
		Date afterDate = getBrisarenDate(theAfterDate);

		if (beforeDate == null || afterDate == null || afterDate.getTime() < beforeDate.getTime()) {
			return -1;
		}

		Calendar theBeforeCal = Calendar.getInstance();
		theBeforeCal.setTime(beforeDate);

		Calendar theAfterCal = Calendar.getInstance();
		theAfterCal.setTime(afterDate);

		int yearsDiff = (theAfterCal.get(Calendar.YEAR) - theBeforeCal.get(Calendar.YEAR));
		int nb = yearsDiff * 12;
		nb += theAfterCal.get(Calendar.MONTH) - theBeforeCal.get(Calendar.MONTH);

		// Only a positive day difference adds a month. A negative difference never removes one, so
		// 31.01 to 01.02 still counts as 1.
		int nbDays = (theAfterCal.get(Calendar.DAY_OF_MONTH) - theBeforeCal.get(Calendar.DAY_OF_MONTH));

		if (nbDays > 0) {
			nb++;
		}

		return nb;
	}

	public static int getNbYearsBetween(String beforeDate, String afterDate) {
		return getNbYearsBetween(beforeDate, afterDate, FULL_DATE_COMPARISON);
	}

	/**
	 * Returns -1 unless both dates are valid and the first is strictly earlier, so equal dates
	 * also give -1. For example, 15.06.2000 to 14.06.2010 gives 10 years, then 9 in full mode
	 * because the end day is earlier in the same month. Year-month mode keeps 10, and year mode
	 * always keeps 10.
	 */
	public static int getNbYearsBetween(String beforeDate, String afterDate, int mode) {
		int nb = -1;
		try {
			if (isBrisarenDate(beforeDate) && isBrisarenDate(afterDate) && JadeDateUtil.isDateBefore(beforeDate, afterDate)) {
				Calendar theBeforeDate = Calendar.getInstance();
				// These parsers are lenient, but both strings already passed the strict
				// isBrisarenDate check.
				theBeforeDate.setTime((beforeDate.length() == 10) ? new SimpleDateFormat("dd.MM.yyyy").parse(beforeDate)
						: new SimpleDateFormat("dd.MM.yy").parse(beforeDate));
				Calendar theAfterDate = Calendar.getInstance();
				theAfterDate.setTime((afterDate.length() == 10) ? new SimpleDateFormat("dd.MM.yyyy").parse(afterDate)
						: new SimpleDateFormat("dd.MM.yy").parse(afterDate));
				nb = theAfterDate.get(Calendar.YEAR) - theBeforeDate.get(Calendar.YEAR);

				switch (mode) {
					case FULL_DATE_COMPARISON:

						if (theAfterDate.get(Calendar.MONTH) < theBeforeDate.get(Calendar.MONTH)) {
							nb--;
						} else if ((theAfterDate.get(Calendar.DATE) < theBeforeDate.get(Calendar.DATE))
								&& (theAfterDate.get(Calendar.MONTH) == theBeforeDate.get(Calendar.MONTH))) {
							nb--;
						}
						break;
					case YEAR_COMPARISON:
						break;
					case YEAR_MONTH_COMPARISON:
						if (theAfterDate.get(Calendar.MONTH) < theBeforeDate.get(Calendar.MONTH)) {
							nb--;
						}
						break;
					// An unknown mode keeps the plain difference of calendar years.
					default:
				}
			}
		} catch (ParseException pe) {
			nb = -1;
		}
		return nb;
	}

	public static String getNbYearsBetweenAsString(String beforeDate, String afterDate) {
		return String.valueOf(getNbYearsBetween(beforeDate, afterDate));
	}

	public static String getNbYearsBetweenAsString(String beforeDate, String afterDate, int mode) {
		return String.valueOf(getNbYearsBetween(beforeDate, afterDate, mode));
	}

	/**
	 * Returns date1 only when both are valid and date1 is strictly earlier. Equal dates or an
	 * invalid string on either side give date2.
	 */
	public static String getOldestDate(String date1, String date2) {
		if (JadeDateUtil.isDateBefore(date1, date2)) {
			return date1;
		} else {
			return date2;
		}
	}

	/**
	 * Accepts a full date or a month-year string and returns dd.MM.yyyy. getActualMaximum handles
	 * leap years, so "15.02.2024" gives 29.02.2024 for Last and 01.02.2024 for First.
	 */
	private static String getSpecificDayOfMonth(String date, DayOfMonth aDayOfMonth) {
		if (aDayOfMonth == null) {
			return null;
		}

		int year = 0;
		int month = 0;
		int day = 1;
		if (isBrisarenDate(date)) {
			// Fixed positions are valid here because isBrisarenDate has confirmed the two-digit
			// day and month.
			year = Integer.parseInt(date.substring(6));
			month = Integer.parseInt(date.substring(3, 5)) - 1;
			day = Integer.parseInt(date.substring(0, 2));
		} else if (isBrisarenDateMonthYear(date)) {
			// The length parity finds the separator. "1.2020" and "1.20" have even lengths, so sep
			// is 1. "01.2020" and "01.20" have odd lengths, so sep is 2.
			int sep = (date.length() % 2 == 0) ? 1 : 2;
			year = Integer.parseInt(date.substring(sep + 1));
			month = Integer.parseInt(date.substring(0, sep)) - 1;
		} else {
			return null;
		}
		GregorianCalendar calendar = new GregorianCalendar(year, month, day);
		switch (aDayOfMonth) {
			case First:
				calendar.set(Calendar.DATE, 1);
				break;
			case Last:
				calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
			default:
				break;
		}

		return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
	}

	/**
	 * Returns yyyy-MM-dd, zero-padded, as in "2021-03-05".
	 */
	public static String getSqlDate(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		if (year < 1000) {
			strBuffer.append('0');
		}

		if (year < 100) {
			strBuffer.append('0');
		}

		if (year < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(year);
		strBuffer.append('-');

		if (month < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(month);
		strBuffer.append('-');

		if (day < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(day);

		return strBuffer.toString();
	}

	/**
	 * Returns HH:mm:ss on a 24-hour clock, the same output as getBrisarenFormattedTime.
	 */
	public static String getSqlTime(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		if (hour < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(hour);
		strBuffer.append(':');

		if (minute < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(minute);
		strBuffer.append(':');

		if (second < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(second);

		return strBuffer.toString();
	}

	/**
	 * Returns yyyyMMdd with no separators, so 5 March 2021 gives "20210305".
	 */
	public static String getYMDDate(Date date) {
		if (date == null) {
			return "";
		}

		StringBuffer strBuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		if (year < 1000) {
			strBuffer.append('0');
		}

		if (year < 100) {
			strBuffer.append('0');
		}

		if (year < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(year);

		if (month < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(month);

		if (day < 10) {
			strBuffer.append('0');
		}

		strBuffer.append(day);

		return strBuffer.toString();
	}

	/**
	 * Swaps the arguments and delegates, so it is true only when afterDate is strictly later.
	 */
	public static boolean isDateAfter(String afterDate, String beforeDate) {
		return isDateBefore(beforeDate, afterDate);
	}

	/**
	 * Both strings must pass the strict check. The comparison is strict, so the same day gives
	 * false. Mixed lengths compare correctly, because both are first parsed to Date.
	 */
	public static boolean isDateBefore(String beforeDate, String afterDate) {
		if (!isBrisarenDate(beforeDate) || !isBrisarenDate(afterDate)) {
			return false;
		}

		try {
			Date theBeforeDate = (beforeDate.length() == 10) ? new SimpleDateFormat("dd.MM.yyyy").parse(beforeDate)
					: new SimpleDateFormat("dd.MM.yy").parse(beforeDate);
			Date theAfterDate = (afterDate.length() == 10) ? new SimpleDateFormat("dd.MM.yyyy").parse(afterDate)
					: new SimpleDateFormat("dd.MM.yy").parse(afterDate);

			return theBeforeDate.compareTo(theAfterDate) < 0;
		} catch (ParseException pe) {
			JadeCodingUtil.catchException(JadeDateUtil.class, "isDateBefore", pe);
			return false;
		}
	}

	public static boolean isDateMonthYearAfter(String afterDate, String beforeDate) {
		return isDateMonthYearBefore(beforeDate, afterDate);
	}

	/**
	 * Compares at month precision only. Full dates lose their day through substring(3), so
	 * 15.06.2020 and 20.06.2020 both become "06.2020" and give false. A pair that mixes a full
	 * date with a month-year string matches neither branch and returns false.
	 */
	public static boolean isDateMonthYearBefore(String beforeDate, String afterDate) {
		SimpleDateFormat beforeDateSD = null, afterDateSD = null;

		if (isBrisarenDateMonthYear(beforeDate) && isBrisarenDateMonthYear(afterDate)) {
			beforeDateSD = (beforeDate.length() == 7) ? new SimpleDateFormat("MM.yyyy") : new SimpleDateFormat("MM.yy");
			afterDateSD = (afterDate.length() == 7) ? new SimpleDateFormat("MM.yyyy") : new SimpleDateFormat("MM.yy");
		} else if (isBrisarenDate(beforeDate) && isBrisarenDate(afterDate)) {
			beforeDateSD = (beforeDate.length() == 10) ? new SimpleDateFormat("MM.yyyy") : new SimpleDateFormat("MM.yy");
			afterDateSD = (afterDate.length() == 10) ? new SimpleDateFormat("MM.yyyy") : new SimpleDateFormat("MM.yy");
			beforeDate = beforeDate.substring(3);
			afterDate = afterDate.substring(3);
		}

		if (beforeDateSD != null && afterDateSD != null) {
			try {
				Date theBeforeDate = beforeDateSD.parse(beforeDate);
				Date theAfterDate = afterDateSD.parse(afterDate);
				return theBeforeDate.compareTo(theAfterDate) < 0;
			} catch (Exception e) {
				// A parse failure is printed and the method falls through to return false.
				System.out.println(e.toString());
			}
		}

		return false;
	}

	public static boolean isBrisarenDate(String date) {

		if (JadeStringUtil.isEmpty(date)) {
			return false;
		}

		if (date.length() != 8 && date.length() != 10) {
			return false;
		}

		try {
			SimpleDateFormat formatter = new SimpleDateFormat((date.length() == 10) ? "dd.MM.yyyy" : "dd.MM.yy");
			formatter.setLenient(false);
			formatter.parse(date);
		} catch (ParseException pe) {
			JadeCodingUtil.catchException(JadeDateUtil.class, "isBrisarenDate", pe);
			return false;
		}

		return true;
	}

	/**
	 * Accepts the day numbers 1 to 31, with or without a leading zero for single digits. "00",
	 * "32" and three-character strings are rejected. The month is not checked against the day
	 * count.
	 */
	public static boolean isBrisarenDateDay(String date) {

		if (JadeStringUtil.isEmpty(date)) {
			return false;
		}

		if (date.matches("[1-9]")) {
			return true;
		}

		if (date.matches("[0][1-9]")) {
			return true;
		}

		if (date.matches("[1-2][0-9]")) {
			return true;
		}

		if (date.matches("[3][0-1]")) {
			return true;
		}

		return false;
	}

	/**
	 * Accepts 1 to 12, with single digits written bare or zero-padded. "00" and "13" are rejected.
	 */
	public static boolean isBrisarenDateMonth(String date) {

		if (JadeStringUtil.isEmpty(date)) {
			return false;
		}

		if (date.matches("[1-9]")) {
			return true;
		}

		if (date.matches("[0][1-9]")) {
			return true;
		}

		if (date.matches("[1][0-2]")) {
			return true;
		}

		return false;
	}

	/**
	 * Accepts a month of 1 to 12, bare or zero-padded, then one separator character, then a
	 * two-digit year or a four-digit year from 1000 to 2999.
	 */
	public static boolean isBrisarenDateMonthYear(String date) {

		if (JadeStringUtil.isEmpty(date)) {
			return false;
		}

		if (date.matches("[0][1-9].[1-2][0-9][0-9][0-9]")) {
			return true;
		}

		if (date.matches("[1-9].[1-2][0-9][0-9][0-9]")) {
			return true;
		}

		if (date.matches("[0][1-9].[0-9][0-9]")) {
			return true;
		}

		if (date.matches("[1-9].[0-9][0-9]")) {
			return true;
		}

		if (date.matches("[1][0-2].[1-2][0-9][0-9][0-9]")) {
			return true;
		}

		if (date.matches("[1][0-2].[0-9][0-9]")) {
			return true;
		}

		return false;
	}

	/**
	 * Accepts only four-digit years from 1000 to 2999.
	 */
	public static boolean isBrisarenDateYear(String date) {

		if (JadeStringUtil.isEmpty(date)) {
			return false;
		}

		if (date.matches("[1-2][0-9][0-9][0-9]")) {
			return true;
		}

		return false;
	}

	public static boolean isBrisarenTime(String time) {

		if (JadeStringUtil.isEmpty(time)) {
			return false;
		}

		try {
			// Uses a strict 24-hour pattern, so "24:00:00" and "12:60:00" are rejected.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setLenient(false);
			formatter.parse(time);
		} catch (ParseException pe) {
			JadeCodingUtil.catchException(JadeDateUtil.class, "isBrisarenTime", pe);
			return false;
		}

		return true;
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	private JadeDateUtil() {
		super();
	}

}
