package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyStatementList;

import java.util.ArrayList;
import java.util.List;

/**
 * Naming of Cython declarations through their name declarators, and the names a body declares.
 */
public final class CythonPsiUtil {
  private CythonPsiUtil() {
  }

  public static String getName(CythonNamedElement element) {
    // Null when there is no name declarator, as for an anonymous enum.
    final ASTNode node = getNameNode(element);
    return node != null ? node.getText() : null;
  }

  public static ASTNode getNameNode(CythonNamedElement element) {
    final CythonNameDecl nameDecl = element.getNameDecl();
    return nameDecl != null ? nameDecl.getNameNode() : null;
  }

  public static PsiElement getNameIdentifier(CythonNamedElement element) {
    final ASTNode node = getNameNode(element);
    return node != null ? node.getPsi() : null;
  }

  /** Renaming rewrites the name token, which the PSI here cannot do in place. */
  public static PsiElement setName(CythonNamedElement element, String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot rename " + getName(element) + " to " + name);
  }

  /**
   * The declarations directly in a body (a file or a statement list), in source order: named declarations, the
   * variables of variable lists and enums, and what cdef blocks and extern blocks hold.
   */
  public static List<CythonNamedElement> collectNamedElements(PsiElement body) {
    final List<CythonNamedElement> result = new ArrayList<>();
    // A null body, such as a declaration without a statement list, gives an empty list.
    if (body == null) return result;
    for (PsiElement child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children are scanned; cdef blocks are the only nested bodies that are
      // descended into.
      if (child instanceof CythonVariableList) {
        result.addAll(((CythonVariableList)child).getVariables());
      }
      else if (child instanceof CythonCdefBlock) {
        result.addAll(collectNamedElements(((CythonCdefBlock)child).getStatementList()));
      }
      else if (child instanceof CythonEnum) {
        // The enum comes before its items.
        result.add((CythonEnum)child);
        result.addAll(((CythonEnum)child).getItems());
      }
      else if (child instanceof CythonNamedElement) {
        result.add((CythonNamedElement)child);
      }
    }
    return result;
  }

  static PyStatementList findStatementList(PsiElement element) {
    // The first statement list directly under the element, or null if there is none.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyStatementList) return (PyStatementList)child;
    }
    return null;
  }
}
