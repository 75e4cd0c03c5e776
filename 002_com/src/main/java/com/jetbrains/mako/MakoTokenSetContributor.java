/*
 * Tells Python dialect support that REFERENCE nodes in Mako trees count as expressions, while the
 * other token sets keep the base class defaults.
 */
package com.jetbrains.mako;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PythonDialectsTokenSetContributorBase;

import org.jetbrains.annotations.NotNull;

public class MakoTokenSetContributor extends PythonDialectsTokenSetContributorBase {

  @NotNull
  @Override
  public TokenSet getExpressionTokens() {
    return TokenSet.create(MakoElementTypes.REFERENCE);
  }
}
