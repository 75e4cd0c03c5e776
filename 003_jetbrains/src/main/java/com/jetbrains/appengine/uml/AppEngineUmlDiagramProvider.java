/*
 * Registers the App Engine model diagram under a fixed ID and wires its parts together. It uses an
 * AppEngineUmlElementManager for selection and node members, and ERUmlVfsResolver for the
 * "#module" and qualified-name round trip. An ERUmlCategoryManager handles node content, and each
 * new diagram gets an AppEngineDiagramModel, which builds its nodes and edges.
 */
package com.jetbrains.appengine.uml;

import com.intellij.diagram.BaseDiagramProvider;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.ERUmlCategoryManager;
import com.jetbrains.ERUmlVfsResolver;
import com.jetbrains.python.psi.PyClass;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineUmlDiagramProvider extends BaseDiagramProvider<PyClass> {
  private final static String ID = "AppEngineModelDependency";

  private final AppEngineUmlElementManager myUmlElementManager = new AppEngineUmlElementManager();
    private final ERUmlVfsResolver myVfsResolver = new ERUmlVfsResolver();
    private final ERUmlCategoryManager myCategoryManager = new ERUmlCategoryManager();

  @Nullable
  public static DiagramProvider<PyClass> getInstance() {
    return findByID(ID);
  }

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  public DiagramElementManager<PyClass> getElementManager() {
    return myUmlElementManager;
  }

  public DiagramVfsResolver<PyClass> getVfsResolver() {
    return myVfsResolver;
  }

  public String getPresentableName() {
    return "Google App Engine Model Dependency Diagram";
  }

  /**
   * The virtual file and presentation model are not used; the element may be an ERDummyModelInit
   * module root or a class.
   */
  public DiagramDataModel<PyClass> createDataModel(@NotNull final Project project, @Nullable final PyClass element, @Nullable final VirtualFile file, DiagramPresentationModel presentationModel) {
    return new AppEngineDiagramModel(project, element);
  }

    @Override
    public DiagramNodeContentManager getNodeContentManager() {
        return myCategoryManager;
    }
}
