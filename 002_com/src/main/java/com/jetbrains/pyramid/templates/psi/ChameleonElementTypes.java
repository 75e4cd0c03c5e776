package com.jetbrains.pyramid.templates.psi;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.pyramid.templates.ChameleonElementType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;

/**
 * Node types of the Chameleon tree. It extends the token types, so SUBSTITUTION is the one token-type constant that
 * also names the substitution node.
 */
public interface ChameleonElementTypes extends ChameleonTokenTypes {
  /**
   * The root node type. It is built for ChameleonLanguage, while markup text goes through
   * TEMPLATE_DATA.
   */
  IFileElementType FILE = new IFileElementType(ChameleonLanguage.INSTANCE);

  /**
   * The markup language's tree sees the TEMPLATE_CHARACTERS text, and a CHAMELEON_INJECTION_IN_HTML placeholder where
   * Chameleon code stands.
   */
  TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType("CHAMELEON_TEMPLATE_DATA", ChameleonLanguage.INSTANCE,
                                                                      TEMPLATE_CHARACTERS, CHAMELEON_INJECTION_IN_HTML);

  /**
   * These are node types of the Chameleon tree, and each string is the type's debug name.
   * ChameleonStatementParsing gives CHAMELEON_REFERENCE to names in <?python ?> code.
   */
  ChameleonElementType CHAMELEON_REFERENCE = new ChameleonElementType("CHAMELEON_REFERENCE");
  ChameleonElementType CHAMELEON_DEFINE = new ChameleonElementType("CHAMELEON_DEFINE");
  ChameleonElementType CHAMELEON_REPEAT = new ChameleonElementType("CHAMELEON_REPEAT");
  ChameleonElementType CHAMELEON_ATTRIBUTE = new ChameleonElementType("CHAMELEON_ATTRIBUTE");
  ChameleonElementType CHAMELEON_ATTRIBUTE_VALUE = new ChameleonElementType("CHAMELEON_ATTRIBUTE_VALUE");
  ChameleonElementType CODE_BLOCK = new ChameleonElementType("CODE_BLOCK");
}
