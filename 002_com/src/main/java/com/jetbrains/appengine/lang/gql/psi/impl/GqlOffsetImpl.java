/*
 * Wraps the OFFSET clause node in its own PSI type, with no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlOffset;

public class GqlOffsetImpl extends GqlElementImpl implements GqlOffset {
  public GqlOffsetImpl(ASTNode node) {
    super(node);
  }
}
