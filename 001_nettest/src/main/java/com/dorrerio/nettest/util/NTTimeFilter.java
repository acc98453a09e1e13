/*
 * Holds a time-range selection as strings and turns it into epoch-millisecond bounds.
 * getStartTimeInMS chooses by last: empty means an absolute startTime, "Custom" means an offset in
 * hours and minutes back from now, and any other value is passed to
 * NTUtils.getLastViewStartTimeInMillis. getEndTimeInMS uses endTime, or the current time when
 * endTime is empty.
 */
package com.dorrerio.nettest.util;

public class NTTimeFilter {

	/**
	 * All fields start as empty strings, which the time methods treat as not set, so the equals
	 * checks work before any setter runs.
	 */
	String last = "", customHour = "", startTime = "", endTime = "";
	String ClassName = "NTTimeFilter";

	/**
	 * @return the customHour
	 */
	public String getCustomHour() {
		return customHour;
	}

	/**
	 * @param customHour
	 *            the customHour to set
	 */
	public void setCustomHour(String customHour) {
		this.customHour = customHour;
	}

	/**
	 * @return the last
	 */
	public String getLast() {
		return last;
	}

	/**
	 * @param last
	 *            the last to set
	 */
	public void setLast(String last) {
		this.last = last;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getStartTimeInMS() {
		String lastT = getLast();
		Long startTLong = System.currentTimeMillis();
		try {
			if (lastT.equals("") || lastT.equals("Custom")) {
				if (lastT.equals("Custom")) {
					String customHr = getCustomHour();
					// Tokens 0 and 2 of customHour are read as hours and minutes. With 2 and 30,
					// the start is now minus 150 minutes, which is 9,000,000 ms.
					String[] hrMin = customHr.split(" ");
					int hr = Integer.parseInt(hrMin[0]);
					int Min = Integer.parseInt(hrMin[2]);
					startTLong = startTLong - ((hr * 60 + Min) * 60 * 1000);
				} else {
					startTLong = ExecutionDateTime.convertFormattedDateToMilliscond(getStartTime(),
					    "MM/dd/yy HH:mm:ss", ExecutionDateTime.getSystemTimeZoneGMTOffset());
				}
			} else {
				startTLong = NTUtils.getLastViewStartTimeInMillis(lastT);
			}
		} catch (Exception e) {
			// On any failure, the start falls back to the current time taken at the top of the
			// method.
			Log.debugLog(ClassName, "setStartTimeInMillis", "", "", "Error " + e);
		}
		return startTLong;

	}

	public long getEndTimeInMS() {
		long endTLong = 0;
		if (getEndTime().equals("")) {
			endTLong = System.currentTimeMillis();
		} else {
			// endTime is parsed with the same MM/dd/yy HH:mm:ss pattern and system GMT offset as
			// startTime, and exceptions are not caught here.
			endTLong = ExecutionDateTime.convertFormattedDateToMilliscond(getEndTime(), "MM/dd/yy HH:mm:ss",
			    ExecutionDateTime.getSystemTimeZoneGMTOffset());
		}
		return endTLong;
	}

}
