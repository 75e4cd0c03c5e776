package com.jetbrains.appengine.lang.gql.parsing;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.appengine.lang.gql.GqlLanguage;

/**
 * Token and node types of the GQL language.
 */
public class GqlElementType extends IElementType {
  /**
   * Every GQL token and node type belongs to the GQL language.
   */
  public GqlElementType(String debugName) {
    super(debugName, GqlLanguage.GQL);
  }
}
