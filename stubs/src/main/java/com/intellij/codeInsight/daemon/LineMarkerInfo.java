// Stand-in for the IDE host's LineMarkerInfo: a gutter mark on an element, with its tooltip and click handler.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import javax.swing.Icon;

public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;

  /**
   * The icon and alignment are dropped; the host keeps the icon, and this stub has no getIcon.
   */
  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
  }

  public LineMarkerInfo(T element, TextRange range, Icon icon, int updatePass, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    this(element, range, icon, tooltipProvider, navHandler, alignment);
  }

  public T getElement() { return myElement; }

  public TextRange getRange() { return myRange; }

  public String getLineMarkerTooltip() { return myTooltipProvider == null ? null : myTooltipProvider.fun(myElement); }

  public GutterIconNavigationHandler<T> getNavigationHandler() { return myNavigationHandler; }
}
