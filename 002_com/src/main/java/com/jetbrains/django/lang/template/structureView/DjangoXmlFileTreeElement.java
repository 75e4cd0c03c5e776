package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * File node of a Django template's structure view: the XML tags of its data-language tree and the Django tags of
 * its template fragments, nested by the Django tag pairs of the base-language tree.
 */
public class DjangoXmlFileTreeElement extends PsiTreeElementBase<XmlFile> {
  @NotNull
  private final PsiFile myDjangoPsi;

  /**
   * djangoPsi is the template tree whose tag pairs nest the XML file's children.
   */
  public DjangoXmlFileTreeElement(@NotNull XmlFile file, @NotNull PsiFile djangoPsi) {
    super(file);
    myDjangoPsi = djangoPsi;
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // The children are rebuilt on every call, from both trees.
    return new DjangoXmlRootTreeElement(getElement()).getStructure(myDjangoPsi);
  }

  @Override
  public String getPresentableText() {
    // The node shows the file's name.
    return getElement().getName();
  }
}
