/*
 * Structure-view node for an XML tag in a Mako template. Its children mix nested XML tags with the
 * Mako code blocks and tag blocks found in the Mako tree over the tag's range. Each side is
 * filtered against the other's ranges, so an element enclosed by a node of the other kind is left
 * to that node. Results are keyed by text offset in a TreeMap to order them.
 */
package com.jetbrains.mako.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.xml.XmlTagTreeElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class MakoXmlTagTreeElement extends XmlTagTreeElement {

  private final XmlTag myElement;
  private final TemplateLanguageFileViewProvider myViewProvider;

  public MakoXmlTagTreeElement(XmlTag element, TemplateLanguageFileViewProvider viewProvider) {
    super(element);
    myElement = element;
    myViewProvider = viewProvider;
  }

  @NotNull
  public Collection<StructureViewTreeElement> getChildrenBase() {
    final Map<Integer, StructureViewTreeElement> result = new TreeMap<Integer, StructureViewTreeElement>();

    // Reversed so that, among entries with the same offset, the one earlier in the document is put
    // last and kept.
    PsiElement[] children = ArrayUtil.reverseArray(myElement.getChildren());

    // Mako elements are looked up in the base-language tree over the full range of this tag.
    List<PsiElement> makoTags = MakoStructureViewUtil.findAllElementsInsideOfLanguage(myElement, myViewProvider, myViewProvider.getBaseLanguage());

    // XML tags nested in a Mako block are shown under that block instead
    for(PsiElement child : children) {
        // Only direct XmlTag children become nodes; text and attributes are skipped.
        if(!MakoStructureViewUtil.inMakoTag(child, makoTags) && child instanceof XmlTag) {
            result.put(child.getTextOffset(), new MakoXmlTagTreeElement((XmlTag)child, myViewProvider));
        }
    }

    // Mako entries are put after the XML ones, so at an equal offset the Mako node replaces the
    // XML one.
    for(PsiElement makoElement : makoTags) {
        // Mako elements inside any child XML tag are left for that child's own node.
        if(!MakoStructureViewUtil.inXmlTag(makoElement, Lists.newArrayList(children))) {
            if((makoElement instanceof  MakoCodeBlock ||
                    makoElement instanceof MakoTagBlock)) {
                NavigatablePsiElement namedElement = (NavigatablePsiElement) makoElement;
                String name = namedElement.getName();
                String nameToPresent = !StringUtil.isEmptyOrSpaces(name) ? name : namedElement.getText();
                // Blocks whose name and text are both blank get no node.
                if (!StringUtil.isEmptyOrSpaces(nameToPresent)) {
                    result.put(namedElement.getTextOffset(), new MakoStructureViewElement(namedElement, myViewProvider));
                }
            }
        }
    }

    // The map's values are returned in ascending offset order.
    Collection collection = result.values();

    return collection;
  }
}
