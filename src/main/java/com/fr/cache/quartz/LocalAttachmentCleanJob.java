/*
 * Quartz job, tied by annotation to the attachment module's activator, that on each run asks the
 * attachment file manager to delete all attachment files; the cluster node argument is not used.
 */
package com.fr.cache.quartz;

import com.fr.cache.activator.AttachmentActivator;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cluster.core.ClusterNode;
import com.fr.module.extension.ModuleRelevant;
import com.fr.scheduler.job.FineScheduleJob;
import com.fr.third.v2.org.quartz.JobExecutionContext;

@ModuleRelevant(activator = AttachmentActivator.class)
public class LocalAttachmentCleanJob extends FineScheduleJob{

	@Override
	public void run(JobExecutionContext jobExecutionContext, ClusterNode clusterNode) throws Exception {
		AttachmentFileManager.getManager().deleteAllAttachmentFiles();
	}
}
