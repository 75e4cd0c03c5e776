/*
 * Checks that the inspection registered under the short name "DjangoOrm" builds
 * PsiElementVisitor.EMPTY_VISITOR for a Python file until the file's module has a Django facet.
 * The same tool instance and file are tested before and after the facet is added, so the facet is
 * the only thing that changes. isEmpty builds a visitor and compares it by identity with the empty
 * one.
 */
package com.jetbrains.django.lang;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The ORM inspection registered for Python checks calls only in modules with the Django facet: elsewhere its
 * visitor is the empty one.
 */
class DjangoOrmInspectionTest {
  @Test
  void callsAreCheckedOnlyInDjangoModules() throws Exception {
    HostFixture.project();
    // A fresh temporary folder becomes the project; getModules()[0] below depends on it having a
    // module.
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("orm").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    // models.py holds a single ORM-style call, so a non-empty visitor would have something to
    // visit.
    Path path = Files.writeString(Path.of(project.getBasePath(), "models.py"), "Item().tags.add(tag)\n");
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path));
    // The inspection is found by the shortName attribute of its registration and instantiated
    // through the adapter, so the test gets the registered instance and not a new one.
    LocalInspectionTool tool = ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations().stream()
      .filter(a -> "DjangoOrm".equals(a.getAttribute("shortName"))).map(ExtensionComponentAdapter::getInstance).findFirst().orElseThrow();
    // The result is stored before the facet exists, because both results are compared in one
    // assertion at the end.
    boolean before = isEmpty(tool, file);
    Module module = ModuleManager.getInstance(project).getModules()[0];
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
    // [true, false] means an empty visitor without the facet and a real one with it.
    assertEquals(List.of(true, false), List.of(before, isEmpty(tool, file)));
  }

  /**
   * The holder and buildVisitor are both created with isOnTheFly set to false; the result is true
   * only when the very EMPTY_VISITOR instance comes back, not just any visitor that does nothing.
   */
  private static boolean isEmpty(LocalInspectionTool tool, PsiFile file) {
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, false);
    return tool.buildVisitor(holder, false, new LocalInspectionToolSession(file)) == PsiElementVisitor.EMPTY_VISITOR;
  }
}
