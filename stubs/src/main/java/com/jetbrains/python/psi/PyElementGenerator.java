// Stand-in for the host Python plug-in's PyElementGenerator: Python PSI made from text.
package com.jetbrains.python.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.python.PythonFileType;

public class PyElementGenerator {
  private final Project myProject;

  private PyElementGenerator(Project project) {
    myProject = project;
  }

  public static PyElementGenerator getInstance(Project project) {
    // A new generator on each call, whereas the host plug-in's getInstance gives the project's one
    // shared service.
    return new PyElementGenerator(project);
  }

  /** A string literal with the new content, quoted as the old one is. */
  public PyStringLiteralExpression createStringLiteral(PyStringLiteralExpression oldElement, String unescaped) {
    String text = oldElement.getText();
    char quote = text.isEmpty() || text.charAt(text.length() - 1) != '"' ? '\'' : '"';
    return (PyStringLiteralExpression)createExpressionFromText(LanguageLevel.getDefault(), quote + unescaped + quote);
  }

  public PyStringLiteralExpression createStringLiteralFromString(String unescaped) {
    return (PyStringLiteralExpression)createExpressionFromText(LanguageLevel.getDefault(), "'" + unescaped + "'");
  }

  /** The first element of the class parsed from the text. */
  public <T> T createFromText(LanguageLevel languageLevel, Class<T> aClass, String text) {
    PsiElement file = PsiFileFactory.getInstance(myProject).createFileFromText("dummy.py", PythonFileType.INSTANCE, text);
    java.util.Collection<PsiElement> all = com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, PsiElement.class);
    for (PsiElement element : all) {
      if (aClass.isInstance(element)) return aClass.cast(element);
    }
    return null;
  }

  /**
   * The language level is ignored here, whereas the host generator parses the text at that level.
   */
  public PyExpression createExpressionFromText(LanguageLevel languageLevel, String text) {
    PsiElement statement = PsiFileFactory.getInstance(myProject).createFileFromText("dummy.py", PythonFileType.INSTANCE, text).getFirstChild();
    return statement == null ? null : (PyExpression)statement.getFirstChild();
  }
}
