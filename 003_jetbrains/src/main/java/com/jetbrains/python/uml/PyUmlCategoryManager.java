/*
 * Sorts a Python class node's items into the Methods, Inner Classes and Fields sections of the
 * diagram. An item's category is decided by its PSI type alone: functions are methods, assignment
 * targets are fields, and classes nested in another class are inner classes.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;

import icons.UmlIcons;

public class PyUmlCategoryManager implements DiagramNodeContentManager {

    public static final DiagramCategory METHODS = new DiagramCategory("Methods", AllIcons.Nodes.Method);
    public static final DiagramCategory INNER_CLASSES = new DiagramCategory("Inner Classes", UmlIcons.Innerclass);
    public static final DiagramCategory FIELDS = new DiagramCategory("Fields", AllIcons.Nodes.Field);

    /**
     * This order is the order in which `getContentCategories` reports the sections.
     */
    private static final DiagramCategory[] CATEGORIES = new DiagramCategory[]{METHODS, INNER_CLASSES, FIELDS};

    public DiagramCategory[] getContentCategories() {
        return CATEGORIES;
    }

    public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
        if (METHODS.equals(category)) {
            return element instanceof PyFunction;
        }

        if (FIELDS.equals(category)) {
            return element instanceof PyTargetExpression;
        }

        if (INNER_CLASSES.equals(category)) {
            // `getParentOfType` is strict, so a class only counts here if some other class
            // encloses it. A top-level class matches no category.
            if (element instanceof PsiElement && PsiTreeUtil.getParentOfType((PsiElement) element, PyClass.class) != null) {
                return element instanceof PyClass;
            }
        }

        return false;
    }
}
