/*
 * Decides for each visitor class whether a Python inspection or annotator runs on a Cython file.
 * Any class in the fixed list is reported unsupported and every other class is supported. The file
 * argument is never read, so the answer depends only on the visitor class.
 */
package com.jetbrains.cython;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyCallByClassInspection;
import com.jetbrains.python.inspections.PyCallingNonCallableInspection;
import com.jetbrains.python.inspections.PyClassHasNoInitInspection;
import com.jetbrains.python.inspections.PyCompatibilityInspection;
import com.jetbrains.python.inspections.PyMethodMayBeStaticInspection;
import com.jetbrains.python.inspections.PyNoneFunctionAssignmentInspection;
import com.jetbrains.python.inspections.PyOldStyleClassesInspection;
import com.jetbrains.python.inspections.PyRedeclarationInspection;
import com.jetbrains.python.inspections.PyShadowingNamesInspection;
import com.jetbrains.python.inspections.PyTypeCheckerInspection;
import com.jetbrains.python.inspections.PyUnboundLocalVariableInspection;
import com.jetbrains.python.inspections.PyUnusedLocalInspection;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.validation.ParameterListAnnotator;
import com.jetbrains.python.validation.UnsupportedFeatures;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CythonVisitorFilter implements PythonVisitorFilter {
  /**
   * Holds fifteen classes in a fixed-size list. They are matched by identity, so a subclass of a
   * listed inspection does not match and stays supported.
   */
  private final static List<Class<?>> unsupportedClasses = Arrays.asList(
    PyCallByClassInspection.class,
    PyCallingNonCallableInspection.class,
    PyTypeCheckerInspection.class,
    PyUnboundLocalVariableInspection.class,
    PyUnusedLocalInspection.class,
    PyOldStyleClassesInspection.class,
    PyClassHasNoInitInspection.class,
    PyArgumentListInspection.class,
    PyRedeclarationInspection.class,
    PyShadowingNamesInspection.class,
    PyMethodMayBeStaticInspection.class,
    PyNoneFunctionAssignmentInspection.class,
    PyCompatibilityInspection.class,
    ParameterListAnnotator.class,
    UnsupportedFeatures.class
  );

  @Override
  public boolean isSupported(@NotNull final Class<? extends PyElementVisitor> visitorClass, @NotNull PsiFile file) {
    // Scans the list and returns false as soon as an entry is the same Class object as
    // visitorClass. For example, PyTypeCheckerInspection.class gives false, and any unlisted
    // inspection gives true.
    return unsupportedClasses.stream().noneMatch(unsupportedClass -> unsupportedClass == visitorClass);
  }
}
