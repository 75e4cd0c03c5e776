// Stand-in for the YAML plug-in's YAMLMappingImpl: a block or flow mapping of key/value pairs.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

import java.util.Collection;
import java.util.List;

/**
 * Finds a pair by scanning child pairs for the first exact key match.
 */
public class YAMLMappingImpl extends ASTWrapperPsiElement implements YAMLMapping {
  public YAMLMappingImpl(ASTNode node) {
    super(node);
  }

  @Override
  public Collection<YAMLKeyValue> getKeyValues() {
    return List.of(findChildrenByClass(YAMLKeyValue.class));
  }

  @Override
  public YAMLKeyValue getKeyValueByKey(String keyText) {
    for (YAMLKeyValue keyValue : getKeyValues()) {
      if (keyText.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }
}
