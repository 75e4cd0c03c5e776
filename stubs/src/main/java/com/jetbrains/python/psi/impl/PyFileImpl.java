// Stand-in for the host Python plug-in's PyFileImpl: a Python file; its names are the top-level classes,
// functions and assignment targets, and what the import elements of its top-level statements resolve themselves.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;
import java.util.List;

public class PyFileImpl extends PsiFileBase implements PyFile, ScopeOwner {
  public PyFileImpl(FileViewProvider viewProvider) {
    this(viewProvider, PythonLanguage.getInstance());
  }

  public PyFileImpl(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
  }

  @Override
  public FileType getFileType() {
    return getViewProvider().getVirtualFile().getFileType();
  }

  @Override
  public List<PyStatement> getStatements() {
    List<PyStatement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyStatement) result.add((PyStatement)child);
    }
    return result;
  }

  @Override
  public PyFunction findTopLevelFunction(String name) {
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyFunction && name.equals(((PyFunction)statement).getName())) return (PyFunction)statement;
    }
    return null;
  }

  @Override
  public Iterable<PyElement> iterateNames() {
    List<PyElement> result = new ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyAssignmentStatement) {
        for (PyExpression target : ((PyAssignmentStatement)statement).getTargets()) {
          if (target instanceof PsiNamedElement) result.add(target);
        }
      }
      else if (statement instanceof PsiNamedElement) {
        result.add(statement);
      }
    }
    return result;
  }

  @Override
  public List<RatedResolveResult> multiResolveName(String name) {
    List<RatedResolveResult> result = new ArrayList<>();
    for (PyElement element : iterateNames()) {
      if (name.equals(((PsiNamedElement)element).getName())) result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, element));
    }
    for (PyStatement statement : getStatements()) {
      for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof com.jetbrains.python.psi.PyImportedNameDefiner) {
          result.addAll(((com.jetbrains.python.psi.PyImportedNameDefiner)child).multiResolveName(name));
        }
      }
    }
    return result;
  }

  @Override
  public PsiElement getElementNamed(String name) {
    List<RatedResolveResult> results = multiResolveName(name);
    return results.isEmpty() ? null : results.get(0).getElement();
  }

  /** The element's text goes at the end of the file, after an empty line, and ends its line. */
  @Override
  public PsiElement add(PsiElement element) {
    String text = getText();
    String separator = text.isEmpty() || text.endsWith("\n\n") ? "" : text.endsWith("\n") ? "\n" : "\n\n";
    return com.intellij.psi.PsiDocumentManager.getInstance(getProject())
      .changeText(this, text.length(), text.length(), separator, element, element.getText().endsWith("\n") ? "" : "\n");
  }

  /** The element's text goes before the anchor's on lines of its own, an empty line between them. */
  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    if (anchor == null) return add(element);
    int start = com.intellij.psi.PsiDocumentManager.getInstance(getProject()).currentRange(anchor).getStartOffset();
    return com.intellij.psi.PsiDocumentManager.getInstance(getProject())
      .changeText(this, start, start, "", element, element.getText().endsWith("\n\n") ? "" : element.getText().endsWith("\n") ? "\n" : "\n\n");
  }
}
