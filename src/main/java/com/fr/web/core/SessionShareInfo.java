/*
 * Serializable holder that pairs a session id with a cluster node id; each field has a plain
 * setter and a fluent variant for chaining.
 */
package com.fr.web.core;

import java.io.Serializable;

public class SessionShareInfo implements Serializable{

	private String sessionId;
	private String clusterNodeId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Returns this, so a caller can write new SessionShareInfo().sessionId(a).clusterNodeId(b).
	 */
	public SessionShareInfo sessionId(String sessionId) {
		setSessionId(sessionId);
		return this;
	}

	public String getClusterNodeId() {
		return clusterNodeId;
	}

	public void setClusterNodeId(String clusterNodeId) {
		this.clusterNodeId = clusterNodeId;
	}

	public SessionShareInfo clusterNodeId(String clusterNodeId) {
		setClusterNodeId(clusterNodeId);
		return this;
	}
}
