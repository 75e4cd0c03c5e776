// Stand-in for the YAML plug-in's YAMLSequenceImpl: a block or flow sequence of items.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

import java.util.List;

public class YAMLSequenceImpl extends ASTWrapperPsiElement implements YAMLSequence {
  public YAMLSequenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  public List<YAMLSequenceItem> getItems() {
    return List.of(findChildrenByClass(YAMLSequenceItem.class));
  }
}
