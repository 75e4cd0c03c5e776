// Stand-in for the YAML plug-in's YAMLElementTypes: the nodes of the stand-in YAML parser.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

/**
 * Both block scalar styles share one type here; the YAML plug-in has SCALAR_LIST_VALUE for |.
 */
public interface YAMLElementTypes {
  IFileElementType FILE = new IFileElementType("YAML_FILE", YAMLLanguage.INSTANCE);
  IElementType DOCUMENT = new IElementType("Document", YAMLLanguage.INSTANCE);
  /** A block mapping; HASH is a flow mapping ({...}). */
  IElementType MAPPING = new IElementType("Mapping", YAMLLanguage.INSTANCE);
  IElementType HASH = new IElementType("Hash", YAMLLanguage.INSTANCE);
  /** A block sequence; ARRAY is a flow sequence ([...]). */
  IElementType SEQUENCE = new IElementType("Sequence", YAMLLanguage.INSTANCE);
  IElementType ARRAY = new IElementType("Array", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE_ITEM = new IElementType("Sequence item", YAMLLanguage.INSTANCE);
  IElementType KEY_VALUE_PAIR = new IElementType("Key value pair", YAMLLanguage.INSTANCE);
  IElementType SCALAR_PLAIN_VALUE = new IElementType("Plain scalar", YAMLLanguage.INSTANCE);
  IElementType SCALAR_QUOTED_STRING = new IElementType("Quoted string", YAMLLanguage.INSTANCE);
  /** A block scalar (| or >). */
  IElementType SCALAR_TEXT_VALUE = new IElementType("Block scalar", YAMLLanguage.INSTANCE);
}
