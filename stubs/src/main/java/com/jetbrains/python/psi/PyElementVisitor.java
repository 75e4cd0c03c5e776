// Stand-in for the host Python plug-in's PyElementVisitor: a Python file, function or assignment target is
// visited as one (the stand-in dispatches here, not in the elements).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

import com.intellij.psi.PsiElementVisitor;

public class PyElementVisitor extends PsiElementVisitor {
  @Override
  public void visitFile(PsiFile file) {
    if (file instanceof PyFile pyFile) visitPyFile(pyFile);
    else super.visitFile(file);
  }

  public void visitPyElement(PyElement node) {
    visitElement(node);
  }

  public void visitPyFile(PyFile node) {
    visitElement(node);
  }

  public void visitPyFunction(PyFunction node) {
    visitPyElement(node);
  }

  public void visitPyTargetExpression(PyTargetExpression node) {
    visitPyElement(node);
  }

  public void visitPyClass(PyClass node) {
    visitPyElement(node);
  }

  public void visitPyCallExpression(PyCallExpression node) {
    visitPyElement(node);
  }

  public void visitPyAssignmentStatement(PyAssignmentStatement node) {
    visitPyElement(node);
  }

  public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
    visitPyElement(node);
  }

  public void visitPyListLiteralExpression(PyListLiteralExpression node) {
    visitPyElement(node);
  }

  /** Visits an element as what it is (Python elements' accept comes here). */
  public void accept(PsiElement element) {
    // Element kinds not tested in this chain, such as decorators or other expressions, go straight
    // to visitPyElement, whereas the host visitor has its own visit method for each element kind.
    if (element instanceof PsiFileSystemItem item) item.accept(this);
    else if (element instanceof PyFunction function) visitPyFunction(function);
    else if (element instanceof PyTargetExpression target) visitPyTargetExpression(target);
    else if (element instanceof PyClass pyClass) visitPyClass(pyClass);
    else if (element instanceof PyCallExpression call) visitPyCallExpression(call);
    else if (element instanceof PyAssignmentStatement assignment) visitPyAssignmentStatement(assignment);
    else if (element instanceof PyStringLiteralExpression literal) visitPyStringLiteralExpression(literal);
    else if (element instanceof PyListLiteralExpression list) visitPyListLiteralExpression(list);
    else if (element instanceof PyReturnStatement statement) visitPyReturnStatement(statement);
    else if (element instanceof PyImportElement importElement) visitPyImportElement(importElement);
    else if (element instanceof PyFromImportStatement fromImport) visitPyFromImportStatement(fromImport);
    else if (element instanceof PyArgumentList argumentList) visitPyArgumentList(argumentList);
    else if (element instanceof PyReferenceExpression reference) visitPyReferenceExpression(reference);
    else if (element instanceof PyElement pyElement) visitPyElement(pyElement);
    else visitElement(element);
  }

  public void visitPyArgumentList(PyArgumentList node) {
    visitPyElement(node);
  }

  public void visitPyReferenceExpression(PyReferenceExpression node) {
    visitPyElement(node);
  }

  public void visitPyReturnStatement(PyReturnStatement node) {
    visitPyElement(node);
  }

  public void visitPyImportElement(PyImportElement node) {
    visitPyElement(node);
  }

  public void visitPyFromImportStatement(PyFromImportStatement node) {
    visitPyElement(node);
  }
}
