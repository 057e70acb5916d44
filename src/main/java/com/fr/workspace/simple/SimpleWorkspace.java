/*
 * Describes the local workspace: a fixed base directory, reported as local and root, neither
 * clustered nor deployed as a war, and with no connection. Lookups by type read the registry
 * filled through SimpleWork.supply, so a type that was never supplied gives null.
 */
package com.fr.workspace.simple;

import com.fr.rpc.ExceptionHandler;
import com.fr.stable.StringUtils;
import com.fr.workspace.Workspace;
import com.fr.workspace.connect.WorkspaceConnection;

class SimpleWorkspace implements Workspace {

  private final String baseDir;

  SimpleWorkspace(String baseDir) {
    assert StringUtils.isNotBlank(baseDir);
    this.baseDir = baseDir;
  }

  @Override
  public String getPath() {

    return baseDir;
  }

  @Override
  public String getDescription() {

    return "";
  }

  @Override
  public boolean isWarDeploy() {

    return false;
  }

  @Override
  public boolean isLocal() {

    return true;
  }

  @Override
  public boolean isRoot() {

    return true;
  }

  @Override
  public boolean isCluster() {

    return false;
  }

  @Override
  public WorkspaceConnection getConnection() {

    return null;
  }

  @Override
  public <T> T get(Class<T> clazz) {

    return SimpleWork.get(clazz);
  }

  @Override
  public <T> T get(Class<T> clazz, ExceptionHandler handler) {

    // The handler is ignored, and the lookup is the same plain registry read.
    return get(clazz);
  }

  @Override
  public void close() {
  }
}
