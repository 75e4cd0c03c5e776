/*
 * Supplies references for Python string literals that name a request handler lazily in a
 * WSGIApplication route list, but only in modules that have an AppEngine facet configuration. For
 * such a literal it parses the dotted text with AppEngineLazyHandlerReferenceSet and returns every
 * segment reference; any other element gets an empty array. The check climbs from the literal to
 * its outermost enclosing call and requires that call to resolve to one of two WSGIApplication
 * names. It then looks for the literal as the second element of a parenthesized route tuple or as
 * the handler argument of a webapp2.Route call.
 */
package com.jetbrains.appengine.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTupleExpression;

import org.jetbrains.annotations.NotNull;

public class AppEngineLazyHandlerReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull final ProcessingContext processingContext) {
    // Without a module there is no facet to consult, so the element falls through to the empty
    // result.
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);

    if (module != null) {
      final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
      if (config != null && psiElement instanceof PyStringLiteralExpression && isLazyHandler((PyStringLiteralExpression)psiElement)) {
        final PsiReference[] handlerRefs = AppEngineLazyHandlerReferenceSet.parse((PyStringLiteralExpression)psiElement).getAllReferences();

        return handlerRefs;
      }
    }
    final PsiReference[] result = PsiReference.EMPTY_ARRAY;
    return result;
  }

  /**
   * Is {@code expr} a lazy python statement for a webapp2.RequestHandler class?
   */
  private static boolean isLazyHandler(@NotNull PyStringLiteralExpression expr) {
    // The outermost call is used, not the nearest one: in WSGIApplication([Route('/', 'a.B')]) the
    // nearest call is Route, but the topmost is the application constructor that must be matched
    // next.
    final PyCallExpression call = PsiTreeUtil.getTopmostParentOfType(expr, PyCallExpression.class);

    if (call == null) {
      return false;
    }

    if (!AppEngineReferenceUtil.isCallTo(call, "webapp2.WSGIApplication", "google.appengine.ext.webapp.WSGIApplication")) {
      return false;
    }

    // The routes may be given as the first positional argument or as the routes keyword; a value
    // that is not a list literal, such as a variable, yields null and no references.
    final PyListLiteralExpression routes = call.getArgument(0, "routes", PyListLiteralExpression.class);
    if (routes == null) {
      return false;
    }

    final PyExpression[] routeExpressions = PsiTreeUtil.getChildrenOfType(routes, PyExpression.class);
    if (routeExpressions == null) {
      return false;
    }

    for (PyExpression route : routeExpressions) {
      // a tuple
      if (route instanceof PyParenthesizedExpression) {
        final PyExpression expression = ((PyParenthesizedExpression)route).getContainedExpression();

        if (expression instanceof PyTupleExpression) {
          final PyExpression[] elements = ((PyTupleExpression)expression).getElements();

          // In ('/profile', 'container.profile.ProfilePageHandler') index 1 is the handler, and a
          // one-element tuple has none; equals compares PSI elements, so another string with the
          // same text does not match.
          if (elements.length > 1 && elements[1].equals(expr)) {
            return true;
          }
        }
      }
      // Route
      else if (route instanceof PyCallExpression) {
        final PyCallExpression callExpression = (PyCallExpression)route;
        if (!AppEngineReferenceUtil.isCallTo(callExpression, "webapp2.Route")) {
          return false;
        }

        // For Route the handler is the second positional argument or the handler keyword. The
        // comparison is against the very element being checked.
        final PyStringLiteralExpression handler = ((PyCallExpression)route).getArgument(1, "handler", PyStringLiteralExpression.class);

        // The handler is null when argument 1 is missing or is not a string literal; calling
        // equals on expr turns that case into false.
        if (expr.equals(handler)) {
          return true;
        }
      }
    }

    return false;
  }
}
