/*
 * Base for export image processors that reports CURRENT_LEVEL as its API level and -1 as its layer
 * index.
 */
package com.fr.report.fun.impl;

import com.fr.report.fun.ExportImageProcessor;
import com.fr.stable.fun.mark.API;

@API(level = ExportImageProcessor.CURRENT_LEVEL)
public abstract class AbstractExportImageProcessor<T> implements ExportImageProcessor<T> {

	@Override
	public int currentAPILevel() {
		return CURRENT_LEVEL;
	}

	@Override
	public int layerIndex() {
		return -1;
	}


}
