/*
 * PSI element for a Mako control block. Python control-flow analysis treats it as a scope owner.
 * It dispatches to the Mako visitor and drops its cached control flow whenever its subtree
 * changes.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.validation.MakoElementVisitor;
import com.jetbrains.python.codeInsight.controlflow.ControlFlowCache;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;

import org.jetbrains.annotations.NotNull;

public class MakoControlBlock extends MakoPsiElement implements ScopeOwner {

  public MakoControlBlock(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "MakoControlBlock";
  }

  @Override
  protected void acceptMakoVisitor(final MakoElementVisitor visitor) {
    visitor.visitMakoControlBlock(this);
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Without this clearing, the cached control flow would still describe the text as it was
    // before the edit.
    ControlFlowCache.clear(this);
  }

}
