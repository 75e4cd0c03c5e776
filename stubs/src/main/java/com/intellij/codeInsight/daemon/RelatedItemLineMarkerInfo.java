// Stand-in for the IDE host's RelatedItemLineMarkerInfo: a gutter mark on an element, with its tooltip, where a
// click goes and the related items it adds to "Go to Related".
package com.intellij.codeInsight.daemon;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import javax.swing.Icon;

/**
 * Unlike the host's class, this one does not extend LineMarkerInfo, and it drops the icon and
 * alignment.
 */
public class RelatedItemLineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final List<GotoRelatedItem> myTargets;

  public RelatedItemLineMarkerInfo(T element, TextRange range, Icon icon, int updatePass, Function<? super T, String> tooltipProvider,
                                   GutterIconNavigationHandler<T> navigationHandler, GutterIconRenderer.Alignment alignment,
                                   Collection<? extends GotoRelatedItem> targets) {
    myElement = element;
    myRange = range;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navigationHandler;
    myTargets = new ArrayList<>(targets);
  }

  public T getElement() { return myElement; }

  public TextRange getRange() { return myRange; }

  public String getLineMarkerTooltip() { return myTooltipProvider == null ? null : myTooltipProvider.apply(myElement); }

  /**
   * Gives null for any other handler type; the host returns whatever handler was given.
   */
  public DefaultGutterIconNavigationHandler<T> getNavigationHandler() {
    return myNavigationHandler instanceof DefaultGutterIconNavigationHandler ? (DefaultGutterIconNavigationHandler<T>)myNavigationHandler : null;
  }

  public Collection<GotoRelatedItem> createGotoRelatedItems() { return myTargets; }
}
