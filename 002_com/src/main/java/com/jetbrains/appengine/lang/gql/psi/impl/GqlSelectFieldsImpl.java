/*
 * Wraps the SELECT_FIELDS node in its own PSI type and adds no behaviour.
 */
package com.jetbrains.appengine.lang.gql.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.appengine.lang.gql.psi.GqlSelectFields;

public class GqlSelectFieldsImpl extends GqlElementImpl implements GqlSelectFields {
  public GqlSelectFieldsImpl(ASTNode node) {
    super(node);
  }
}
