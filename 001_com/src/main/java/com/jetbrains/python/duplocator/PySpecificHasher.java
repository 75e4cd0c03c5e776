package com.jetbrains.python.duplocator;

import com.intellij.dupLocator.DuplocateVisitor;
import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Hashes Python code for duplicate search. Two pieces of code hash alike when they have the same shape: the same
 * node and token types in the same order. Names count only where the settings distinguish them (variables, fields,
 * methods, functions), literal values only where literals are distinguished. Whitespace and comments count for
 * nothing. The cost of a piece of code is its number of tokens. Every Python element above a token is a fragment;
 * outside indexing, only fragments that cost at least the lower bound go to the collector.
 */
public class PySpecificHasher implements DuplocateVisitor {
  private final PyDuplocatorSettings mySettings;
  private final FragmentsCollector myCollector;
  private final boolean myForIndexing;

  public PySpecificHasher(@NotNull PyDuplocatorSettings settings, @NotNull FragmentsCollector collector, boolean forIndexing) {
    mySettings = settings;
    myCollector = collector;
    myForIndexing = forIndexing;
  }

  @Override
  public void visitNode(@NotNull PsiElement node) {
    // The visited element is collected like any fragment below it; the hash returned for it is not
    // used here.
    hash(node.getNode());
  }

  /**
   * Nothing is buffered: fragments go to the collector as the walk meets them.
   */
  @Override
  public void hashingFinished() {
  }

  /** The hash and cost of a subtree; null for whitespace and comments. */
  private int[] hash(ASTNode node) {
    final PsiElement psi = node.getPsi();
    // Whitespace and comments add neither hash nor cost, so reformatting or commenting code leaves
    // its hash unchanged.
    if (psi instanceof PsiWhiteSpace || psi instanceof PsiComment) return null;
    final IElementType type = node.getElementType();
    if (node.getFirstChildNode() == null) {
      final int typeHash = type.toString().hashCode();
      // A leaf hashes its type alone, or its type then its text when that kind of name or literal
      // is distinguished. So "x = 1" and "y = 1" hash alike unless variables are distinguished.
      // Every leaf costs 1.
      return new int[]{isDistinguished(node) ? typeHash * 31 + node.getText().hashCode() : typeHash, 1};
    }
    int hash = type.toString().hashCode();
    int cost = 0;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      final int[] childHash = hash(child);
      if (childHash == null) continue;
      // Child order matters: h*31 + a then b differs from b then a, so swapped children hash
      // differently. The int arithmetic wraps on overflow.
      hash = hash * 31 + childHash[0];
      cost += childHash[1];
    }
    // The file itself is never a fragment. When indexing, fragments of any size go in; otherwise
    // only those costing at least LOWER_BOUND.
    if (psi instanceof PyElement && !(psi instanceof PyFile) && (myForIndexing || cost >= mySettings.LOWER_BOUND)) {
      myCollector.add(hash, cost, psi);
    }
    return new int[]{hash, cost};
  }

  private boolean isDistinguished(ASTNode leaf) {
    final IElementType type = leaf.getElementType();
    if (PyTokenTypes.STRING_NODES.contains(type) || PyTokenTypes.NUMERIC_LITERALS.contains(type)) return mySettings.DISTINGUISH_LITERALS;
    if (type != PyTokenTypes.IDENTIFIER) return false;
    final PsiElement parent = leaf.getTreeParent() == null ? null : leaf.getTreeParent().getPsi();
    if (parent instanceof PyFunction) {
      // A def name inside a class counts as a method, elsewhere as a function.
      return ((PyFunction)parent).getContainingClass() != null ? mySettings.DISTINGUISH_METHODS : mySettings.DISTINGUISH_FUNCTIONS;
    }
    if (parent instanceof PyReferenceExpression) {
      final boolean qualified = ((PyQualifiedExpression)parent).getQualifier() != null;
      // A called name counts as a method when qualified (obj.f()) and as a function otherwise
      // (f()). A name only referenced counts as a field or a variable.
      if (isCallee(parent.getNode())) return qualified ? mySettings.DISTINGUISH_METHODS : mySettings.DISTINGUISH_FUNCTIONS;
      return qualified ? mySettings.DISTINGUISH_FIELDS : mySettings.DISTINGUISH_VARIABLES;
    }
    if (parent instanceof PyTargetExpression) {
      return ((PyQualifiedExpression)parent).getQualifier() != null ? mySettings.DISTINGUISH_FIELDS : mySettings.DISTINGUISH_VARIABLES;
    }
    // Class names always count, whatever the settings.
    if (parent instanceof PyClass) return true;
    // parameters and other names
    return mySettings.DISTINGUISH_VARIABLES;
  }

  private static boolean isCallee(ASTNode reference) {
    final ASTNode parent = reference.getTreeParent();
    // Only the callee position counts: in f(g), g is an argument, not a call.
    return parent != null && parent.getElementType() == PyElementTypes.CALL_EXPRESSION && parent.getFirstChildNode() == reference;
  }
}
