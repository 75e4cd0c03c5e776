// Stand-in for the IDE host's DtdFileTreeElement: the structure view root of a DTD file (no DTD support stands in).
package com.intellij.ide.structureView.impl.xml;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.xml.XmlFile;

import java.util.Collection;
import java.util.List;

public class DtdFileTreeElement extends PsiTreeElementBase<XmlFile> {
  public DtdFileTreeElement(XmlFile file) {
    super(file);
  }

  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // Always empty here; the IDE lists the DTD's declarations.
    return List.of();
  }

  @Override
  public String getPresentableText() {
    return getElement().getName();
  }
}
