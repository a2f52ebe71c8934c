/*
 * Holds the latest formatted clock and calendar strings as one process-wide instance for widget
 * drawing. Each setCurrent method reads the clock when called and stores DateUtil's output for the
 * given pattern, while the plain setters store a caller's string; getters return whatever was
 * stored last, null until something is set. Only the instance reference is volatile, so the string
 * fields have no synchronisation of their own.
 */
package app.selravio.launcher.theme.obj;

import android.content.Context;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DateUtil;

import java.util.Calendar;
import java.util.Locale;

public class WidgetObj {
	public static enum WidgetType{
		UNKNOWN,
		TIME,
		DATE,
		WEATHER,
		ALARM
	}
	private String day;
	private String hour;
	private String min;
	private String second;
	private String ampm;
	private String mounth;
	private String time;
	private String year;
	private String date;
	private String weekday;
	/**
	 * volatile makes the double-checked locking in getIns work: a thread skipping the lock still
	 * sees a fully constructed instance.
	 */
	private static volatile WidgetObj ins;
	public static WidgetObj getIns(){
		if(ins == null){
			synchronized (WidgetObj.class) {
				if(ins == null){
					ins = new WidgetObj();
				}
			}
		}
		return ins;
	}
    private WidgetObj() {
    	
    }
	/**
	 * hour is formatted with the pattern passed as twelve and min with the one passed as twenty,
	 * from a single Calendar so both come from the same instant; calling setCurrentHour and
	 * setCurrentMin separately reads the clock twice and can straddle a minute boundary.
	 */
	public void setCurrentHourMin(String twelve,String twenty){
		Calendar current = Calendar.getInstance();
		hour = DateUtil.formatLongTime(current.getTimeInMillis(),twelve);
		min = DateUtil.formatLongTime(current.getTimeInMillis(),twenty);
	}

	public void setCurrentHour(String twelve) {
		Calendar current = Calendar.getInstance();
		hour = DateUtil.formatLongTime(current.getTimeInMillis(),twelve);
	}
	public void setCurrentMin(String twenty){
		Calendar current = Calendar.getInstance();
		min = DateUtil.formatLongTime(current.getTimeInMillis(),twenty);
	}
	public void setCurrentTime(String timeFormat){
		Calendar current = Calendar.getInstance();
		time = DateUtil.formatLongTime(current.getTimeInMillis(),timeFormat);
	}
	public void setCurrentAmpm(Context ct) {
		Calendar current = Calendar.getInstance();
		int amflag = current.get(Calendar.AM_PM);
		// Calendar.AM_PM is 0 before noon and 1 after, so at 14:30 amflag is 1 and the pm string
		// is stored.
		if(amflag == 0){
			ampm = ct.getString(R.string.am);
		}else{
			ampm = ct.getString(R.string.pm);
		}
	}
	public String getAmpm() {
		return ampm;
	}

	public void setAmpm(String amflag) {
		this.ampm = amflag;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Always formats with Locale.ENGLISH, whatever the device locale; only the weekday and
	 * month-day-year setters have overloads that take a locale.
	 */
	public void setCurrentDate(String yyyymmmdd){
		Calendar current = Calendar.getInstance();
		date = DateUtil.formatLongTime(current.getTimeInMillis(),yyyymmmdd,Locale.ENGLISH);
	}

	public void setCurrentWeekDay(String ee) {
		Calendar current = Calendar.getInstance();
		weekday = DateUtil.formatLongTime(current.getTimeInMillis(),ee,Locale.ENGLISH);
	}
	
	public void setCurrentWeekDay(String ee,Locale local) {
		Calendar current = Calendar.getInstance();
		weekday = DateUtil.formatLongTime(current.getTimeInMillis(),ee,local);
	}

	public void setCurrentMDY(String mounthFormat, String dayFormat,String yearFormat) {
		setCurrentMDY(mounthFormat, dayFormat, yearFormat, Locale.ENGLISH);
	}
	/**
	 * One Calendar feeds all three fields so month, day and year match even across midnight.
	 */
	public void setCurrentMDY(String mounthFormat, String dayFormat,String yearFormat,Locale local) {
		Calendar current = Calendar.getInstance();
		mounth = DateUtil.formatLongTime(current.getTimeInMillis(),mounthFormat,local);
		day = DateUtil.formatLongTime(current.getTimeInMillis(),dayFormat,local);
		year = DateUtil.formatLongTime(current.getTimeInMillis(),yearFormat,local);
	}

	public String getMounth() {
		return mounth;
	}

	public void setMounth(String mounth) {
		this.mounth = mounth;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	/**
	 * Writes the same ampm field as setCurrentAmpm, only with the upper-case resources, so
	 * whichever of the two ran last wins.
	 */
	public void setCurrentUpperAmpm(Context ct) {
		Calendar current = Calendar.getInstance();
		int amflag = current.get(Calendar.AM_PM);
		if(amflag == 0){
			ampm = ct.getString(R.string.upper_am);
		}else{
			ampm = ct.getString(R.string.upper_pm);
		}
	}
}
