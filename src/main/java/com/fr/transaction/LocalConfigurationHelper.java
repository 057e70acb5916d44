/*
 * Applies configuration changes directly, with no transaction or rollback: the worker runs, then
 * each target class is validated one at a time. update and modify behave the same, and an empty
 * target array skips validation.
 */
package com.fr.transaction;

import com.fr.stable.ArrayUtils;

/**
 * 
 * when the configuration modify in the standalone environment
 *
 */
public class LocalConfigurationHelper implements ConfigurationHelper {

	@Override
	public boolean update(Worker worker) {
		worker.run();
		Class[] targets = worker.targets();
		if(ArrayUtils.isNotEmpty(targets)){
			for(Class c : targets){
				ValidateProxy.getInstance().getValidateManager().validateConfig(c);
			}
		}
		return true;
	}

	@Override
	public boolean modify(WorkerFacade worker) {
		worker.run();
		Class[] targets = worker.targets();
		if(ArrayUtils.isNotEmpty(targets)){
			for(Class c : targets){
				ValidateProxy.getInstance().getValidateManager().validateConfig(c);
			}
		}
		return true;
	}
}
