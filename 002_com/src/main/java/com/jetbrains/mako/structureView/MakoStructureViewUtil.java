/*
 * Range helpers that link the Mako PSI tree with the template data language tree of the same file.
 * Both finders start at the leaf that the view provider finds at an element's start offset in the
 * requested language. They climb to a large enclosing element, then walk right through its
 * siblings while they end within the element's range. inXmlTag and inMakoTag test whether an
 * element's range lies inside a tag of the other tree, so callers can leave enclosed elements to
 * that tag's node.
 */
package com.jetbrains.mako.structureView;

import com.google.common.collect.Lists;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoStructureViewUtil {

  /**
   * True when some XmlTag in the list covers the element's range, equal ranges included; entries
   * that are not tags are ignored, and an empty list gives false.
   */
  public static boolean inXmlTag(PsiElement makoElement, List<PsiElement> xmlElements) {
    for(PsiElement xmlElement: xmlElements) {
      if(xmlElement instanceof XmlTag && xmlElement.getTextRange().contains(makoElement.getTextRange())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Mirror of inXmlTag: only Mako code blocks and tag blocks count as enclosing.
   */
  public static boolean inMakoTag(PsiElement xmlElement, List<PsiElement> makoTags) {
    for(PsiElement makoElement: makoTags) {
        if((makoElement instanceof  MakoCodeBlock ||
            makoElement instanceof  MakoTagBlock) &&
               makoElement.getTextRange().contains(xmlElement.getTextRange())) {
            return true;
        }
    }
    return false;
  }

  public static List<PsiElement> findAllElementsInsideOfLanguage(PsiElement element,
                                                                 TemplateLanguageFileViewProvider viewProvider, Language language) {
    // This is the leaf of the given language's tree at the element's start offset, or null when
    // that tree has nothing there, in which case the list stays empty.
    PsiElement innerElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), language);
    List<PsiElement> list = Lists.newArrayList();
    if(innerElement != null) {
      PsiElement biggestInner = biggestElementInside(element, innerElement);
      // Collection stops at the first sibling that ends past the element, or at the end of the
      // sibling chain.
      while(biggestInner != null &&
            biggestInner.getTextRange().getEndOffset() <=element.getTextRange().getEndOffset()) {
        list.add(biggestInner);
        biggestInner = biggestInner.getNextSibling();
      }
    }

    return list;
  }

  // Climbs to the topmost ancestor whose range does not strictly contain the element's range
  @NotNull
  private static PsiElement biggestElementInside(@NotNull  PsiElement element, @NotNull PsiElement innerElement) {
    // Example: for a Mako range 10..50, a leaf at 10..15 climbs to its tag at 10..30, because
    // 10..30 does not strictly contain 10..50, then stops since the tag's parent at 0..100 does.
    // Climbing also stops just below an XmlDocument or at the tree root.
    while(innerElement.getParent() != null && !(innerElement.getParent() instanceof XmlDocument) &&
            innerElement.getParent().getTextRange() != null &&
          !containsButNotEqual(innerElement.getParent().getTextRange(), element.getTextRange())){
      innerElement = innerElement.getParent();
    }

    return innerElement;
  }

  private static boolean containsButNotEqual(@NotNull  TextRange biggerRange, @NotNull  TextRange smallerRange) {
    // For example, [0,10] against [2,5] gives true, but [2,5] against itself gives false.
    return biggerRange.contains(smallerRange) && !biggerRange.equals(smallerRange);
  }

  public static List<PsiElement> findAllElementsInsideTemplateChars(PsiElement element,
                                                                    TemplateLanguageFileViewProvider viewProvider, Language language) {
    PsiElement innerElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), language);
    List<PsiElement> list = Lists.newArrayList();
    // Unlike findAllElementsInsideOfLanguage, the climb ignores the element's range. If the
    // topmost element ends past the text, for example text 0..20 and tag 5..40, the loop adds
    // nothing.
    PsiElement biggestInner = biggestElementInsideTemplateChars(innerElement);
    while (biggestInner != null && biggestInner.getTextRange().getEndOffset() <= element.getTextRange().getEndOffset()) {
      list.add(biggestInner);
      biggestInner = biggestInner.getNextSibling();
    }
    return list;
  }

  // Climbs to the topmost ancestor below the XML document
  @NotNull
  private static PsiElement biggestElementInsideTemplateChars(@NotNull  PsiElement innerElement) {
    while(innerElement.getParent() != null && !(innerElement.getParent() instanceof XmlDocument) &&
            innerElement.getParent().getTextRange() != null) {
        innerElement = innerElement.getParent();
    }

    return innerElement;
  }

}
