/*
 * Marks a template file with a gutter icon that leads back to the Python code referencing it. For
 * each PsiFile element, DjangoTemplateManager supplies the set of referencing elements; if that
 * set is non-empty, a marker spanning the whole file gets a tooltip listing each referrer, a
 * chooser popup with the same labels, and goto-related items. Labels take the form "function in
 * dir/file". A local marker subclass defines equality by virtual file and range, which lets
 * collectNavigationMarkers skip a marker already in the result.
 */
package com.jetbrains.django.annotator;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.codeInsight.PyElementListCellRenderer;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewLineMarkerProvider extends RelatedItemLineMarkerProvider {

  /**
   * Builds the label for a usage, e.g. a usage inside `index` in `polls/views.py` gives "index in
   * polls/views.py" (the platform file separator is used); a usage outside any function gives just
   * "polls/views.py".
   */
  private static String getReferenceViewName(PsiElement usage) {
    final PsiFile file = usage.getContainingFile();
    String name = file.getName();
    if (file.getParent() != null) {
      name = file.getParent().getName() + File.separator + name;
    }
    PyFunction func = PsiTreeUtil.getParentOfType(usage, PyFunction.class);
    if (func != null) {
      name = func.getName() + " in " + name;
    }
    return name;
  }

  @Override
  protected void collectNavigationMarkers(@NotNull final PsiElement element,
                                          @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
    // Only file elements get a marker, and the contains check relies on the custom equals defined
    // in getViewLineMarker.
    if (element instanceof PsiFile) {
      final RelatedItemLineMarkerInfo lineMarker = getViewLineMarker((PsiFile)element);
      if (lineMarker != null && !result.contains(lineMarker)) {
        result.add(lineMarker);
      }
    }
  }

  /**
   * Tooltip text built from the referencing elements; the file argument itself is ignored.
   */
  private static class ViewTooltipProvider implements Function<PsiFile, String> {
    private final Set<NavigatablePsiElement> myUsages;

    ViewTooltipProvider(Set<NavigatablePsiElement> usages) {
      myUsages = usages;
    }

    @Override
    public String fun(PsiFile psiFile) {
      // A single usage gives plain text; several give an HTML list with one indented line per
      // usage, in the set's iteration order.
      if (myUsages.size() == 1) {
        return "Referenced from " + getReferenceViewName(myUsages.iterator().next());
      }
      else {
        StringBuilder result = new StringBuilder("<html>" + "Referenced from:");
        for (PsiElement usage : myUsages) {
          result.append("<br>&nbsp;&nbsp;").append(getReferenceViewName(usage));
        }
        return result.toString();
      }
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<PsiFile> getViewLineMarker(final PsiFile file) {
    final TypeEvalContext context = TypeEvalContext.codeAnalysis(file.getProject(), file);
    // An empty reference set means the file is not referenced, and no marker is created.
    final Set<NavigatablePsiElement> references = DjangoTemplateManager.getTemplateReferences(file, null, context);
    if (!references.isEmpty()) {
      // Local marker type whose equality lets an already-collected marker for the same file and
      // range be recognized.
      class DjangoRelatedItemLineMarkerInfo extends RelatedItemLineMarkerInfo<PsiFile> {
        private final PsiFile myFile;
        private final TextRange myRange;

        private DjangoRelatedItemLineMarkerInfo(@NotNull final PsiFile element,
                                                @NotNull final TextRange range,
                                                @Nullable final Icon icon,
                                                final int updatePass,
                                                @Nullable final Function<? super PsiFile, String> tooltipProvider,
                                                @Nullable final GutterIconNavigationHandler<PsiFile> navHandler,
                                                @NotNull final GutterIconRenderer.Alignment alignment,
                                                @NotNull final Collection<? extends GotoRelatedItem> targets) {
          super(element, range, icon, updatePass, tooltipProvider, navHandler, alignment, targets);
          myFile = element;
          myRange = range;
        }

        @Override
        public boolean equals(final Object o) {
          if (this == o) return true;
          if (o == null || getClass() != o.getClass()) return false;

          DjangoRelatedItemLineMarkerInfo that = (DjangoRelatedItemLineMarkerInfo)o;

          assert myFile != null;
          assert that.myFile != null;

          // Files count as different only when both have virtual files and those differ; if either
          // lacks one, equality rests on the text range alone.
          if (myFile.getVirtualFile() != null &&
              that.myFile.getVirtualFile() != null &&
              !myFile.getVirtualFile().equals(that.myFile.getVirtualFile())) {
            return false;
          }
          return myRange.equals(that.myRange);
        }

        @Override
        public int hashCode() {
          int result = myFile.hashCode();
          result = 31 * result + myRange.hashCode();
          return result;
        }
      }
      // The marker covers the file's whole text range and uses the Python file icon.
      return new DjangoRelatedItemLineMarkerInfo(file, file.getTextRange(),
                                                 PythonFileType.INSTANCE.getIcon(),
                                                 11, new ViewTooltipProvider(references),
                                                 new DefaultGutterIconNavigationHandler<PsiFile>(references, "Select View") {
                                                   @Override
                                                   protected PyElementListCellRenderer createListCellRenderer() {
                                                     return new PyElementListCellRenderer() {
                                                       public String getElementText(PsiElement element) {
                                                         String name = getReferenceViewName(element);
                                                         // Falls back to the renderer's default text when no
                                                         // label is produced.
                                                         return name != null ? name : super.getElementText(element);
                                                       }
                                                     };
                                                   }
                                                 }, GutterIconRenderer.Alignment.RIGHT, GotoRelatedItem.createItems(references));
    }
    return null;
  }
}
