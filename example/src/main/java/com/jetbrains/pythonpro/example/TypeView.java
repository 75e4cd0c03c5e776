package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code type <path> <line>:<column> [interpreter]}: the inferred type of the expression at the caret (as a type tooltip
 * shows it), and the members its type offers to completion after a dot. The project gets the interpreter (default
 * /usr/bin/python3) unless it has one.
 */
final class TypeView {
  private TypeView() {
  }

  static void show(Project project, List<String> args) {
    // The optional interpreter is argument 2, after the path and the position.
    interpreter(project, args, 2);
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiElement element = caret.file.findElementAt(caret.offset);
    while (element != null && !(element instanceof PyTypedElement)) element = element.getParent();
    // With no typed element anywhere up the tree, only this line prints.
    if (element == null) {
      System.out.println("no expression at the caret");
      return;
    }
    PyType type = TypeEvalContext.codeInsightFallback(project).getType((PyTypedElement)element);
    System.out.println(element + " '" + element.getText() + "': " +
                       (type == null ? "type unknown" : type.getName() + " (" + type.getClass().getSimpleName() + ")"));
    if (type != null) {
      List<String> members = new ArrayList<>();
      // An empty prefix asks for every member the type offers.
      for (Object variant : type.getCompletionVariants("", element, new ProcessingContext())) members.add(variant.toString());
      System.out.println("members: " + members);
    }
  }

  /** The interpreter argument at the index (default /usr/bin/python3) becomes the project's, where given or the project has none. */
  static void interpreter(Project project, List<String> args, int index) {
    // Returns only when no interpreter argument is given and the project already has an SDK; a
    // given argument always replaces it. With args [path, 3:5] and index 2, the size 2 is not
    // above 2, so an existing SDK stays.
    if (args.size() <= index && com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getProjectSdk() != null) return;
    com.intellij.openapi.roots.ProjectRootManager.getInstance(project).setProjectSdk(new com.intellij.openapi.projectRoots.impl.ProjectJdkImpl(
      "Python", com.jetbrains.python.sdk.PythonSdkType.getInstance(), args.size() > index ? args.get(index) : "/usr/bin/python3", null));
  }
}
