/*
 * Records the template names passed to calls of the template-as-view shortcut, mapping each string
 * name to the argument expression that holds it, and then hands the call to the inherited visit.
 */
package com.jetbrains.django.model.viewManagemenet.genericTemplateViews;

import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

class GenericTemplateReferenceCollector extends TemplateReferenceCollector {
  @NotNull
  private final TypeEvalContext myContext;

  GenericTemplateReferenceCollector(@NotNull TypeEvalContext context) {
    myContext = context;
  }

  @Override
  public void visitPyCallExpression(PyCallExpression node) {
    // Only calls whose callee matches the as-view shortcut add references; every other call goes
    // straight to the inherited visit.
    if (NameResolverTools.isCalleeShortCut(node, DjangoFQNamesProvider.TEMPLATE_AS_VIEW_FUNCTION)) {
      final PyExpression templateNameExpression = node.getArgument(DjangoFunctionParams.AS_VIEW_TEMPLATE_NAME, PyExpression.class);
      final String templateName = PyEvaluator.evaluate(templateNameExpression, String.class);
      // A template argument that does not evaluate to a string, or is absent, leaves templateName
      // null, and the call adds nothing.
      if (templateName != null) {
        myReferences.putValue(templateName, templateNameExpression);
      }
    }
    super.visitPyCallExpression(node);
  }
}
