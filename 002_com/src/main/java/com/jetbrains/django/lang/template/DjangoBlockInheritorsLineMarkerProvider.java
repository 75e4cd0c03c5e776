/*
 * Adds gutter markers to Django template block names that other templates override.
 * getLineMarkerInfo produces nothing, so markers come only from the slow pass. In that pass each
 * block-name element is searched through DjangoBlockInheritanceIndex.getItemsByName, and a marker
 * is added only when the search finds something. Clicking the marker opens a navigation popup over
 * the found blocks, rendered by containing file name and file icon.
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
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritorsLineMarkerProvider implements LineMarkerProvider {
  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    // No marker is produced on the fast pass; every marker is built in collectSlowLineMarkers.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
    for (PsiElement element : elements) {
      if (element instanceof DjangoBlockNameImpl) {
        collectClassMarkers(result, (DjangoBlockNameImpl) element);
      }
    }
  }

  private static void collectClassMarkers(Collection<LineMarkerInfo> result, DjangoBlockNameImpl djangoBlockName) {
    List<DjangoBlockNameImpl> subBlocks = DjangoBlockInheritanceIndex.getItemsByName(djangoBlockName);
    // A block with no overriding definitions gets no marker at all, rather than a marker with an
    // empty list.
    if (!subBlocks.isEmpty()) {
      result.add(createImplementationMarker(djangoBlockName, subBlocks));
    }
  }

  @NotNull
  private static LineMarkerInfo createImplementationMarker(DjangoBlockNameImpl djangoBlockName, List<DjangoBlockNameImpl> items) {
    // The marker is attached to the deepest first leaf of the block name, and its range is that
    // leaf's text range.
    PsiElement anchor = PsiTreeUtil.getDeepestFirst(djangoBlockName);
    return new LineMarkerInfo<>(anchor,
                                 anchor.getTextRange(),
                                 AllIcons.Gutter.ImplementedMethod,
                                 11,
                                 t -> DjangoBundle.message("django.block.is.overridden"),
                                 (e, elt) -> {
                                   // The list is captured when the marker is built, and edits made
                                   // before the click can invalidate its elements. Dead elements
                                   // are removed in place before navigating, so the count in the
                                   // title covers only the targets still shown.
                                   items.removeIf(o -> !o.isValid());
                                   PsiElementListNavigator.openTargets(e, items.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY),
                                                                       DjangoBundle.message("django.block.inheritors.navigation.title",
                                                                                            djangoBlockName.getName(), items.size()),
                                                                       "Inheritors of " + djangoBlockName.getName(),
                                                                       new BlockCellRenderer());
                                 }, GutterIconRenderer.Alignment.RIGHT);
  }

  /**
   * Lists each target by its containing file name and icon, since the block names themselves are
   * identical; an element without a file falls back to the default text and icon.
   */
  private static class BlockCellRenderer extends DefaultPsiElementCellRenderer {
    @Override
    public String getElementText(PsiElement element) {
      PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getName();
      }
      return super.getElementText(element);
    }

    @Override
    protected Icon getIcon(PsiElement element) {
      PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getIcon(getIconFlags());
      }
      return super.getIcon(element);
    }
  }
}
