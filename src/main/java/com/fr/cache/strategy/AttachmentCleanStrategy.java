package com.fr.cache.strategy;

import java.util.List;

/**
 * 附件移除策略接口，由策略决定如何移除给定的附件
 */
public interface AttachmentCleanStrategy {
	/**
	 * 远程或是本地，或是异步同步，都在这里执行
	 * 
	 * @param attachmentIDs
	 *            要删除的附件ID
	 */
	void removeAttachments(List<String> attachmentIDs);
}
