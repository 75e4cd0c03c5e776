/*
 * Adds a gutter marker on web2py controller functions that leads to the view templates they
 * render. A function qualifies only when its inferred return type matches dict. Its templates are
 * then looked up through two calls to Web2PyUtils.getViewFile, first with the flag true and then
 * false, and each file that resolves to a PSI file becomes a target. The marker is anchored on the
 * function's name identifier, so it appears on the def line.
 */
package com.jetbrains.web2py.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ConstantFunction;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeChecker;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyViewLineMarkerProvider extends RelatedItemLineMarkerProvider {
  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element, @NotNull Collection<? super RelatedItemLineMarkerInfo> result) {
    collectLineMarkersForElement(result, element);
  }

    public static void collectLineMarkersForElement(final Collection<? super RelatedItemLineMarkerInfo> result,
                                                    final PsiElement element) {
    // Markers are produced only for PyFunction elements; any other element leaves result
    // unchanged.
    if (!(element instanceof PyFunction)) return;

    if (Web2PyUtils.isWeb2PyProject(element.getProject())) {
      final RelatedItemLineMarkerInfo<PsiElement> info = createViewMethodLineMarker((PyFunction) element);
      if (info != null) {
        result.add(info);
      }
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<PsiElement> createViewMethodLineMarker(PyFunction pyFunction) {
    final ArrayList<PsiFile> files = Lists.newArrayList();

    // Type inference runs in a code-analysis context scoped to the function's own file, and the
    // same context is passed to the dict match below.
    final TypeEvalContext context = TypeEvalContext.codeAnalysis(pyFunction.getProject(), pyFunction.getContainingFile());
    final PyType type = context.getReturnType(pyFunction);
    // only functions returning a dict render a view
    if (!PyTypeChecker.match(PyBuiltinCache.getInstance(pyFunction).getDictType(), type, context)) return null;

    // The template found with the flag true is added first, so it heads the target list.
    VirtualFile viewFile = Web2PyUtils.getViewFile(pyFunction, true);
    if (viewFile != null) {
      final PsiFile psiFile = pyFunction.getManager().findFile(viewFile);
      if (psiFile != null) {
        files.add(psiFile);
      }
    }

    viewFile = Web2PyUtils.getViewFile(pyFunction, false);
    if (viewFile != null) {
      final PsiFile psiFile = pyFunction.getManager().findFile(viewFile);
      if (psiFile != null) {
        files.add(psiFile);
      }
    }

    // Without any resolved template there is nothing to navigate to, so even a dict-returning
    // function gets no marker.
    if (files.isEmpty()) return null;

    final String msg = "Goto template";
    final PsiElement identifier = pyFunction.getNameIdentifier();
    // A function without a name identifier gets no marker, since the marker's element and range
    // come from that identifier.
    return identifier == null ? null : new RelatedItemLineMarkerInfo<>(identifier,
            identifier.getTextRange(),
            AllIcons.FileTypes.Html,
            11,
            new ConstantFunction<PsiElement, String>(msg),
            new DefaultGutterIconNavigationHandler<>(files, msg),
            GutterIconRenderer.Alignment.RIGHT,
            GotoRelatedItem.createItems(files, "Views")
    );

}

}
