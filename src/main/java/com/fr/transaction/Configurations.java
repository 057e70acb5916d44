package com.fr.transaction;

import com.fr.log.FineLoggerFactory;

/**
 * <pre>
 * 	This class contains some practical utility method for transaction.
 * 	The callback param for its <code>update</code> method is same as
 *  that in <code>TransactionHelper</code>. Here is an example.
	{{code 
		Configurations.update(new Worker(){
			public void run() {
				DBConfig.getInstance().update(c2);
			}

			public Class<?>[] targets() {
				return new Class<?>[]{NetworkConfig.class};
			}

			public List<WorkerCallBack> getCallBacks() {
				return TransactionHelper.newCallBacks(new WorkerCallBack() {

					public boolean beforeCommit() {
						return true;
					}

					public void afterCommit() {
						//do something
					}

					public void afterRollback() {
						//do something
					}
					
				});
			}
	
		});
	}}
	
 * </pre>
 *
 */
public abstract class Configurations {

    /**
     * Stays null until setHelper is called; until then update and modify log an error and return
     * false without running the worker.
     */
    private static ConfigurationHelper HELPER;

    /**
     * <pre>
     * 
     * 		update the configuration. if an exception occurs,it will roll back.
     * </pre>
     * 
     * @param worker
     *            work
     * @return if success update,return true
     */
    public static boolean update(Worker worker) {
        // The worker is not run at all when no helper is set, so callers must check the returned
        // value.
        if (HELPER == null) {
            FineLoggerFactory.getLogger().error("ConfigDB transaction not started.");
            return false;
        }
        return HELPER.update(worker);
    }

    public static boolean modify(WorkerFacade worker) {
        if (HELPER == null) {
            FineLoggerFactory.getLogger().error("ConfigDB transaction not started.");
            return false;
        }
        return HELPER.modify(worker);
    }

    /**
     * Replaces the helper for every later call; the static field has no synchronization.
     */
    public static void setHelper(ConfigurationHelper helper) {
        HELPER = helper;
    }

    public static ConfigurationHelper getHelper() {
        return HELPER;
    }
}
