/*
 * Structure view node for an XML tag in a Django template, whose children mix nested XML tags with
 * named Django tags found in template markup embedded in the XML. Children are found by walking
 * the PSI below the tag, descending through other elements but stopping at each XML tag and each
 * embedded template region. XML tags map back to this class, so the same walk repeats at every
 * level, while Django tags become DjangoTagTreeElement leaves.
 */
package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.xml.XmlTagTreeElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.python.psi.impl.PyPsiUtils;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoXmlTagTreeElement extends XmlTagTreeElement {
  public DjangoXmlTagTreeElement(@NotNull XmlTag tag) {
    super(tag);
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    return getInnerChildren(getElement());
  }


  public static Collection<StructureViewTreeElement> getInnerChildren(final PsiElement element) {
    final List<PsiElement> result = Lists.newArrayList();

    PyPsiUtils.assertValid(element);
    // A null or invalid element yields an empty collection.
    if (element != null && element.isValid()) {
      element.acceptChildren(new PsiElementVisitor() {
        @Override
        public void visitElement(PsiElement element) {
          // An XML tag is taken but not descended into; its own node lists its contents, so a
          // nested tag appears only under its nearest XML ancestor.
          if (element instanceof XmlTag) {
            result.add(element);
          }
          else if (element instanceof OuterLanguageElement &&
                   element.getContainingFile().getViewProvider() instanceof TemplateLanguageFileViewProvider) {
            processDjangoInjection(element, result);
          }
          else {
            element.acceptChildren(this);
          }
        }
      });
    }
    return createStructureViewTreeElements(result);
  }

  /**
   * Searches the file's Django view for elements lying inside the given outer-language element and
   * collects every Django tag within them, at any depth, that has a tag-name child; unnamed tags
   * are dropped.
   */
  public static void processDjangoInjection(PsiElement element, List<PsiElement> result) {
    final List<PsiElement> list = DjangoTemplatePsiUtil
      .findAllDjangoElementsInsideOuterLanguageElement(element, ((TemplateLanguageFileViewProvider)element.getContainingFile()
        .getViewProvider()));
    for (PsiElement el : list) {
      final Collection<DjangoTagElementImpl> djangoTags = PsiTreeUtil.collectElementsOfType(el, DjangoTagElementImpl.class);
      for (DjangoTagElementImpl tagElement : djangoTags) {
        if (isNamedTag(tagElement)) {
          result.add(tagElement);
        }
      }
    }
  }

  private static boolean isNamedTag(DjangoTagElementImpl tagElement) {
    return PsiTreeUtil.findChildOfType(tagElement, DjangoTagName.class) != null;
  }


  /**
   * Keeps input order. Only XmlTag and DjangoTagElementImpl are expected, which are the only types
   * getInnerChildren adds; any other element type throws.
   */
  public static Collection<StructureViewTreeElement> createStructureViewTreeElements(List<PsiElement> result) {
    return ContainerUtil.map2List(result, (Function<PsiElement, StructureViewTreeElement>)element -> {
      if (element instanceof XmlTag) {
        return new DjangoXmlTagTreeElement(((XmlTag)element));
      }
      if (element instanceof DjangoTagElementImpl) {
        return new DjangoTagTreeElement(((DjangoTagElementImpl)element));
      }
      throw new IllegalStateException("should be one of two types");
    });
  }
}
