// Stand-in for the YAML plug-in's YAMLKeyValueImpl: a key, its colon and its value (none where it is empty).
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.parser.YAMLParser;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLKeyValueImpl extends ASTWrapperPsiElement implements YAMLKeyValue {
  public YAMLKeyValueImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getKeyText() {
    ASTNode key = getNode().getFirstChildNode();
    if (key == null || key.getElementType() == YAMLTokenTypes.COLON) return "";
    return key.getElementType() == YAMLTokenTypes.SCALAR_KEY ? YAMLParser.scalarValue(key.getText()) : key.getText();
  }

  /** The value after the colon. */
  @Override
  public YAMLValue getValue() {
    boolean colon = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (colon && child instanceof YAMLValue value) return value;
      if (child.getNode().getElementType() == YAMLTokenTypes.COLON) colon = true;
    }
    return null;
  }

  /** A scalar's value; the text of another value; "" where there is none. */
  @Override
  public String getValueText() {
    YAMLValue value = getValue();
    return value instanceof YAMLScalarImpl scalar ? scalar.getTextValue() : value != null ? value.getText() : "";
  }

  /** The references the registered reference providers give the pair. */
  @Override
  public PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  @Override
  public String toString() {
    return "YAML key value: " + getKeyText();
  }
}
