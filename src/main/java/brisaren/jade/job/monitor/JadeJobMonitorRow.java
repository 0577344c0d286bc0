package brisaren.jade.job.monitor;

import brisaren.jade.client.util.JadeDateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Data container for a row in the JADEMONJ table.
 */
public class JadeJobMonitorRow {
   /**
    * Dates and times are kept as the strings JadeDateUtil produces, and the monitor insert writes
    * them into SQL unquoted.
    */
   private String classname = null;
   private String creationDate = null;
   private String creationTime = null;
   private String date = null;
   private String dow = null;
   /**
    * Duration defaults to 0 and is always written, even when no start or end was set.
    */
   private long duration = 0L;
   private String endDate = null;
   private String endTime = null;
   private String error = null;
   private String owner = null;
   private String queue = null;

   private String startDate = null;
   private String startTime = null;
   private String time = null;
   private String uid = null;

   /**
    * No args constructor.
    */
   public JadeJobMonitorRow() {
      // Every new row is stamped with the current clock, so date, time and day of week are set
      // unless a setter clears them.
      setTimestamp(System.currentTimeMillis());
   }

   /**
    * Get the classname.
    * @return the classname
    */
   public final String getClassname() {
      return classname;
   }

   /**
    * Get the creationDate.
    * @return the creationDate
    */
   public final String getCreationDate() {
      return creationDate;
   }

   /**
    * Get the creationTime.
    * @return the creationTime
    */
   public final String getCreationTime() {
      return creationTime;
   }

   /**
    * Get the date.
    * @return the date
    */
   public final String getDate() {
      return date;
   }

   /**
    * Get the dayOfWeek.
    * @return the dayOfWeek
    */
   public final String getDayOfWeek() {
      return dow;
   }

   /**
    * Get the duration.
    * @return the duration
    */
   public final long getDuration() {
      return duration;
   }

   /**
    * Get the endDate.
    * @return the endDate
    */
   public final String getEndDate() {
      return endDate;
   }

   /**
    * Get the endTime.
    * @return the endTime
    */
   public final String getEndTime() {
      return endTime;
   }

   /**
    * Get the error.
    * @return the error
    */
   public final String getError() {
      return error;
   }

   /**
    * Get the owner.
    * @return the owner
    */
   public final String getOwner() {
      return owner;
   }

   /**
    * Get the queue.
    * @return the queue
    */
   public final String getQueue() {
      return queue;
   }

   /**
    * Get the startDate.
    * @return the startDate
    */
   public final String getStartDate() {
      return startDate;
   }

   /**
    * Get the startTime.
    * @return the startTime
    */
   public final String getStartTime() {
      return startTime;
   }

   /**
    * Get the time.
    * @return the time
    */
   public final String getTime() {
      return time;
   }

   /**
    * Get the uid.
    * @return the uid
    */
   public final String getUid() {
      return uid;
   }

   /**
    * Set the classname.
    * @param classname the classname
    */
   public final void setClassname(String classname) {
      this.classname = classname;
   }

   /**
    * Set the creation date and time.
    * @param creation the creation date and time
    */
   public final void setCreation(long creation) {
      // Date and time come from the same millisecond value, so they always describe one instant.
      // This uses getHMSmTime, while setTimestamp uses getHMSTime.
      this.setCreationDate(JadeDateUtil.getYMDDate(new Date(creation)));
      this.setCreationTime(JadeDateUtil.getHMSmTime(new Date(creation)));
   }

   /**
    * Set the creationDate.
    * @param creationDate the creationDate
    */
   public final void setCreationDate(String creationDate) {
      this.creationDate = creationDate;
   }

   /**
    * Set the creationTime.
    * @param creationTime the creationTime
    */
   public final void setCreationTime(String creationTime) {
      this.creationTime = creationTime;
   }

   /**
    * Set the date.
    * @param date the date
    */
   public final void setDate(String date) {
      this.date = date;
   }

   /**
    * Set the dayOfWeek.
    * @param dow the dayOfWeek
    */
   public final void setDayOfWeek(String dow) {
      this.dow = dow;
   }

   /**
    * Set the duration.
    * @param duration the duration
    */
   public final void setDuration(long duration) {
      this.duration = duration;
   }

   /**
    * Set the end date and time.
    * @param end the end date and time
    */
   public final void setEnd(long end) {
      // Same derivation as setCreation, applied to the end instant.
      this.setEndDate(JadeDateUtil.getYMDDate(new Date(end)));
      this.setEndTime(JadeDateUtil.getHMSmTime(new Date(end)));
   }

   /**
    * Set the endDate.
    * @param endDate the endDate
    */
   public final void setEndDate(String endDate) {
      this.endDate = endDate;
   }

   /**
    * Set the endTime.
    * @param endTime the endTime
    */
   public final void setEndTime(String endTime) {
      this.endTime = endTime;
   }

   /**
    * Set the error.
    * @param error the error
    */
   public final void setError(String error) {
      this.error = error;
   }

   /**
    * Set the owner.
    * @param owner the owner
    */
   public final void setOwner(String owner) {
      this.owner = owner;
   }

   /**
    * Set the queue.
    * @param queue the queue
    */
   public final void setQueue(String queue) {
      this.queue = queue;
   }

   /**
    * Set the start date and time.
    * @param start the date and time
    */
   public final void setStart(long start) {
      // Same derivation as setCreation, applied to the start instant.
      this.setStartDate(JadeDateUtil.getYMDDate(new Date(start)));
      this.setStartTime(JadeDateUtil.getHMSmTime(new Date(start)));
   }

   /**
    * Set the startDate.
    * @param startDate the startDate
    */
   public final void setStartDate(String startDate) {
      this.startDate = startDate;
   }

   /**
    * Set the startTime.
    * @param startTime the startTime
    */
   public final void setStartTime(String startTime) {
      this.startTime = startTime;
   }

   /**
    * Set the time.
    * @param time the time
    */
   public final void setTime(String time) {
      this.time = time;
   }

   /**
    * Set the date and time; the day of week is taken from the current date.
    * @param timestamp the date and time
    */
   public final void setTimestamp(long timestamp) {
      // Only date and time are derived from the timestamp argument.
      this.setDate(JadeDateUtil.getYMDDate(new Date(timestamp)));
      this.setTime(JadeDateUtil.getHMSTime(new Date(timestamp)));
      // Stored as a digit from 1 (Sunday) to 7 (Saturday), the Calendar numbering, in the default
      // time zone.
      this.setDayOfWeek(Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
   }

   /**
    * Set the uid.
    * @param uid the uid
    */
   public final void setUid(String uid) {
      this.uid = uid;
   }

}
