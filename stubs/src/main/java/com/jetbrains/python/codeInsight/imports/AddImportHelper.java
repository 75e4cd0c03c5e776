// Stand-in for the host Python plug-in's AddImportHelper: only what this plug-in calls. The import goes into the file's
// document (the PSI follows it).
package com.jetbrains.python.codeInsight.imports;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportStatementBase;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.List;

public final class AddImportHelper {
  private AddImportHelper() {
  }

  public enum ImportPriority { FUTURE, BUILTIN, THIRD_PARTY, PROJECT }

  /**
   * "from source import name [as asName]": the name is added to the file's statement importing from the source, else
   * a new statement goes after the imports at the top of the file (and its docstring), else before its first statement.
   * False when the file imports the name so already (the priority and anchor are not stood in for).
   */
  public static boolean addOrUpdateFromImportStatement(PsiFile file, String from, String name, String asName,
                                                       ImportPriority priority, PsiElement anchor) {
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (!(file instanceof PyFile pyFile) || document == null) return false;
    String imported = asName == null ? name : name + " as " + asName;
    List<PyStatement> statements = pyFile.getStatements();
    for (PyStatement statement : statements) {
      if (!(statement instanceof PyFromImportStatement fromImport) || fromImport.getImportElements().length == 0
          || !from.equals(statement.getText().replaceFirst("^from\\s+(\\S+)\\s+import[\\s\\S]*", "$1"))) continue;
      PyImportElement[] elements = fromImport.getImportElements();
      for (PyImportElement element : elements) {
        if (element.getText().replaceAll("\\s+", " ").equals(imported)) return false;
      }
      document.insertString(elements[elements.length - 1].getTextRange().getEndOffset(), ", " + imported);
      return true;
    }
    PyStatement last = null;
    for (PyStatement statement : statements) {
      boolean docstring = last == null && statement instanceof PyExpressionStatement
                          && statement.getFirstChild() instanceof PyStringLiteralExpression;
      if (!docstring && !(statement instanceof PyImportStatementBase)) break;
      last = statement;
    }
    String line = "from " + from + " import " + imported;
    if (last != null) {
      document.insertString(document.getLineEndOffset(document.getLineNumber(last.getTextRange().getEndOffset() - 1)), "\n" + line);
    }
    else {
      int start = statements.isEmpty() ? 0 : document.getLineStartOffset(document.getLineNumber(statements.get(0).getTextRange().getStartOffset()));
      document.insertString(start, line + "\n");
    }
    return true;
  }
}
