/*
 * Lists the composite node types that the Jinja2 tag parsers build, plus the stub-capable file
 * node type. Jinja2ParserDefinition gives SET_TAG, MACRO_TAG, MACRO_PARAMETER, FROM_TAG,
 * IMPORT_TAG, CALL_TAG, TEST_NAME and FUNCTION_CALL their own PSI classes; every other type here
 * falls through to the Django base definition.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.jinja2.Jinja2ElementType;
import com.jetbrains.jinja2.Jinja2Language;

public interface Jinja2ElementTypes {

    /**
     * Used by both getFileNodeType and createFile in Jinja2ParserDefinition.
     */
    IFileElementType JINJA2_TEMPLATE_FILE = new IStubFileElementType("JINJA2_TEMPLATE_FILE", Jinja2Language.INSTANCE);

    Jinja2ElementType FUNCTION_CALL = new Jinja2ElementType("FUNCTION_CALL");
    Jinja2ElementType SUBSCRIPTION = new Jinja2ElementType("SUBSCRIPTION");
    Jinja2ElementType TUPLE = new Jinja2ElementType("TUPLE");
    Jinja2ElementType LIST = new Jinja2ElementType("LIST");
    Jinja2ElementType DICT = new Jinja2ElementType("DICT");
    Jinja2ElementType BINOP = new Jinja2ElementType("BINOP");
    Jinja2ElementType UNARY = new Jinja2ElementType("UNARY");
    Jinja2ElementType CONDEXPR = new Jinja2ElementType("CONDEXPR");
    Jinja2ElementType TEST = new Jinja2ElementType("TEST");
    Jinja2ElementType TEST_NAME = new Jinja2ElementType("TEST_NAME");
    Jinja2ElementType CONST = new Jinja2ElementType("CONST");
    Jinja2ElementType KEYWORD_ARGUMENT = new Jinja2ElementType("KEYWORD_ARGUMENT");
    Jinja2ElementType STAR_ARGUMENT = new Jinja2ElementType("STAR_ARGUMENT");

    Jinja2ElementType SET_TAG = new Jinja2ElementType("SET_TAG");
    Jinja2ElementType MACRO_TAG = new Jinja2ElementType("MACRO_TAG");
    Jinja2ElementType MACRO_PARAMETER = new Jinja2ElementType("MACRO_PARAMETER");
    Jinja2ElementType IMPORT_TAG = new Jinja2ElementType("IMPORT_TAG");
    Jinja2ElementType FROM_TAG = new Jinja2ElementType("FROM_TAG");
    Jinja2ElementType CALL_TAG = new Jinja2ElementType("CALL_TAG");

    /**
     * Wraps words recognised by their text rather than a token type, such as if, recursive,
     * import, as and ignore missing.
     */
    Jinja2ElementType SOFT_KEYWORD = new Jinja2ElementType("SOFT_KEYWORD");
}
