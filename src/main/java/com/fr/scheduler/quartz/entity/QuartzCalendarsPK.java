/*
 * Composite identifier pairing a schedule name with a calendar name. Its equals and hashCode work
 * by value and accept null fields, so two keys holding the same pair match in hash-based lookups.
 */
package com.fr.scheduler.quartz.entity;

import java.io.Serializable;

public class QuartzCalendarsPK implements Serializable {

	private static final long serialVersionUID = 5994635338945792948L;
	
	/**
	 * 调度实例名称
	 */
	private String scheduleName = null;
	private String calendarName = null;
	public QuartzCalendarsPK(){
		super();
	}
	/**
	 * @return the scheduleName
	 */
	public String getScheduleName() {
		return this.scheduleName;
	}
	/**
	 * @param scheduleName the scheduleName to set
	 */
	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}
	/**
	 * @return the calendarName
	 */
	public String getCalendarName() {
		return this.calendarName;
	}
	/**
	 * @param calendarName the calendarName to set
	 */
	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The instanceof test also returns false for a null argument, so equals never throws on
		// null.
		if (obj instanceof QuartzCalendarsPK == false) {
			return false;
		}
		QuartzCalendarsPK other = (QuartzCalendarsPK) obj;
		// Schedule names are compared first, with null matching only null, and calendar names are
		// checked only when those agree.
		if (this.getScheduleName() != null ? 
				this.getScheduleName().equals(other.getScheduleName()) 
						: other.getScheduleName() == null) {
			return this.getCalendarName() != null ? 
					this.getCalendarName().equals(other.getCalendarName())
							: other.getCalendarName() == null;
		} else {
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Adds the schedule name hash times 31 to the calendar name hash, with a null field
		// counting as 0. For a null schedule name and calendar "a" this gives 0 + 97 = 97, and
		// equal keys hash alike because equals uses the same two fields.
		int down = 31 * (this.getScheduleName()  != null ? this.getScheduleName() .hashCode() : 0);
		return down + (this.getCalendarName() != null ? this.getCalendarName().hashCode() : 0);
	}
}
