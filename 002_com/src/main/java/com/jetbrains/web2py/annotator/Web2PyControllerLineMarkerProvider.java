/*
 * Adds a gutter marker to web2py view templates that points back to the controller function
 * rendering them. The provider is called for each PSI element, and only XML files in a web2py
 * project are considered. The controller is found purely by directory layout: the template's
 * folder names the controller module, and the template's own name without its extension names the
 * function. When no such top-level function exists, no marker is produced.
 */
package com.jetbrains.web2py.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ConstantFunction;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyControllerLineMarkerProvider extends RelatedItemLineMarkerProvider {
    @Override
    protected void collectNavigationMarkers(@NotNull PsiElement element, @NotNull Collection<? super RelatedItemLineMarkerInfo> result) {
        collectLineMarkersForElement(result, element);
    }

    private static void collectLineMarkersForElement(final Collection<? super RelatedItemLineMarkerInfo> result,
                                                     final PsiElement element) {
        // The marker belongs to the file element itself, so it is created only when the whole
        // XmlFile is passed in; elements inside the file leave result unchanged.
        if (element instanceof XmlFile && Web2PyUtils.isWeb2PyProject(element.getProject())) {
            final RelatedItemLineMarkerInfo<XmlFile> info = createLineMarker((XmlFile) element);
            if (info != null) {
                result.add(info);
            }
        }
    }

    @Nullable
    private static RelatedItemLineMarkerInfo<XmlFile> createLineMarker(XmlFile file) {
        final PyFunction controllerFunction = getControllerFunction(file);
        if (controllerFunction != null) {
            final String templateName = controllerFunction.getName();
            final String msg = "Referenced from " + templateName;
            // The same one-element list drives both the navigation on a gutter click and the Go to
            // Related entry grouped under "Views".
            final ArrayList<PyFunction> controllers = Lists.newArrayList(controllerFunction);

            // The marker spans the file's whole text range and sits on the right of the gutter
            // with the Python file icon.
            return new RelatedItemLineMarkerInfo<XmlFile>(file,
                    file.getTextRange(),
                    PythonFileType.INSTANCE.getIcon(),
                    11,
                    new ConstantFunction<XmlFile, String>(msg),
                    new DefaultGutterIconNavigationHandler<XmlFile>(controllers, msg),
                    GutterIconRenderer.Alignment.RIGHT,
                    GotoRelatedItem.createItems(controllers, "Views")
            );
        }

        return null;
    }

    @Nullable
    public static PyFunction getControllerFunction(
            @NotNull PsiFile file) {
        final String fileName = Web2PyUtils.getFileNameWithoutExtension(file);
        final PsiDirectory directory = file.getContainingDirectory();
        if (directory == null) return null;

        // Two levels up from the template is treated as the views folder and three levels up as
        // the application root, so app/views/default/index.html gives views and app.
        final PsiDirectory viewsDir = directory.getParentDirectory();
        if (viewsDir == null) return null;

        final PsiDirectory applicationBase = viewsDir.getParentDirectory();
        if (applicationBase == null) return null;

        // views/<controller>/<function>.* belongs to function <function> in controllers/<controller>.py
        final VirtualFile controller = applicationBase.getVirtualFile().findFileByRelativePath(
                "controllers/" + directory.getName() + ".py"
        );

        // If there is no controllers/<folder>.py under the application root, the template has no
        // controller.
        if (controller == null) return null;

        final PsiFile psiFile = file.getManager().findFile(controller);

        if (psiFile instanceof PyFile) {
            // Only a top-level name of the module is looked up: for index.html this is index, and
            // a class or variable of that name yields null rather than a function.
            final PsiElement element = ((PyFile) psiFile).getElementNamed(fileName);
            return element instanceof PyFunction ? (PyFunction) element : null;
        }

        return null;
    }

}
