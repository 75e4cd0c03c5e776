/*
 * Gives the handler_method string argument of a webapp2.Route call a reference to a method of the
 * handler class. References are made only when the element belongs to a module that has an App
 * Engine facet configuration and is a Python string literal. The handler class is found by walking
 * up from the literal to an enclosing handler_method keyword argument and its call. The call's
 * handler argument must itself be a string naming a class in the class-name index. Every other
 * case gives an empty reference array.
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
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineHandlerMethodReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
    Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    if (module != null) {
      AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
      // A missing module or a missing facet configuration means no references, so literals outside
      // App Engine modules are left alone.
      if (config != null && psiElement instanceof PyStringLiteralExpression) {
        final PyStringLiteralExpression expr = (PyStringLiteralExpression)psiElement;
        final PyClass handlerClass = getHandlerClass(expr);
        if (handlerClass != null) {
          final PsiReference[] references = {new AppEngineHandlerMethodReference(expr, handlerClass)};
          return references;
        }
      }
    }
    return PsiReference.EMPTY_ARRAY;
  }

  @Nullable
  private static PyClass getHandlerClass(@NotNull PyStringLiteralExpression expr) {
    // The nearest enclosing keyword argument is used, so the literal can be nested anywhere inside
    // the handler_method value.
    final PyKeywordArgument kwarg = PsiTreeUtil.getParentOfType(expr, PyKeywordArgument.class);
    if (kwarg != null && "handler_method".equals(kwarg.getKeyword())) {
      final PyCallExpression call = PsiTreeUtil.getParentOfType(kwarg, PyCallExpression.class);
      // Only calls that AppEngineReferenceUtil recognises as webapp2.Route qualify, so other calls
      // with a handler_method keyword give nothing.
      if (call != null && AppEngineReferenceUtil.isCallTo(call, "webapp2.Route")) {
        // The handler is the second positional argument (index 1) or the keyword handler. It must
        // be a string literal, so a handler passed as a class object gives no reference.
        final StringLiteralExpression handler = call.getArgument(1, "handler", StringLiteralExpression.class);
        if (handler == null) {
          return null;
        }
        // The handler string is looked up as a class name in the index, and the lookup can return
        // null when no class matches.
        return PyClassNameIndex.findClass(handler.getStringValue(), expr.getProject());
      }
    }
    return null;
  }
}
