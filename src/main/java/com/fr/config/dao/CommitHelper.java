/*
 * Commits a list of collected transaction results over Base entities in one call and returns a
 * boolean outcome. It is exposed as a workspace API.
 */
package com.fr.config.dao;

import com.fr.common.annotations.Compatible;
import com.fr.config.entity.Base;
import com.fr.transaction.CollectedResult;
import com.fr.workspace.base.WorkspaceAPI;

import java.util.List;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Commit_Helper")
@Compatible
public interface CommitHelper {

    boolean commit(List<CollectedResult<? extends Base>> results);
}
