// Stand-in for the IDE host's GotoRelatedItem: an element "Go to Related" offers, in a named group.
package com.intellij.navigation;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GotoRelatedItem {
  private final PsiElement myElement;
  private final String myGroup;

  public GotoRelatedItem(PsiElement element, String group) {
    myElement = element;
    myGroup = group;
  }

  public static List<GotoRelatedItem> createItems(Collection<? extends PsiElement> elements, String group) {
    List<GotoRelatedItem> items = new ArrayList<>();
    for (PsiElement element : elements) items.add(new GotoRelatedItem(element, group));
    return items;
  }

  public PsiElement getElement() { return myElement; }

  public String getGroup() { return myGroup; }

  /** The elements as related items outside any group. */
  public static List<GotoRelatedItem> createItems(Collection<? extends PsiElement> elements) {
    return createItems(elements, "");
  }
}
