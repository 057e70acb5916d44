/*
 * Pairs one edited namespace's configuration class with a conflict flag that starts false and is
 * set when a remote edit arrives before commit.
 */
package com.fr.config.dao.remote;

import com.fr.config.Configuration;

public class ConfigDetail {
	
	private Class<? extends Configuration> relatedTable;
	
	private boolean conflict;
	
	public ConfigDetail(Class<? extends Configuration> clazz){
		this.relatedTable = clazz;
	}
	
	public Class<? extends Configuration> getRelatedTable() {
		return relatedTable;
	}

	public boolean isConflict() {
		return conflict;
	}

	public void setConflict(boolean conflict) {
		this.conflict = conflict;
	}
}
