/*
 * Builds structure-view tree nodes for Cython code by extending the Python node with Cython-only
 * elements. isWorthyItem decides which elements get a node: anything the Python rules accept, plus
 * Cython structs or unions, enums, variables, fused types and non-structure typedefs. Class
 * members come from the Cython attribute list followed by the Python attributes. A Cython variable
 * counts as a field when it sits inside a struct, union, enum or Cython class.
 */
package com.jetbrains.cython.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypedefStatement;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.structureView.PyStructureViewElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CythonStructureViewElement extends PyStructureViewElement {
  public CythonStructureViewElement(PyElement element) {
    super(element);
  }

  private CythonStructureViewElement(PyElement element, Visibility visibility, boolean inherited, boolean field) {
    super(element, visibility, inherited, field);
  }

  @Override
  protected StructureViewTreeElement createChild(PyElement element, Visibility visibility, boolean inherited, boolean field) {
    // Overriding the factory keeps child nodes of this subclass, so the Cython rules apply at
    // every depth of the tree.
    return new CythonStructureViewElement(element, visibility, inherited, field);
  }

  @Override
  protected boolean isWorthyItem(@Nullable final PsiElement element, @Nullable final PsiElement parent) {
    if (super.isWorthyItem(element, parent)) return true;

    if (element instanceof CythonStructOrUnion || element instanceof CythonEnum || element instanceof CythonVariable ||
        element instanceof CythonFusedType) {
      return true;
    }

    // Only typedefs that are not structure definitions are shown
    if (element instanceof CythonTypedefStatement && !((CythonTypedefStatement)element).isStructure()) {
      return true;
    }

    return false;
  }

  @Override
  protected List<PyElement> getClassAttributes(PyClass cls) {
    final List<PyElement> results = new ArrayList<PyElement>();

    if (cls instanceof CythonClass) {
      results.addAll(((CythonClass)cls).getCythonAttributes());
    }

    // Cython attributes come first in the list and Python ones after; duplicates between the two
    // are not removed.
    results.addAll(super.getClassAttributes(cls));
    return results;
  }

  @Override
  protected boolean elementIsField(PyElement element) {
    return super.elementIsField(element) ||
           element instanceof CythonVariable && PsiTreeUtil.getParentOfType(element, CythonStructOrUnion.class, CythonEnum.class, CythonClass.class) != null;

  }
}
