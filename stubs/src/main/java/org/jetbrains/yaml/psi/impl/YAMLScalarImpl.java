// Stand-in for the YAML plug-in's YAMLScalarImpl: a plain, quoted or block scalar value.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.parser.YAMLParser;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLScalarImpl extends ASTWrapperPsiElement implements YAMLValue {
  public YAMLScalarImpl(ASTNode node) {
    super(node);
  }

  /** The scalar's value: quotes and escapes taken off, lines folded. */
  public String getTextValue() {
    return YAMLParser.scalarValue(getText());
  }
}
