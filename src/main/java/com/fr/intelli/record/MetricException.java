/*
 * Metric failure type that reports a fixed error code.
 */
package com.fr.intelli.record;

import com.fr.intelligence.IntelligenceException;

public class MetricException extends IntelligenceException {
	@Override
	public String errorCode() {
		return "99999999999";
	}
}
