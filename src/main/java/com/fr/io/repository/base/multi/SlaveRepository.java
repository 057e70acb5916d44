/*
 * Declares a repository that records, by name, which repository it is attached to as master.
 */
package com.fr.io.repository.base.multi;

import com.fr.io.repository.ResourceRepository;

/**
 * 从属仓库，携带结点信息，标记这个仓库依附从属于哪个仓库
 */
public interface SlaveRepository extends ResourceRepository {
    
    String getMaster();
    
    void setMaster(String repoName);
}
