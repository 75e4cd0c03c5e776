/*
 * Holds the shared element types for the Mako PSI tree: one file type, one template-data type and
 * the composite node types for tags, attributes, substitutions, control blocks and function
 * signatures. Each field is a static constant built once when the interface loads, so code tells
 * node types apart by comparing against these same objects.
 */
package com.jetbrains.mako;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.mako.psi.elementTypes.MakoFunctionElementType;
import com.jetbrains.mako.psi.impl.MakoElementType;
import com.jetbrains.mako.psi.impl.MakoFileElementType;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

public interface MakoElementTypes {

  IFileElementType FILE = new MakoFileElementType();

  /**
   * TEMPLATE_CHARACTERS tokens form the text handed to the data language, and
   * MAKO_INJECTION_IN_HTML is the type of the outer elements that mark Mako parts inside that
   * data-language tree.
   */
  TemplateDataElementType TEMPLATE_DATA =
          new TemplateDataElementType("MAKO_TEMPLATE_DATA", MakoLanguage.INSTANCE,
                  MakoTokenTypes.TEMPLATE_CHARACTERS, MakoTokenTypes.MAKO_INJECTION_IN_HTML);

  MakoElementType EXPRESSION_SUBSTITUTION = new MakoElementType("EXPRESSION_SUBSTITUTION");

  MakoElementType PYTHON_TAG = new MakoElementType("PYTHON_TAG");

  MakoElementType TAG_BLOCK = new MakoElementType("TAG_BLOCK");

  /**
   * Unlike the rest, this is a Python stub element type, so Mako function definitions become
   * PyFunction nodes that can be stored as PyFunctionStub stubs.
   */
  PyStubElementType<PyFunctionStub, PyFunction> MAKO_FUNCTION = new MakoFunctionElementType();


  MakoElementType OPEN_TAG = new MakoElementType("OPEN_TAG");
  MakoElementType CLOSE_TAG = new MakoElementType("CLOSE_TAG");

  MakoElementType TAG_ATTRIBUTE = new MakoElementType("TAG_ATTRIBUTE");

  MakoElementType TAG_ATTRIBUTE_VALUE = new MakoElementType("TAG_ATTRIBUTE_VALUE");

  MakoElementType CONTROL_BLOCK = new MakoElementType("CONTROL_BLOCK");

  MakoElementType MAKO_STATEMENT_LIST = new MakoElementType("MAKO_STATEMENT_LIST");

  MakoElementType TEXT = new MakoElementType("TEXT");

  MakoElementType FUNCTION_NAME = new MakoElementType("FUNCTION_NAME");
  MakoElementType FUNCTION_PARAM = new MakoElementType("FUNCTION_PARAM");
  MakoElementType FUNCTION_SIGNATURE = new MakoElementType("FUNCTION_SIGNATURE");

  MakoElementType REFERENCE = new MakoElementType("REFERENCE");
}
