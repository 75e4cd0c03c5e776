/*
 * Counts how many type declarations in the structured docstrings under a selected file or
 * directory can be parsed into Python types, printing the results to standard output. The action
 * creates one recursive visitor per run and hands it the PSI item for the selection. The visitor
 * sends each parameter type, return type and target-expression type string to a single counting
 * method. It prints the totals once the whole traversal is done.
 */
package com.jetbrains.python.devmode;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.StructuredDocString;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;

public class AnalyzeTypeParserAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    final VirtualFile vFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // Both values come from the event context, so the action is hidden unless a project and a file
    // or directory are selected. actionPerformed checks them again because it reads the context
    // separately.
    e.getPresentation().setEnabledAndVisible(project != null && vFile != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(CommonDataKeys.PROJECT);
    final VirtualFile vFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    if (project != null && vFile != null) {
      PsiManager psiManager = PsiManager.getInstance(project);
      // A directory is wrapped as a PsiDirectory so the visitor's directory callback runs; any
      // other file goes through findFile.
      final PsiFileSystemItem fsItem = vFile.isDirectory() ? psiManager.findDirectory(vFile) : psiManager.findFile(vFile);

      // A fresh visitor is created on each invocation, so the counters start at zero and never
      // carry over between runs.
      final TypeParserVisitor visitor = new TypeParserVisitor();
      fsItem.accept(visitor);
      visitor.dumpStats();
    }
  }

  private static class TypeParserVisitor extends PyRecursiveElementVisitor {
    /**
     * myTotal counts only non-null type strings passed to visitType, and mySuccessful counts those
     * that parsed. For example, 10 declarations with 7 parsed leave 3 "Failed to parse" lines.
     */
    private int myTotal = 0;
    private int mySuccessful = 0;

    @Override
    public void visitDirectory(PsiDirectory dir) {
      super.visitDirectory(dir);  
      // The name is printed after the super call returns, not before.
      System.out.println(dir.getName());
    }

    @Override
    public void visitPyFile(PyFile node) {
      // The file name is printed before super visits the contents, so any failure lines that
      // follow come from this file.
      System.out.println(node.getName());
      super.visitPyFile(node);
    }

    @Override
    public void visitPyFunction(PyFunction node) {
      super.visitPyFunction(node);
      final StructuredDocString structuredDocString = node.getStructuredDocString();
      if (structuredDocString != null) {
        final PyParameter[] parameters = node.getParameterList().getParameters();
        for (PyParameter parameter : parameters) {
          // Only PyNamedParameter instances have their docstring type looked up by name; other
          // parameter kinds are skipped.
          if (parameter instanceof PyNamedParameter) {
            final String type = structuredDocString.getParamType(parameter.getName());
            visitType(parameter, type);
          }
        }
        // The return type is checked even for functions without parameters; a null result is
        // ignored in visitType.
        visitType(node, structuredDocString.getReturnType());
      }
    }

    @Override
    public void visitPyTargetExpression(PyTargetExpression node) {
      super.visitPyTargetExpression(node);
      final StructuredDocString docString = node.getStructuredDocString();
      if (docString != null) {
        visitType(node, docString.getParamType(null));
      }
    }

    private void visitType(PsiElement element, String type) {
      // A missing declaration is not counted, so the total reflects only declared types.
      if (type == null) return;
      
      // The element is passed as the context in which the type name is resolved.
      final PyType pyType = PyTypeParser.getTypeByName(element, type);
      myTotal++;
      if (pyType != null) {
        mySuccessful++;
      }
      else {
        System.out.println("Failed to parse type: " + type);
      }
    }

    public void dumpStats() {
      System.out.println("Total type declarations: " + myTotal);
      System.out.println("Successfully parsed type declarations: " + mySuccessful);
    }
  }
}
