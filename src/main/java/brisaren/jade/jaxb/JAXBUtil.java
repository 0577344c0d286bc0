package brisaren.jade.jaxb;

import brisaren.jade.client.util.JadeDateUtil;

import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Foctions utiles pour la manipulation de type JAXB avec Jade.<br>
 * Particulièrement focé sur les manipulations des dates.
 */
public final class JAXBUtil {

    /**
     * Created lazily on first use and then shared by all methods.
     */
    private static DatatypeFactory datatypeFactory = null;

    private static DatatypeFactory getDatatypeFactory() throws DatatypeConfigurationException {
        // The whole check-and-create runs under the class lock, so only one factory is ever
        // created.
        synchronized (JAXBUtil.class) {
            if (JAXBUtil.datatypeFactory == null) {
                JAXBUtil.datatypeFactory = DatatypeFactory.newInstance();
            }
        }
        return JAXBUtil.datatypeFactory;
    }

    /**
     * Create xml date from a java date
     * 
     * @param date the java.util.Date
     * @return the xml date
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getXmlCalendarDate(Date date) throws DatatypeConfigurationException {
        // Fields are read in the default time zone. A null date fails in setTime with a
        // NullPointerException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based and the XML month is one-based: January is 0 in Calendar
        // and 1 here.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // An undefined timezone gives an xs:date with no zone suffix (yyyy-MM-dd).
        return JAXBUtil.getDatatypeFactory().newXMLGregorianCalendarDate(year, month, day, DatatypeConstants.FIELD_UNDEFINED);
    }

    /**
     * Create xml date from a Brisaren date string
     * 
     * @param date the Brisaren date string
     * @return the xml date
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getXmlCalendarDate(String date) throws DatatypeConfigurationException {
        return JAXBUtil.getXmlCalendarDate(JadeDateUtil.getBrisarenDate(date));
    }

    /**
     * Create xml month and year date from a java date
     * 
     * @param date the java.util.Date
     * @return the xml date without day
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getXmlCalendarDateMonthYear(Date date) throws DatatypeConfigurationException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // Leaving day and timezone undefined gives the gYearMonth form yyyy-MM.
        return JAXBUtil.getDatatypeFactory().newXMLGregorianCalendarDate(year, month, DatatypeConstants.FIELD_UNDEFINED,
                DatatypeConstants.FIELD_UNDEFINED);
    }

    /**
     * Create xml timestamp for now
     * 
     * @return the xml timestamp
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getXmlCalendarTimestamp() throws DatatypeConfigurationException {
        return JAXBUtil.getXmlCalendarTimestamp(new Date());
    }

    /**
     * Create xml timestamp from a java date
     * 
     * @param timestamp the java date
     * @return the xml timestamp
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getXmlCalendarTimestamp(Date timestamp) throws DatatypeConfigurationException {
        // The fields and getTimezoneOffset both use the default time zone at that instant,
        // daylight saving included. For a zone one hour east of UTC the offset is -60, stored as
        // +60 minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        int millis = calendar.get(Calendar.MILLISECOND);
        int seconds = calendar.get(Calendar.SECOND);
        int minutes = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // Date.getTimezoneOffset() is UTC minus local time, the xml timezone is local time minus UTC
        return JAXBUtil.getDatatypeFactory().newXMLGregorianCalendar(year, month, day, hour, minutes, seconds, millis, -timestamp.getTimezoneOffset());
    }

    /**
     * Create xml timestamp from a millisecond time (long)
     * 
     * @param timestamp the timestamp in millisecond
     * @return the xml timestamp
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar getXmlCalendarTimestamp(long timestamp) throws DatatypeConfigurationException {
        // The value is milliseconds since the epoch, as taken by java.util.Date.
        return JAXBUtil.getXmlCalendarTimestamp(new Date(timestamp));
    }

    /**
     * Only static methods; no instances.
     */
    private JAXBUtil() {
        // Nur statische Methoden
    }

}
