package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.PyModuleMembersProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

/**
 * {@code module-members <path>}: the members that the registered module-members providers add to a Python module
 * (what completion after "module." offers besides its own names), each with the element it resolves to.
 */
final class ModuleMembersView {
  private ModuleMembersView() {
  }

  /**
   * The path is relative to the project's base folder. Every provider is asked, so members of all
   * providers are listed, provider by provider. A member that doesn't resolve prints as null;
   * otherwise the first line of its target's text is shown.
   */
  static void show(Project project, List<String> args) {
    PyFile module = (PyFile)PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(args.get(0)));
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(project);
    for (PyModuleMembersProvider provider : PyModuleMembersProvider.EP_NAME.getExtensionList()) {
      for (PyCustomMember member : provider.getMembers(module, context)) {
        PsiElement target = member.resolve();
        System.out.println("  " + member.getName() + " -> " + (target == null ? null : target + " " + target.getText().lines().findFirst().orElse("")));
      }
    }
  }
}
