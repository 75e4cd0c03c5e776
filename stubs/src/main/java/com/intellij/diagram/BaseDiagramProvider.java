// Stand-in for the IDE host's BaseDiagramProvider: a diagram provider with its element manager, node contents and
// data model.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
  public abstract DiagramElementManager<T> getElementManager();

  public abstract String getPresentableName();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  public DiagramNodeContentManager getNodeContentManager() {
    return null;
  }
}
