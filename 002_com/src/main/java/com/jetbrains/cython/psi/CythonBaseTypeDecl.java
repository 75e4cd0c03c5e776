package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.cython.types.CythonBuiltinType;
import com.jetbrains.cython.types.CythonClassType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The base type of a C declaration: a builtin C type such as "unsigned long", a named type (a struct, union,
 * enum, fused type, typedef or cdef class declared in an enclosing scope) or a parenthesized complex type.
 */
public class CythonBaseTypeDecl extends PyElementImpl implements PyTypedElement {
  public CythonBaseTypeDecl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    // Checked first because a complex base type wraps another base type declaration; the inner one
    // decides the type.
    final CythonBaseTypeDecl nested = findChildByClass(CythonBaseTypeDecl.class);
    if (nested != null) {
      return context.getType(nested);
    }
    final PyReferenceExpression reference = findChildByClass(PyReferenceExpression.class);
    if (reference != null) {
      // A dotted type name such as "a.b" is given no type.
      if (reference.isQualified()) return null;
      CythonNamedElement declaration = findDeclaration(reference.getReferencedName());
      // a name cimported from a definition file: its reference resolves through the cimport
      if (declaration == null && reference.getReference().resolve() instanceof CythonNamedElement) {
        declaration = (CythonNamedElement)reference.getReference().resolve();
      }
      // The class gets a CythonClassType with the flag false; the class's own getType uses true.
      if (declaration instanceof CythonClass) {
        return new CythonClassType((CythonClass)declaration, false);
      }
      // A name with no declaration in scope that does not resolve to a Cython declaration gives
      // null.
      return declaration != null ? context.getType(declaration) : null;
    }
    // Keeps only identifiers found in the three name sets, in source order; if none match, the
    // result is null.
    final List<String> words = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      final String text = child.getText();
      if (child.getElementType() == PyTokenTypes.IDENTIFIER &&
          (CythonNames.BASE_C_TYPES.contains(text) || CythonNames.BASE_CYTHON_TYPES.contains(text) ||
           CythonNames.BASE_TYPE_MODIFIERS.contains(text))) {
        words.add(text);
      }
    }
    return words.isEmpty() ? null : new CythonBuiltinType(words);
  }

  /** The nearest declaration of the name in the enclosing scopes; a full declaration wins over a forward one. */
  private CythonNamedElement findDeclaration(String name) {
    if (name == null) return null;
    // Scopes are searched innermost first, and ancestors that own no Cython names are skipped.
    for (PsiElement scope = getParent(); scope != null; scope = scope.getParent()) {
      if (!(scope instanceof CythonScopeOwner)) continue;
      CythonNamedElement found = null;
      for (CythonNamedElement element : ((CythonScopeOwner)scope).getCythonNamedElements()) {
        if (!name.equals(element.getName())) continue;
        // If a scope has only forward declarations of the name, the last one is kept. For "cdef
        // struct S" followed later by "cdef struct S: int x", the second one wins.
        found = element;
        if (!element.isForwardDeclaration()) break;
      }
      if (found != null) return found;
    }
    return null;
  }
}
