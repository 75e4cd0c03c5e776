package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Arrays;
import java.util.List;

/**
 * {@code appengine refs <path of a .gql file>}: each reference in the GQL query (entity kind, properties), what it
 * resolves to among the project's model classes and its completion variants. {@code appengine inspect <path>}: the
 * generic {@code inspect} in the project's App Engine module (the query-index inspection needs the module).
 */
final class AppEngineView {
  private AppEngineView() {
  }

  static void show(Project project, List<String> args) {
    // an App Engine project has a Python interpreter; with it the project's files form its module
    if (ProjectRootManager.getInstance(project).getProjectSdk() == null) {
      ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    }
    switch (args.get(0)) {
      case "refs" -> refs(project, args.get(1));
      case "inspect" -> InspectView.show(project, args.subList(1, args.size()));
      default -> System.out.println("unknown: " + args.get(0));
    }
  }

  private static void refs(Project project, String path) {
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(path));
    printRefs(file);
  }

  private static void printRefs(PsiElement element) {
    PsiReference reference = element.getReference();
    if (reference != null) {
      PsiElement target = reference.resolve();
      System.out.println(reference.getClass().getSimpleName() + " '" + reference.getCanonicalText() + "' -> "
                         + (target == null ? "nothing" : target.getContainingFile().getName() + ": " + target.getText()
                                                                   .lines().findFirst().orElse(""))
                         + "; variants " + Arrays.toString(reference.getVariants()));
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) printRefs(child);
  }
}
