/*
 * Composite identifier made of a schedule name and an entry ID, compared and hashed by value with
 * nulls allowed in either field. Keys built separately from the same pair are therefore
 * interchangeable in hash maps and persistence lookups.
 */
package com.fr.scheduler.quartz.entity;

import java.io.Serializable;

public class QuartzFiredTriggersPK implements Serializable {

	private static final long serialVersionUID = 4391113958982510857L;
	
	/**
	 * 调度名称
	 */
	private String scheduleName = null;
	/**
	 * 编号
	 */
	private String entryID = null;
	public QuartzFiredTriggersPK(){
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
	 * @return the entryID
	 */
	public String getEntryID() {
		return this.entryID;
	}
	/**
	 * @param entryID the entryID to set
	 */
	public void setEntryID(String entryID) {
		this.entryID = entryID;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A null or foreign-typed argument fails instanceof and yields false.
		if (obj instanceof QuartzFiredTriggersPK == false) {
			return false;
		}
		QuartzFiredTriggersPK other = (QuartzFiredTriggersPK) obj;
		// Entry IDs are compared only after the schedule names match. On each field two nulls
		// count as equal, while null against a value does not.
		if (this.getScheduleName() != null ? 
				this.getScheduleName().equals(other.getScheduleName()) 
						: other.getScheduleName() == null) {
			return this.getEntryID() != null ? 
					this.getEntryID().equals(other.getEntryID())
							: other.getEntryID() == null;
		} else {
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Computes 31 times the schedule name hash plus the entry ID hash, with null counting as
		// 0: with "a" and null the result is 31 * 97 + 0 = 3007.
		int down = 31 * (this.getScheduleName()  != null ? this.getScheduleName() .hashCode() : 0);
		return down + (this.getEntryID() != null ? this.getEntryID().hashCode() : 0);
	}
}
