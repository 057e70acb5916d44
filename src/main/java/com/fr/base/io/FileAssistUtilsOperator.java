/*
 * Workspace API contract for removing a workspace-relative file and reporting success.
 */
package com.fr.base.io;

import com.fr.workspace.base.WorkspaceAPI;

@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_File_Assist_Utils_Operator")
public interface FileAssistUtilsOperator {

    /**
     * 移除文件
     */
    boolean moveToTrash(String path);
}
