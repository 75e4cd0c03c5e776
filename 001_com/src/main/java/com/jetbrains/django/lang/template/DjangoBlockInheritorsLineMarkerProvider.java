/*
 * Adds gutter markers to template block names that other templates define too, and lets the user
 * jump to those definitions. The fast pass returns nothing, so all markers come from
 * collectSlowLineMarkers. It passes each block-name element to
 * DjangoBlockInheritanceIndex.getItemsByName and creates a marker only when that search finds
 * something. Clicking the marker opens a popup of the found blocks, each rendered by its file name
 * and file icon.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritorsLineMarkerProvider implements LineMarkerProvider {
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Returning null leaves all markers to the slow pass, where the definition search runs.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
    for (PsiElement element : elements) {
      if (element instanceof Jinja2BlockNameImpl) {
        collectClassMarkers(result, (Jinja2BlockNameImpl)element);
      }
    }
  }

  private static void collectClassMarkers(Collection<? super LineMarkerInfo<?>> result,
                                          Jinja2BlockNameImpl djangoBlockName) {

    final List<Jinja2BlockNameImpl> subBlocks = DjangoBlockInheritanceIndex.getItemsByName(djangoBlockName);
    // A block with no other definitions gets no marker.
    if (!subBlocks.isEmpty()) {
      result.add(createImplementationMarker(djangoBlockName, subBlocks));
    }
  }

  @NotNull
  private static LineMarkerInfo<?> createImplementationMarker(Jinja2BlockNameImpl djangoBlockName,
                                                              final List<? extends Jinja2BlockNameImpl> items) {
      // The marker is attached to the first leaf of the block name, and its range is that leaf's
      // text range.
      PsiElement element = PsiTreeUtil.getDeepestFirst(djangoBlockName);
    return new LineMarkerInfo<>(
      element, element.getTextRange(),
      AllIcons.Gutter.ImplementedMethod,
      (Function<PsiElement, String>)methodSelectedInEditor -> DjangoBundle.message("django.block.is.overridden"),
      (MouseEvent e, PsiElement elt) -> {
        // The list is filtered when the marker is clicked, so entries whose PSI became invalid
        // since the search are dropped, and the title count shows what remains.
        items.removeIf(o -> !o.isValid());
        PsiElementListNavigator.openTargets(e,
                                            items.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY),
                                            DjangoBundle.message("django.block.inheritors.navigation.title",
                                                              djangoBlockName.getName(),
                                                              items.size()),
                                            DjangoBundle.message("django.block.inheritors.navigation.findUsage.title",
                                                              djangoBlockName.getName()),
                                            new BlockCellRenderer());
      },
      GutterIconRenderer.Alignment.RIGHT);
  }

  /**
   * Shows each target by its containing file name and icon, and falls back to the default text and
   * icon when there is no containing file.
   */
  private static class BlockCellRenderer extends DefaultPsiElementCellRenderer {
    @Override
    public String getElementText(PsiElement element) {
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getName();
      }
      return super.getElementText(element);
    }

    @Override
    protected Icon getIcon(PsiElement element) {
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getIcon(getIconFlags());
      }
      return super.getIcon(element);
    }
  }
}
