// Stand-in for the IDE host's XmlTagTreeElement: the structure view node of an XML tag; its children are the ones
// getChildrenBase gives; it shows the tag's name.
package com.intellij.ide.structureView.impl.xml;

import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.xml.XmlTag;

public abstract class XmlTagTreeElement extends PsiTreeElementBase<XmlTag> {
  protected XmlTagTreeElement(XmlTag tag) {
    super(tag);
  }

  @Override
  public String getPresentableText() {
    return getElement().getName();
  }
}
