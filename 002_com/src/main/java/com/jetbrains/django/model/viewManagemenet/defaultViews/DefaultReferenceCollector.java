/*
 * Records the templates that plain Django views name by a string literal, found while visiting
 * Python calls and string literals. Each call is matched against the known rendering shortcuts,
 * its template argument is taken by position or keyword, and a literal found there is stored under
 * its string value.
 */
package com.jetbrains.django.model.viewManagemenet.defaultViews;

import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the templates plain views name, each under its name with the string literal that names it:
 * <pre>
 *   render(request, 'a.html', ...)        render_to_response('a.html', ...)     get_template('a.html')
 *   TemplateResponse(request, 'a.html')   direct_to_template(request, 'a.html') @register.inclusion_tag('a.html')
 *   class V(TemplateView): template_name = 'a.html'
 * </pre>
 */
class DefaultReferenceCollector extends TemplateReferenceCollector {
  @Override
  public void visitPyCallExpression(@NotNull PyCallExpression node) {
    // Stays null for calls of no known kind and for calls that lack the argument, so nothing is
    // recorded for them.
    PyExpression template = null;
    if (TemplateParametersEvaluator.isShortcutsRender(node)) {
      // For render(request, 'a.html') this is the second positional argument, or the template_name
      // keyword.
      template = node.getArgument(1, "template_name", PyExpression.class);
    }
    else if (TemplateParametersEvaluator.isTemplateResponse(node) || TemplateParametersEvaluator.isDirectMethod(node)) {
      template = node.getArgument(1, "template", PyExpression.class);
    }
    else if (TemplateParametersEvaluator.isRenderMethod(node) || TemplateParametersEvaluator.isGetTemplateMethod(node) ||
             TemplateParametersEvaluator.isInclusionTag(node)) {
      template = node.getArgument(0, "template_name", PyExpression.class);
    }
    // Only literals count, so render(request, name) with a variable is skipped; the key is the
    // unquoted value, so 'a.html' is stored under a.html.
    if (template instanceof PyStringLiteralExpression) {
      myReferences.putValue(((PyStringLiteralExpression)template).getStringValue(), template);
    }
    super.visitPyCallExpression(node);
  }

  @Override
  public void visitPyStringLiteralExpression(@NotNull PyStringLiteralExpression node) {
    if (TemplateParametersEvaluator.isTemplateNameInViewClass(node)) {
      myReferences.putValue(node.getStringValue(), node);
    }
    super.visitPyStringLiteralExpression(node);
  }
}
