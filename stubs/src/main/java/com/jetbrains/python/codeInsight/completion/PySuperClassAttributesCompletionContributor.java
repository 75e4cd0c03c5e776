// Stand-in for the host Python plug-in's PySuperClassAttributesCompletionContributor: only what this plug-in calls.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

public class PySuperClassAttributesCompletionContributor extends CompletionContributor {
  /** The class attributes of the class's ancestors. */
  public static List<PyTargetExpression> getSuperClassAttributes(PyClass pyClass) {
    List<PyTargetExpression> result = new ArrayList<>();
    for (PyClass ancestor : pyClass.getAncestorClasses(TypeEvalContext.codeInsightFallback(pyClass.getProject()))) {
      result.addAll(ancestor.getClassAttributes());
    }
    return result;
  }
}
