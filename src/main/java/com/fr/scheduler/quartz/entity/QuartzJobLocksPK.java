/*
 * Composite identifier of a schedule name and a lock name, with null-tolerant value equality and a
 * hash over the same two fields. Any two keys holding the same pair are equal and hash alike.
 */
package com.fr.scheduler.quartz.entity;

import java.io.Serializable;

public class QuartzJobLocksPK implements Serializable {

	private static final long serialVersionUID = -3681762356703993852L;
	
	/**
	 * 调度名称
	 */
	private String scheduleName = null;
	/**
	 * 锁
	 */
	private String lockName = null;
	public QuartzJobLocksPK(){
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
	 * @return the lockName
	 */
	public String getLockName() {
		return this.lockName;
	}
	/**
	 * @param lockName the lockName to set
	 */
	public void setLockName(String lockName) {
		this.lockName = lockName;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Rejects null and any other type before the cast below, so that cast cannot fail.
		if (obj instanceof QuartzJobLocksPK == false) {
			return false;
		}
		QuartzJobLocksPK other = (QuartzJobLocksPK) obj;
		// Lock names are compared only when schedule names agree, with null equal only to null.
		if (this.getScheduleName() != null ? 
				this.getScheduleName().equals(other.getScheduleName()) 
						: other.getScheduleName() == null) {
			return this.getLockName() != null ? 
					this.getLockName().equals(other.getLockName())
							: other.getLockName() == null;
		} else {
			return false;
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Weighting the schedule name by 31 keeps field order significant: ("a","b") hashes to 31
		// * 97 + 98 = 3105 but ("b","a") to 31 * 98 + 97 = 3135.
		int down = 31 * (this.getScheduleName()  != null ? this.getScheduleName() .hashCode() : 0);
		return down + (this.getLockName() != null ? this.getLockName().hashCode() : 0);
	}
}
