/*
 * Adds a gutter marker to a Python view function in a Pyramid project that jumps to the template
 * named in its view_config decorator. collectNavigationMarkers hands each element to
 * collectLineMarkersForElement. That method keeps only functions in projects that
 * PyramidUtils.isPyramidProject accepts, reads the renderer string from a matching decorator and
 * resolves it to a file. It then adds one marker on the function's name for each decorator that
 * resolves. Resolution first tries a folder named after the project under the base directory, then
 * the module's template folders in order.
 */
package com.jetbrains.pyramid.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ConstantFunction;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PyramidViewLineMarkerProvider extends RelatedItemLineMarkerProvider {
  @Override
  protected void collectNavigationMarkers(@NotNull final PsiElement element,
                                          @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
    collectLineMarkersForElement(result, element);
  }

  /**
   * Static entry point; adds nothing unless the element is a decorated function in a project that
   * passes the Pyramid layout check.
   */
  public static void collectLineMarkersForElement(final Collection<? super RelatedItemLineMarkerInfo> result,
                                                  final PsiElement element) {
    if (!(element instanceof PyFunction)) {
      return;
    }
    if (!PyramidUtils.isPyramidProject(element)) {
      return;
    }
    final PyFunction function = ((PyFunction)element);
    final PyDecoratorList decoratorList = function.getDecoratorList();
    if (decoratorList == null) {
      return;
    }
    for (PyDecorator decorator : decoratorList.getDecorators()) {
      final QualifiedName decoratorQualifiedName = decorator.getQualifiedName();
      // Accepts both the bare name view_config and the dotted form view.view_config.
      if (decoratorQualifiedName != null && (decoratorQualifiedName.matches("view_config") ||
                                           decoratorQualifiedName.matches("view", "view_config"))) {
        // The renderer is read from positional index 1 or from the renderer keyword, and only when
        // it is a string literal.
        final PyStringLiteralExpression rendererArgument = decorator.getArgument(1, "renderer", PyStringLiteralExpression.class);
        // A matching decorator without a string renderer ends the whole scan, so later decorators
        // on the same function are not examined.
        if (rendererArgument == null) return;

        Project project = element.getProject();
        final String templateName = rendererArgument.getStringValue();

        // Look in the project's app directory first, then in the module's template folders
        VirtualFile templateFile = project.getBaseDir().findFileByRelativePath(project.getName() + "/" + templateName);
        if (templateFile == null) {
          final Module module = ModuleUtilCore.findModuleForPsiElement(element);
          final List<VirtualFile> list = TemplatesService.getInstance(module).getTemplateFolders();
          // The first template folder that contains the relative path wins, and the remaining
          // folders are skipped.
          for (VirtualFile root : list) {
            final VirtualFile virtualFile = root.findFileByRelativePath(templateName);
            if (virtualFile != null) {
              templateFile = virtualFile;
              break;
            }
          }
        }

        // An unresolved template also returns instead of moving on to the next decorator.
        if (templateFile == null) {
          return;
        }

        final PsiFile templatePsi = PsiManager.getInstance(project).findFile(templateFile);
        if (templatePsi == null) {
          return;
        }
        final String tooltip = "Goto template";
        final PsiElement viewIdentifier = function.getNameIdentifier();
        // The marker is anchored on the function name, so a function without a name identifier
        // gets no marker.
        if (viewIdentifier != null) {
          // Uses a fixed HTML icon and a constant tooltip, aligned right, and offers the single
          // template both as the click target and as a related item grouped under Views.
          final RelatedItemLineMarkerInfo<PsiElement> info =
            new RelatedItemLineMarkerInfo<>(viewIdentifier, viewIdentifier.getTextRange(),
                                            AllIcons.FileTypes.Html /* do we actually know the file type for sure? */,
                                            11,
                                            new ConstantFunction(tooltip),
                                            new DefaultGutterIconNavigationHandler(Lists.newArrayList(templatePsi), tooltip),
                                            GutterIconRenderer.Alignment.RIGHT,
                                            GotoRelatedItem.createItems(Lists.newArrayList(templatePsi), "Views"));
          result.add(info);
        }
      }
    }
  }
}
