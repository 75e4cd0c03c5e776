/*
 * Records the template names passed to template-as-view shortcut calls, each keyed by its string
 * value and paired with the argument expression that holds it.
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

/**
 * Extremal simple collector for generic templates
 * <p/>
 * <code>
 * <pre>
 *  template_as_view('template-name')
 * </pre>
 * </code>
 *
 */
class GenericTemplateReferenceCollector extends TemplateReferenceCollector {

  @NotNull private final TypeEvalContext myContext;

  GenericTemplateReferenceCollector(@NotNull final TypeEvalContext context) {
    myContext = context;
  }

  @Override
  public void visitPyCallExpression(@NotNull final PyCallExpression node) {
    // Only calls that match the template-as-view shortcut are inspected, and the named template
    // argument is evaluated statically to a string.
    if (NameResolverTools.isCalleeShortCut(node, DjangoFQNamesProvider.TEMPLATE_AS_VIEW_FUNCTION)) {
      final PyExpression templateNameExpression =
        node.getArgument(DjangoFunctionParams.AS_VIEW_TEMPLATE_NAME, PyExpression.class);
      @SuppressWarnings("ConstantConditions")
      final String templateName = PyEvaluator.evaluate(templateNameExpression, String.class);
      // An argument that doesn't evaluate to a string gives null and is skipped, so only names
      // known at analysis time are recorded.
      if (templateName != null) {
        myReferences.putValue(templateName, templateNameExpression);
      }
    }
    // Delegates to the parent visitor after handling the call, so the parent's own processing of
    // the call still runs.
    super.visitPyCallExpression(node);
  }
}
