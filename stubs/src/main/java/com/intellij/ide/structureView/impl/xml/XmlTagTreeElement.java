// Stand-in for the IDE host's XmlTagTreeElement: the structure view node of an XML tag; its children are the ones
// getChildrenBase gives.
package com.intellij.ide.structureView.impl.xml;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;

public abstract class XmlTagTreeElement implements StructureViewTreeElement {
  private final XmlTag myTag;

  protected XmlTagTreeElement(XmlTag tag) {
    myTag = tag;
  }

  @Override
  public XmlTag getValue() {
    return myTag;
  }

  public abstract Collection<StructureViewTreeElement> getChildrenBase();

  @Override
  public StructureViewTreeElement[] getChildren() {
    return getChildrenBase().toArray(new StructureViewTreeElement[0]);
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return myTag.getText();
      }
    };
  }
}
