/*
 * Singleton strategy that removes attachments asynchronously. Each call copies the ID list and
 * submits a task to a fixed pool of five named threads, returning before any removal runs.
 */
package com.fr.cache.strategy;

import com.fr.concurrent.FineExecutors;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/*
 * 异步删除附件的策略
 */
public class SharedCleanStrategy extends AttachmentCleanCommon {
	
	private static final SharedCleanStrategy STRATEGY = new SharedCleanStrategy();
	
	private static final ExecutorService DELETE_ATTACH = FineExecutors.newFixedThreadPool(5, new NamedThreadFactory(SharedCleanStrategy.class));

	private SharedCleanStrategy() {}
	
	public static SharedCleanStrategy getStrategy() {
		return STRATEGY;
	}

	@Override
	public void removeAttachments(List<String> attachmentIDs) {
		List<String> ids = new ArrayList<String>();
		// Copying means later changes the caller makes to its own list do not change what the
		// queued task deletes.
		ids.addAll(attachmentIDs);//对于将要delete的数据，应该一开始就copy一份
		DeleteAttachTask delete = new DeleteAttachTask(ids);
		DELETE_ATTACH.submit(delete);
	}
	
	private class DeleteAttachTask implements Runnable {
		private List<String> attachmentIDs;

		DeleteAttachTask(List<String> attachmentIDs) {
			this.attachmentIDs = attachmentIDs;
		}

		@Override
		public void run() {
			// Catching here logs an unexpected error instead of leaving it in the Future that
			// submit returns and nothing reads.
			try {
				removeAttachmentList(attachmentIDs);
			} catch (Exception e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
	}
}
