// Stand-in for the host Python plug-in's PyFile.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

public interface PyFile extends PyElement, PsiFile {
  @Override
  default String getName() {
    return PsiFile.super.getName();
  }

  List<PyStatement> getStatements();

  Iterable<PyElement> iterateNames();

  List<RatedResolveResult> multiResolveName(String name);

  PsiElement getElementNamed(String name);

  default List<PyFunction> getTopLevelFunctions() {
    List<PyFunction> functions = new java.util.ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyFunction function) functions.add(function);
    }
    return functions;
  }

  /** The names assigned by top-level assignments. */
  default List<PyTargetExpression> getTopLevelAttributes() {
    List<PyTargetExpression> attributes = new java.util.ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyAssignmentStatement assignment) {
        for (PyExpression target : assignment.getTargets()) {
          if (target instanceof PyTargetExpression attribute) attributes.add(attribute);
        }
      }
    }
    return attributes;
  }

  default PyFunction findTopLevelFunction(String name) {
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyFunction function && name.equals(function.getName())) return function;
    }
    return null;
  }

  default PyClass findTopLevelClass(String name) {
    for (PyClass pyClass : getTopLevelClasses()) {
      if (name.equals(pyClass.getName())) return pyClass;
    }
    return null;
  }

  default List<PyClass> getTopLevelClasses() {
    List<PyClass> classes = new java.util.ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyClass pyClass) classes.add(pyClass);
    }
    return classes;
  }

  default List<PyImportStatementBase> getImportBlock() {
    List<PyImportStatementBase> imports = new java.util.ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyImportStatementBase importStatement) imports.add(importStatement);
      else break;
    }
    return imports;
  }

  default PyTargetExpression findTopLevelAttribute(String name) {
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyAssignmentStatement assignment) {
        for (PyExpression target : assignment.getTargets()) {
          if (target instanceof PyTargetExpression t && name.equals(t.getName())) return t;
        }
      }
    }
    return null;
  }

  default List<PyFromImportStatement> getFromImports() {
    List<PyFromImportStatement> result = new java.util.ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyFromImportStatement fromImport) result.add(fromImport);
    }
    return result;
  }

  /** The elements of the file's top-level "import x" statements. */
  default List<PyImportElement> getImportTargets() {
    List<PyImportElement> result = new java.util.ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (statement instanceof PyImportStatementBase && !(statement instanceof PyFromImportStatement)) {
        result.addAll(java.util.Arrays.asList(((PyImportStatementBase)statement).getImportElements()));
      }
    }
    return result;
  }
}
