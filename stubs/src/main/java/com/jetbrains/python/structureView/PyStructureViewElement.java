// Stand-in for the host Python plug-in's PyStructureViewElement: a node for a Python element; its children are
// the worthy elements under it (classes, functions, assigned names), plus a class's attributes.
package com.jetbrains.python.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PyStructureViewElement implements StructureViewTreeElement {
  public enum Visibility { NORMAL, PROTECTED, PRIVATE, PREDEFINED, INVISIBLE }

  private final PyElement myElement;
  private final Visibility myVisibility;
  private final boolean myInherited;
  private final boolean myField;

  public PyStructureViewElement(PyElement element) {
    this(element, Visibility.NORMAL, false, false);
  }

  protected PyStructureViewElement(PyElement element, Visibility visibility, boolean inherited, boolean field) {
    myElement = element;
    myVisibility = visibility;
    myInherited = inherited;
    myField = field;
  }

  protected StructureViewTreeElement createChild(PyElement element, Visibility visibility, boolean inherited, boolean field) {
    return new PyStructureViewElement(element, visibility, inherited, field);
  }

  @Override
  public PyElement getValue() {
    return myElement;
  }

  public Visibility getVisibility() {
    return myVisibility;
  }

  public boolean isField() {
    return myField;
  }

  @Override
  public StructureViewTreeElement[] getChildren() {
    Set<PyElement> children = new LinkedHashSet<>();
    collect(myElement, children);
    if (myElement instanceof PyClass) children.addAll(getClassAttributes((PyClass)myElement));
    List<StructureViewTreeElement> result = new ArrayList<>();
    for (PyElement child : children) {
      String name = child instanceof PsiNamedElement ? ((PsiNamedElement)child).getName() : null;
      result.add(createChild(child, visibilityOf(name), false, elementIsField(child)));
    }
    return result.toArray(new StructureViewTreeElement[0]);
  }

  private void collect(PsiElement element, Set<PyElement> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyElement && isWorthyItem(child, myElement)) result.add((PyElement)child);
      else collect(child, result);
    }
  }

  private static Visibility visibilityOf(String name) {
    if (name == null) return Visibility.NORMAL;
    if (name.startsWith("__") && name.endsWith("__")) return Visibility.PREDEFINED;
    if (name.startsWith("__")) return Visibility.PRIVATE;
    return name.startsWith("_") ? Visibility.PROTECTED : Visibility.NORMAL;
  }

  protected boolean isWorthyItem(PsiElement element, PsiElement parent) {
    if (element instanceof PyClass || element instanceof PyFunction) return true;
    if (element instanceof PyTargetExpression && element.getParent() instanceof PyAssignmentStatement) {
      PsiElement body = element.getParent().getParent();
      return body == parent || body instanceof PyStatementList && body.getParent() == parent;
    }
    return false;
  }

  protected List<PyElement> getClassAttributes(PyClass cls) {
    // Always returns an empty list here, so a class node shows only the members that collect
    // finds, while the host version returns the class's attributes.
    return new ArrayList<>();
  }

  protected boolean elementIsField(PyElement element) {
    return element instanceof PyTargetExpression && PsiTreeUtil.getParentOfType(element, PyClass.class, PyFunction.class) instanceof PyClass;
  }

  @Override
  public ItemPresentation getPresentation() {
    return () -> {
      String name = myElement instanceof PsiNamedElement ? ((PsiNamedElement)myElement).getName()
                    : myElement instanceof PsiFile ? ((PsiFile)myElement).getName() : null;
      return name != null ? name : myElement.getClass().getSimpleName();
    };
  }
}
