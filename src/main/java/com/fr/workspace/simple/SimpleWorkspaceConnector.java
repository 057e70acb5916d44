/*
 * Connector for the local setup that never connects: testing always reports failure and connect
 * always returns no client.
 */
package com.fr.workspace.simple;

import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.connect.WorkspaceConnector;

class SimpleWorkspaceConnector implements WorkspaceConnector {
  @Override
  public boolean testConnection(WorkspaceConnectionInfo info) {
    return false;
  }

  @Override
  public WorkspaceClient connect(WorkspaceConnectionInfo info) {
    return null;
  }
}
