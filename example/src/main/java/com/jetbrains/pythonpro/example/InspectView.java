package com.jetbrains.pythonpro.example;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.List;

/**
 * {@code inspect <path>}: runs the local inspections registered for the file's language over each of its elements
 * (parents first) and prints the problems they report with the text they are reported on.
 */
final class InspectView {
  private InspectView() {
  }

  static void show(Project project, List<String> args) {
    PsiFile file = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create("com.intellij.localInspection").getRegistrations()) {
      if (!file.getLanguage().getID().equals(adapter.getAttribute("language"))) continue;
      LocalInspectionTool tool = (LocalInspectionTool)adapter.getInstance();
      ProblemsHolder holder = new ProblemsHolder(com.intellij.codeInspection.InspectionManager.getInstance(project), file, false);
      PsiElementVisitor visitor = tool.buildVisitor(holder, false, new com.intellij.codeInspection.LocalInspectionToolSession(file));
      // A recursive visitor walks the file itself.
      if (visitor instanceof com.intellij.psi.PsiRecursiveVisitor) file.accept(visitor);
      else visit(file, visitor);
      System.out.println(tool.getShortName() + " (" + tool.getDisplayName() + "): " + holder.getResults().size() + " problem(s)");
      for (ProblemDescriptor problem : holder.getResults()) {
        System.out.println("  '" + problem.getPsiElement().getText() + "': " + problem.getDescriptionTemplate());
      }
    }
  }

  static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }
}
