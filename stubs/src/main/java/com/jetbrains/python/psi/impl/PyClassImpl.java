// Stand-in for the host Python plug-in's PyClassImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;

import java.util.ArrayList;
import java.util.List;

public class PyClassImpl extends PyElementImpl implements PyClass, ScopeOwner {
  public PyClassImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    ASTNode name = getIdentifierNode();
    return name == null ? null : name.getText();
  }

  @Override
  public PyStatementList getStatementList() {
    return findChildByClass(PyStatementList.class);
  }

  @Override
  public PyDecoratorList getDecoratorList() {
    return findChildByClass(PyDecoratorList.class);
  }

  @Override
  public String getQualifiedName() {
    return qualifiedName(this, getName());
  }

  /** The class icon (structure views and lists show it). */
  @Override
  public javax.swing.Icon getIcon(int flags) {
    return com.intellij.icons.AllIcons.Nodes.Class;
  }

  /** The module's dotted path from the project root, the enclosing classes, then the name. */
  static String qualifiedName(PsiElement element, String name) {
    if (name == null) return null;
    StringBuilder result = new StringBuilder(name);
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof PyClass) result.insert(0, ((PyClass)parent).getName() + ".");
      if (parent instanceof PyFunction) return null;
    }
    VirtualFile file = element.getContainingFile().getOriginalFile().getVirtualFile();
    VirtualFile root = element.getProject() == null ? null : element.getProject().getBaseDir();
    if (file != null && root != null && !file.getPath().startsWith(root.getPath() + "/")) {
      // A library module: its path from the (innermost) folder of the interpreter's import path holding it.
      root = null;
      for (VirtualFile importRoot : PyTargetExpressionImpl.importRoots(element.getProject())) {
        if (file.getPath().startsWith(importRoot.getPath() + "/")
            && (root == null || importRoot.getPath().length() > root.getPath().length())) root = importRoot;
      }
    }
    if (file == null || root == null || !file.getPath().startsWith(root.getPath() + "/")) return null;
    String path = file.getPath().substring(root.getPath().length() + 1);
    path = path.substring(0, path.lastIndexOf('.'));
    if (path.endsWith("/__init__")) path = path.substring(0, path.length() - "/__init__".length());
    return path.replace('/', '.') + "." + result;
  }

  /** Class-level assignment targets; ancestors are not resolved here. */
  @Override
  public List<PyTargetExpression> getClassAttributesInherited(TypeEvalContext context) {
    List<PyTargetExpression> result = new ArrayList<>();
    PyStatementList list = getStatementList();
    if (list != null) {
      for (PyStatement statement : list.getStatements()) {
        if (!(statement instanceof PyAssignmentStatement)) continue;
        for (PyExpression target : ((PyAssignmentStatement)statement).getTargets()) {
          if (target instanceof PyTargetExpression) result.add((PyTargetExpression)target);
        }
      }
    }
    return result;
  }

  @Override
  public List<PyTargetExpression> getClassAttributes() {
    return getClassAttributesInherited(null);
  }

  /** The classes of the ancestor types (those a call-made custom type mimics, and their ancestors). */
  @Override
  public List<PyClass> getAncestorClasses(TypeEvalContext context) {
    List<PyClass> result = new ArrayList<>();
    for (PyClassLikeType type : getAncestorTypes(context)) {
      if (type instanceof com.jetbrains.python.psi.types.PyClassType classType) {
        if (classType.getPyClass() != null && !result.contains(classType.getPyClass())) result.add(classType.getPyClass());
      }
      else if (type instanceof com.jetbrains.python.PyCustomType custom) {
        for (PyClassLikeType mimicked : custom.getTypesToMimic()) {
          if (!(mimicked instanceof com.jetbrains.python.psi.types.PyClassType classType) || classType.getPyClass() == null) continue;
          List<PyClass> classes = new ArrayList<>(List.of(classType.getPyClass()));
          classes.addAll(classType.getPyClass().getAncestorClasses(context));
          for (PyClass pyClass : classes) {
            if (pyClass != this && !result.contains(pyClass)) result.add(pyClass);
          }
        }
      }
    }
    return result;
  }

  /**
   * The types of the superclass expressions, each class's followed by its ancestors' (a class a name resolves to, as the
   * stand-in's resolve finds it), and the type of a call (a custom type the registered type providers give).
   */
  @Override
  public List<PyClassLikeType> getAncestorTypes(TypeEvalContext context) {
    List<PyClassLikeType> result = new ArrayList<>();
    // This stub lists ancestors depth-first, each superclass followed by its own ancestors, while
    // the host plug-in orders them by Python's C3 method resolution order. For class C(A, B) with
    // A(Base) and B(Base), this gives A, Base, B, and the host gives A, B, Base.
    addAncestors(this, result, new java.util.HashSet<>(List.of(this)), context == null ? TypeEvalContext.codeInsightFallback(getProject()) : context);
    return result;
  }

  private static void addAncestors(PyClass pyClass, List<PyClassLikeType> result, java.util.Set<PyClass> seen, TypeEvalContext context) {
    for (PyExpression expression : pyClass.getSuperClassExpressions()) {
      if (expression instanceof com.jetbrains.python.psi.PyCallExpression call) {
        if (context.getType(call) instanceof PyClassLikeType type) result.add(type);
        continue;
      }
      com.intellij.psi.PsiReference reference = expression instanceof com.jetbrains.python.psi.PyReferenceExpression ? expression.getReference() : null;
      com.intellij.psi.PsiElement target = reference == null ? null : reference.resolve();
      if (target instanceof PyClass ancestor && seen.add(ancestor)) {
        result.add(new com.jetbrains.python.psi.types.PyClassTypeImpl(ancestor, true));
        addAncestors(ancestor, result, seen, context);
      }
    }
  }

  @Override
  public PyClassLikeType getMetaClassType(boolean inherited, TypeEvalContext context) {
    // This stub always returns null, while the host plug-in returns the declared metaclass type,
    // or an inherited one when inherited is true.
    return null;
  }

  @Override
  public Property findProperty(String name, boolean inherited, TypeEvalContext context) {
    // This stub always returns null, while the host plug-in looks up a property of that name in
    // the class and, when inherited is true, in its ancestors.
    return null;
  }

  @Override
  public PyFunction[] getMethods() {
    List<PyFunction> result = new ArrayList<>();
    PyStatementList list = getStatementList();
    if (list != null) {
      for (PyStatement statement : list.getStatements()) {
        if (statement instanceof PyFunction) result.add((PyFunction)statement);
      }
    }
    return result.toArray(new PyFunction[0]);
  }
}
