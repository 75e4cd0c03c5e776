package com.jetbrains.pythonpro.example;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.magicLiteral.PyMagicLiteralExtensionPoint;
import com.jetbrains.python.psi.StringLiteralExpression;
import java.util.List;

/**
 * {@code magic-literals <python file>}: the string literals of the file that a registered magic-literal extension
 * (Pythonid.magicLiteral) takes for a symbol, as the host's rename and find-usages ask (the project's module has the
 * Django facet found on opening a Django project folder such as example/project/django_site); prints each with its kind.
 */
final class MagicLiteralsView {
  private MagicLiteralsView() {
  }

  /**
   * The Django module is set up first so that the extensions find the facet. The caret "1:1" only
   * serves to open the file. A literal claimed by several extensions is printed once for each of
   * them.
   */
  static void show(Project project, List<String> args) {
    DjangoServerView.djangoModule(project, "/usr/bin/python3");
    PsiFile file = Caret.of(project, args.get(0), "1:1").file;
    List<PyMagicLiteralExtensionPoint> extensions =
      new ExtensionPointName<PyMagicLiteralExtensionPoint>("Pythonid.magicLiteral").getExtensionList();
    for (StringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(file, StringLiteralExpression.class)) {
      for (PyMagicLiteralExtensionPoint extension : extensions) {
        if (extension.isMagicLiteral(literal)) {
          System.out.println("  " + literal.getText() + " at " + literal.getTextOffset() + ": " + extension.getLiteralType());
        }
      }
    }
  }
}
