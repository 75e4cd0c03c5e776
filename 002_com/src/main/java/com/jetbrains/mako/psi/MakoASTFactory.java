/*
 * Builds PSI wrappers for Mako AST nodes. It chooses the class from the node's element type and,
 * for open tags and tag blocks, also checks the tag's name or leading text. For leaves it builds
 * only comment elements. Any composite type without a matching branch gets a generic
 * MakoPsiElement.
 */
package com.jetbrains.mako.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoNames;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoControlBlock;
import com.jetbrains.mako.psi.impl.MakoExpr;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoFunctionSignature;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoPsiElement;
import com.jetbrains.mako.psi.impl.MakoStatementList;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;
import com.jetbrains.mako.psi.impl.MakoTagBlockImpl;

import org.jetbrains.annotations.NotNull;

public class MakoASTFactory extends ASTFactory implements MakoElementTypes, MakoTokenTypes {
  @Override
  public LeafElement createLeaf(@NotNull final IElementType type, @NotNull final CharSequence text) {
    // Only COMMENT tokens get a leaf here; null is returned for every other token type.
    if (type == COMMENT) return new PsiCommentImpl(type, text);
    return null;
  }

  public PsiElement create(final ASTNode node) {
    final IElementType type = node.getElementType();
    if (type == CONTROL_BLOCK) return new MakoControlBlock(node);
    if (type == MAKO_STATEMENT_LIST)
      return new MakoStatementList(node);
    if (type == REFERENCE)
      return new MakoExpr(node);
    // An open tag becomes a MakoCall when its tag name is not in PREDEFINED_TAGS. Otherwise it
    // becomes a MakoTag, which also covers the case where no name is found at all.
    if (type == OPEN_TAG) {
      ASTNode e = node.findChildByType(TokenSet.create(MAKO_TAG_NAME, MAKO_QUALIFIED_TAG_NAME));

      // The name token may sit one level down, under the first child, so that child is searched
      // when the node itself has no name child.
      if (e == null) {
        final ASTNode child = node.getFirstChildNode();
        e = child.findChildByType(TokenSet.create(MAKO_TAG_NAME, MAKO_QUALIFIED_TAG_NAME));
      }
      if (e != null) {
        if (!MakoNames.PREDEFINED_TAGS.contains(e.getText()))
          return new MakoCall(node);
      }
      return new MakoTag(node);
    }
    if (type == FUNCTION_SIGNATURE)
      return new MakoFunctionSignature(node);
    if(type == MAKO_FUNCTION)
      return new MakoFunction(node);
    // Tag blocks are told apart by their leading text. The space after each keyword means, for
    // example, that "<%namespaced" does not match "<%namespace ". A tag block that matches none of
    // these prefixes falls through to the generic element at the end.
    if (type == TAG_BLOCK) {
      final String text = node.getText();
      if (text.startsWith("<%namespace ")) {
        return new MakoNamespace(node);
      }
      if (text.startsWith("<%include ") || text.startsWith("<%page ") || text.startsWith("<%block ") ||
        text.startsWith("<%inherit ") || text.startsWith("<%doc ") || text.startsWith("<%text ") ||
        text.startsWith("<%call ") || text.startsWith("<%return ")) {
        return new MakoTagBlockImpl(node);
      }
    }
    if (type == TAG_ATTRIBUTE) {
      return new MakoTagAttribute(node);
    }
    if (type == TAG_ATTRIBUTE_VALUE)
      return new MakoTagAttributeValue(node);
    if (type == EXPRESSION_SUBSTITUTION) {
      return new MakoSubstitution(node);
    }
    if (type == PYTHON_TAG) {
      return new MakoCodeBlock(node);
    }
    // This is the fallback for every element type not handled above.
    return new MakoPsiElement(node);
  }


}
