// Stand-in for the YAML plug-in's YAMLDocumentImpl: one document of a YAML file.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLDocumentImpl extends ASTWrapperPsiElement implements YAMLDocument {
  public YAMLDocumentImpl(ASTNode node) {
    super(node);
  }

  @Override
  public YAMLValue getTopLevelValue() {
    return findChildByClass(YAMLValue.class);
  }
}
