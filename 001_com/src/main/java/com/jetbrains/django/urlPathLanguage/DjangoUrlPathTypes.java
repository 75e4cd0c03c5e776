/*
 * Declares the element types that the lexer, parser and PSI share. ARG_DEFINITION and ARG_TYPE are
 * composite nodes the parser builds; COLON, GT, LITERAL and LT are tokens. Factory turns a
 * composite node into its PSI class.
 */
package com.jetbrains.django.urlPathLanguage;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.urlPathLanguage.psi.impl.DjangoUrlPathArgDefinitionImpl;
import com.jetbrains.django.urlPathLanguage.psi.impl.DjangoUrlPathArgTypeImpl;

/**
 * Token and node types of the url path language, {@code route := (LITERAL | '<' [type ':'] name '>')*}.
 */
public interface DjangoUrlPathTypes {
  IElementType ARG_DEFINITION = new DjangoUrlPathElementType("ARG_DEFINITION");
  IElementType ARG_TYPE = new DjangoUrlPathElementType("ARG_TYPE");

  IElementType COLON = new DjangoUrlPathElementType(":");
  IElementType GT = new DjangoUrlPathElementType(">");
  IElementType LITERAL = new DjangoUrlPathElementType("LITERAL");
  IElementType LT = new DjangoUrlPathElementType("<");

  class Factory {
    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == ARG_DEFINITION) return new DjangoUrlPathArgDefinitionImpl(node);
      if (type == ARG_TYPE) return new DjangoUrlPathArgTypeImpl(node);
      // Apart from the root, the parser marks only these two composite types, so any other type is
      // rejected.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
