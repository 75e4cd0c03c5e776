/*
 * Maps parsed tree nodes to PSI objects: reference nodes become reference expressions, tag nodes
 * become plain tags or extend/include tags, and every other node becomes a generic template
 * element.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyPsiElement;
import com.jetbrains.web2py.templates.psi.Web2PyReferenceExpression;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

public class Web2PyASTFactory extends ASTFactory implements Web2PyElementTypes {

  public PsiElement create(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == WEB2PY_REFERENCE) {
      return new Web2PyReferenceExpression(node);
    }
    else if (type == WEB2PY_TAG) {
      // Checks only direct children, so for {{extend 'x'}} the EXTEND token found under the tag
      // selects Web2PyExtendIncludeTag.
      if (node.getChildren(TokenSet.create(Web2PyTokenTypes.WEB2PY_EXTEND, Web2PyTokenTypes.WEB2PY_INCLUDE)).length != 0) {
        return new Web2PyExtendIncludeTag(node);
      }
      return new Web2PyTag(node);
    }
    return new Web2PyPsiElement(node);
  }

}
