/*
 * Record of one request, filled through setters. Only the timestamp is fixed, taken when the
 * object is created, and the date, time and day-of-week getters recompute their results from it on
 * each call. Every other field stays null or 0 until its setter runs.
 */
package brisaren.jade.servlet.filter.core;

import brisaren.jade.client.util.JadeDateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Une requête HTTP vue par le {@link brisaren.jade.servlet.filter.JadeMonitorFilter}: une ligne de la table
 * JADEMONW (ou du fichier de monitoring).
 * <p>
 * Le moment de la requête est pris à la création: la date (yyyyMMdd) et l'heure (HHmmss) sont des nombres sans
 * séparateurs, le jour de la semaine va de 1 (dimanche) à 7 (samedi).
 */
public class JadeMonitorClient {
    private String action = null;
    private String address = null;
    private long duration = 0L;
    private String host = null;
    private String method = null;
    /**
     * 0 until setPort is called.
     */
    private int port = 0;
    private String protocol = null;
    private String proxy = null;
    private String server = null;
    private String servlet = null;
    /**
     * 0 until setStatus is called, which cannot be told apart from a status explicitly set to 0.
     */
    private int status = 0;
    /**
     * Captured at construction, so creating the record later shifts the date, time and day of week
     * with it.
     */
    private final long timestamp = System.currentTimeMillis();
    private String url = null;

    public String getAction() {
        return action;
    }

    public String getAddress() {
        return address;
    }

    /**
     * @return la date de la requête, yyyyMMdd
     */
    public String getDate() {
        return JadeDateUtil.getYMDDate(new Date(timestamp));
    }

    /**
     * @return le jour de la semaine de la requête, 1 (dimanche) à 7 (samedi)
     */
    public int getDayOfWeek() {
        // Calendar.getInstance uses the JVM default time zone, so the result follows the server's
        // zone: a timestamp at 23:30 UTC on a Saturday gives 7 on a server in UTC but 1 on a
        // server two hours ahead.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public long getDuration() {
        return duration;
    }

    public String getHost() {
        return host;
    }

    public String getMethod() {
        return method;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProxy() {
        return proxy;
    }

    public String getServer() {
        return server;
    }

    public String getServlet() {
        return servlet;
    }

    public int getStatus() {
        return status;
    }

    /**
     * @return l'heure de la requête, HHmmss
     */
    public String getTime() {
        return JadeDateUtil.getHMSTime(new Date(timestamp));
    }

    /**
     * @return le moment de la requête en millisecondes
     */
    public long getTimestamp() {
        // Raw milliseconds since the epoch, independent of any time zone.
        return timestamp;
    }

    /**
     * @return l'url de la requête
     */
    public String getUrl() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setServlet(String servlet) {
        this.servlet = servlet;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
