// Stand-in for the IDE host's DirectoryProjectConfigurator (extension point directoryProjectConfigurator): sets up a
// project opened from a directory. Two generations of the host call it with and without the "made by the wizard"
// flag; an implementation overrides one of them.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;

public interface DirectoryProjectConfigurator {
  default void configureProject(Project project, VirtualFile baseDir, Ref<Module> moduleRef) {
    configureProject(project, baseDir, moduleRef, false);
  }

  default void configureProject(Project project, VirtualFile baseDir, Ref<Module> moduleRef, boolean isProjectCreatedWithWizard) {
    configureProject(project, baseDir, moduleRef);
  }
}
