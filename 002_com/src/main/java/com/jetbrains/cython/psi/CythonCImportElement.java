package com.jetbrains.cython.psi;

import com.intellij.psi.PsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.cython.CythonResolveUtil;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyImportedNameDefiner;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One name of a cimport ("cimport a.b as c") or from-cimport ("from a cimport b as c") statement. It resolves to
 * the definition file of the module, or to the declaration of the name in the module's definition file.
 */
public class CythonCImportElement extends PyElementImpl implements PyImportedNameDefiner {
  public CythonCImportElement(ASTNode astNode) {
    super(astNode);
  }

  public PyReferenceExpression getImportReferenceExpression() {
    return findChildByClass(PyReferenceExpression.class);
  }

  /**
   * Null when the element holds no reference, such as a bare alias.
   */
  public QualifiedName getImportedQName() {
    final PyReferenceExpression reference = getImportReferenceExpression();
    return reference != null ? reference.asQualifiedName() : null;
  }

  public String getAsName() {
    final PyTargetExpression target = findChildByClass(PyTargetExpression.class);
    return target != null ? target.getName() : null;
  }

  /** The name the element brings into the file: its alias, else the imported name as written. */
  public String getVisibleName() {
    // "cimport a.b" gives "a.b", and "cimport a.b as c" gives "c".
    final String asName = getAsName();
    if (asName != null) return asName;
    final QualifiedName qName = getImportedQName();
    return qName != null ? qName.toString() : null;
  }

  /** The module of the enclosing from-cimport statement, or null inside a plain cimport. */
  public QualifiedName getContainingModuleQName() {
    final PsiElement statement = getParent();
    if (statement == null || statement.getNode().getElementType() != CythonElementTypes.FROM_CIMPORT_STATEMENT) return null;
    // The module is the first reference directly under the statement; the imported names sit
    // inside the cimport elements, one level down.
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyReferenceExpression) return ((PyReferenceExpression)child).asQualifiedName();
    }
    return null;
  }

  public List<RatedResolveResult> multiResolveName(String name) {
    final List<RatedResolveResult> result = new ArrayList<>();
    // The name must equal the visible name exactly, so "cimport a.b" matches "a.b" but not "a".
    if (!name.equals(getVisibleName())) return result;
    final QualifiedName imported = getImportedQName();
    if (imported == null) return result;
    final QualifiedName container = getContainingModuleQName();
    // Counts as a from-import only inside a statement that has a module name; a plain cimport
    // passes a null container.
    final boolean fromImport = getParent() != null && getParent().getNode().getElementType() != PyElementTypes.IMPORT_STATEMENT &&
                               container != null;
    // Only definition files are searched; the result is the module's definition file or a
    // declaration inside it.
    final PsiElement element = CythonResolveUtil.getImportedElement(container, imported, this,
                                                                    EnumSet.of(CythonResolveUtil.CythonFileType.DEFINITION), fromImport);
    if (element != null) {
      // There is at most one result, and it is always rated high.
      result.add(new RatedResolveResult(RatedResolveResult.RATE_HIGH, element));
    }
    return result;
  }
}
