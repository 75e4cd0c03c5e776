/*
 * Structure view model for a Django template whose markup is XML. The XML file is the model's own
 * file, and the Django PSI is kept alongside and used only to build the root node and to resolve
 * the caret. Caret lookup is refined so that a caret inside embedded template markup resolves to
 * the Django element under it rather than to the whole embedded region. Only alphabetical sorting
 * is offered.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewExtension;
import com.intellij.ide.structureView.StructureViewFactoryEx;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.structureView.impl.xml.DtdFileTreeElement;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.lang.dtd.DTDLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.templateLanguages.OuterLanguageElementImpl;
import com.intellij.psi.xml.XmlAttlistDecl;
import com.intellij.psi.xml.XmlConditionalSection;
import com.intellij.psi.xml.XmlElementDecl;
import com.intellij.psi.xml.XmlEntityDecl;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStructureViewTreeModel extends TextEditorBasedStructureViewModel {

  @NotNull
  private final XmlFile myFile;
  @NotNull
  private final PsiFile myDjangoPsi;

  public DjangoStructureViewTreeModel(@NotNull XmlFile file,
                                      @NotNull PsiFile psi,
                                      @Nullable Editor editor) {
    super(editor, file);
    myFile = file;
    myDjangoPsi = psi;
  }

  /**
   * Element types the base model accepts as caret targets; OuterLanguageElement is included so
   * embedded template markup can be matched and then refined in getCurrentEditorElement.
   */
  private static final Class[] myClasses = {
    XmlTag.class, XmlFile.class,
    XmlEntityDecl.class, XmlElementDecl.class, XmlAttlistDecl.class, XmlConditionalSection.class, OuterLanguageElement.class
  };
  private static final Sorter[] mySorters = new Sorter[]{Sorter.ALPHA_SORTER};


  @NotNull
  @Override
  public StructureViewTreeElement getRoot() {
    // A DTD file gets the platform's DTD tree, and the Django PSI is ignored.
    if (myFile.getLanguage() == DTDLanguage.INSTANCE) {
      return new DtdFileTreeElement(myFile);
    }

    return new DjangoXmlFileTreeElement(myFile, myDjangoPsi);
  }

  @Override
  public boolean shouldEnterElement(Object element) {
    // Only XML tags with at least one sub-tag report true; anything else, including Django markup,
    // reports false.
    if (element instanceof XmlTag) {
      return ((XmlTag)element).getSubTags().length > 0;
    }
    return false;
  }

  /**
   * Returns the XML view, not the Django view, so base-class lookups run against the XML tree.
   */
  protected PsiFile getPsiFile() {
    return myFile;
  }

  @Override
  @NotNull
  protected Class[] getSuitableClasses() {
    return myClasses;
  }


  @Override
  public Object getCurrentEditorElement() {
    Object editorElement = super.getCurrentEditorElement();
    // For an XML tag, each registered XmlTag structure view extension may substitute its own
    // element; the first non-null answer wins, otherwise the tag itself falls through to the final
    // return.
    if (editorElement instanceof XmlTag) {
      final Collection<StructureViewExtension> structureViewExtensions =
        StructureViewFactoryEx.getInstanceEx(myFile.getProject()).getAllExtensions(XmlTag.class);
      for (StructureViewExtension extension : structureViewExtensions) {
        final Object element = extension.getCurrentEditorElement(getEditor(), (XmlTag)editorElement);
        if (element != null) return element;
      }
    }
    else if (editorElement instanceof OuterLanguageElementImpl) {
      final OuterLanguageElementImpl el = (OuterLanguageElementImpl)editorElement;
      final int offset = getEditor().getCaretModel().getOffset();
      final List<PsiElement> list = DjangoTemplatePsiUtil.findAllDjangoElementsInsideOuterLanguageElement(el, myDjangoPsi);
      for (PsiElement e : list) {
        if (e.getTextRange().contains(offset)) {
          return e;
        }
      }
    }
    return editorElement;
  }


  @NotNull
  @Override
  public Sorter[] getSorters() {
    return mySorters;
  }
}
