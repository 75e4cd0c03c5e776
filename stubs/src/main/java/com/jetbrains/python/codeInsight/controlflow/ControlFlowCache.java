// Stand-in for the host Python plug-in's ControlFlowCache: the scope of a scope owner (here only its "global"
// declarations, found in its own body, not in nested scope owners).
package com.jetbrains.python.codeInsight.controlflow;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.codeInsight.dataflow.scope.Scope;

import java.util.HashSet;
import java.util.Set;

public final class ControlFlowCache {
  private ControlFlowCache() {
  }

  public static Scope getScope(ScopeOwner owner) {
    Set<String> globals = new HashSet<>();
    collectGlobals(owner, globals);
    return globals::contains;
  }

  private static void collectGlobals(PsiElement element, Set<String> globals) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ScopeOwner) continue;
      if (child.getNode().getElementType() == PyElementTypes.GLOBAL_STATEMENT) {
        for (ASTNode name : child.getNode().getChildren(com.intellij.psi.tree.TokenSet.create(PyTokenTypes.IDENTIFIER))) globals.add(name.getText());
      }
      collectGlobals(child, globals);
    }
  }

  /**
   * Does nothing in this stub, which caches nothing; the plug-in's clears the owner's cached flow.
   */
  public static void clear(ScopeOwner owner) {
  }
}
