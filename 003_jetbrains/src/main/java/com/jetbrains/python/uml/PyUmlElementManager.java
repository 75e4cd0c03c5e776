/*
 * Tells the diagram which Python element a user action targets, which items a class node lists,
 * and how nodes and items are titled. Files and package directories become dummy class nodes, so
 * they can be drawn like classes.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.util.QualifiedName;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.python.codeInsight.stdlib.PyStdlibCanonicalPathProvider;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PyUmlElementManager extends AbstractDiagramElementManager<PyClass> {

    public PyClass findInDataContext( DataContext context ) {
        return findElementInContext(context);
    }

    /**
     * Checks in order: the selected PSI element itself, then the element at the editor caret.
     * Returns null when the context has no project, or when the caret fallback has no file or
     * editor.
     */
    public static PyClass findElementInContext( DataContext context ) {
        final Project project = CommonDataKeys.PROJECT.getData(context);
        if(project == null) return null;

        PyClass umlElement = null;

        final PsiElement selectedElement = CommonDataKeys.PSI_ELEMENT.getData(context);
        if (selectedElement instanceof PyClass) {
            umlElement = (PyClass) selectedElement;
        } else if(selectedElement instanceof PyFile) {
            umlElement = new PyDummyFileClass(((PyFile) selectedElement).getName(), project, (PyFile) selectedElement);
        } else if(selectedElement instanceof PsiDirectory && ((PsiDirectory) selectedElement).findFile("__init__.py") != null) {
            umlElement = new PyDummyPackageClass(project, (PsiDirectory) selectedElement);
        } else {
            final Editor editor = CommonDataKeys.EDITOR.getData(context);

            //Note: selectedElement may itself be a PsiFile
            PsiFile psiFile = selectedElement instanceof PsiFile ? (PsiFile) selectedElement : CommonDataKeys.PSI_FILE.getData(context);
            if (psiFile == null || editor == null) {
                return null;
            }

            // With no class or file selected, the innermost class around the caret wins. If there
            // is none, the caret's file becomes a dummy node, but only if it is a Python file;
            // otherwise the result stays null.
            final PsiElement psiElement = PsiUtilCore.getElementAtOffset(psiFile, editor.getCaretModel().getOffset());
            final PyClass parent = PsiTreeUtil.getParentOfType(psiElement, PyClass.class);
            if (parent != null) {
                umlElement = parent;
            } else {
                PsiFile file = psiElement.getContainingFile();
                if (file instanceof PyFile) {
                    umlElement = new PyDummyFileClass(file.getName(), project, (PyFile) file);
                }
            }
        }
        return umlElement;
    }


    /**
     * Items are listed as methods, nested classes, instance attributes, then class attributes,
     * which the category manager then sorts into sections.
     */
    public Object[] getNodeItems(PyClass aClass) {
        final List<Object> elements = new ArrayList<>();
        Collections.addAll(elements, aClass.getMethods());
        Collections.addAll(elements, aClass.getNestedClasses());
        elements.addAll(aClass.getInstanceAttributes());
        elements.addAll(aClass.getClassAttributes());
        return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();
    }

    public boolean isAcceptableAsNode( Object element ) {
        return element instanceof PyClass;
    }

    public String getElementTitle( PyClass element ) {
        String qualifiedName = element.getQualifiedName();
        if (qualifiedName != null) {
            QualifiedName q = QualifiedName.fromDottedString(qualifiedName);
            // The dotted name is passed to `restoreStdlibCanonicalPath`; its result replaces the
            // title only when it is non-null, otherwise the plain qualified name is kept.
            q = PyStdlibCanonicalPathProvider.restoreStdlibCanonicalPath(q);
            if (q != null)
                qualifiedName = q.toString();

        }

        return qualifiedName;
    }

    public SimpleColoredText getItemName(Object element, DiagramState presentation) {
        StringBuilder text = new StringBuilder();
        if (element instanceof PyClass) {
            // Prefixes enclosing class names, nearest enclosing class first. For class `C` inside
            // `B` inside `A`, the loop appends `B.` then `A.`, giving `B.A.C`.
            PyClass parentClass = PsiTreeUtil.getParentOfType((PyClass)element, PyClass.class);
            while (parentClass != null) {
                text.append(parentClass.getName()).append(".");
                parentClass = PsiTreeUtil.getParentOfType(parentClass, PyClass.class);
            }
            text.append(((PyClass) element).getName());
        } else if (element instanceof PyFunction) {
            // The parameter list's source text is appended as written, so `def f(self, x)` shows
            // as `f(self, x)`.
            text.append(((PyFunction)element).getName())
                    .append(((PyFunction) element).getParameterList().getText());
        } else if (element instanceof PyTargetExpression) {
            text.append(((PyTargetExpression) element).getName());
        }
        // Elements of any other type yield an empty label.
        return new SimpleColoredText(text.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    @Nullable
    public String getNodeTooltip(PyClass element) {
        return null;
    }

}
