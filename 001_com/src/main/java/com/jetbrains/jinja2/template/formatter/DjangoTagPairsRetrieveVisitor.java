/*
 * Visitor that collects groups of tag elements that belong together as its base class reports
 * them. Each plain open and close pair becomes a two-element array. When else-like tags have been
 * reported for an if, they are placed between it and its closing tag. An else is only included if
 * it is reported before its if closes.
 */
package com.jetbrains.jinja2.template.formatter;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.jinja2.template.DjangoTemplateCloseTagHandlingVisitor;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTagPairsRetrieveVisitor extends DjangoTemplateCloseTagHandlingVisitor
{
  private final List<PsiElement[]> myTagPairs = new ArrayList<>();
  /**
   * Each open if tag maps to its else tags, kept in the order they were added to its value
   * collection.
   */
  private final MultiMap<DjangoTagName, DjangoTagName> myIfToElseMap = MultiMap.create();

  public List<PsiElement[]> getTagPairs()
  {
    return myTagPairs;
  }

  @Override
  protected void handleElseWithIf(@NotNull final DjangoTagName ifTag, @NotNull final DjangoTagName elseTag)
  {
    myIfToElseMap.putValue(ifTag, elseTag);
  }

  @Override
  protected void handleTagClosed(@NotNull final DjangoTagName openTag, @NotNull final DjangoTagName closeTag)
  {
    final DjangoTagElementImpl open = getTagElement(openTag);
    final DjangoTagElementImpl close = getTagElement(closeTag);
    if (myIfToElseMap.containsKey(openTag))
    {
      // mapping from if
      final Collection<DjangoTagName> elseTags = myIfToElseMap.get(openTag);
      // For example, an if with two else tags gives length 4: [if, else1, else2, endif], with the
      // else tags filling indexes 1 and 2.
      final PsiElement[] elements = new PsiElement[elseTags.size() + 2];
      elements[0] = open;
      elements[elements.length - 1] = close;
      int index = 1;
      for (final DjangoTagName tag : elseTags)
        elements[index++] = getTagElement(tag);
      myTagPairs.add(elements);
      // Once used, the entry is dropped so the map holds only ifs that have not closed yet.
      myIfToElseMap.remove(openTag);
    }
    else
      myTagPairs.add(new PsiElement[]{open, close});      // generic {% tag %} .... {% endtag %} structure
  }
}
