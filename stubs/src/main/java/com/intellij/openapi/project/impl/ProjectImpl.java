// Stand-in for the IDE host's project: a folder, and the project services made for it (descriptor's
// projectService, or the class itself), each once.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.application.impl.ServiceRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public class ProjectImpl implements Project {
  private final Path myBase;
  private final ServiceRegistry myServices;
  private final com.intellij.util.messages.MessageBus myMessageBus = new com.intellij.util.messages.MessageBus("com.intellij.projectListeners", this);

  public ProjectImpl(Path base) {
    myBase = base;
    myServices = new ServiceRegistry("com.intellij.projectService", this);
  }

  /**
   * The name here is always the base folder's last part; the IDE can also take a project's name
   * from its stored settings.
   */
  @Override public String getName() { return myBase.getFileName().toString(); }

  @Override public String getBasePath() { return myBase.toString(); }

  @Override public VirtualFile getBaseDir() { return LocalFileSystem.getInstance().findFileByNioFile(myBase); }

  @Override public <T> T getService(Class<T> serviceClass) { return myServices.getService(serviceClass); }

  @Override public com.intellij.util.messages.MessageBus getMessageBus() { return myMessageBus; }

  @Override public String toString() { return "Project(" + myBase + ")"; }
}
