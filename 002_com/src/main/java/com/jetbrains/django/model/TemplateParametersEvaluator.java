/*
 * Classifies Python code elements as template-related, such as calls that load, render or
 * construct templates, and string literals that name a template in url pattern dicts,
 * render-decorated functions, as_view calls or view classes. Most call checks resolve the callee
 * under PyResolveContext.noImplicits() and compare the resolved callables' short or
 * module-qualified names with fixed names. A few checks also compare the callee's written name.
 * getTemplateContext merges the template variables offered by every registered
 * TemplateContextProvider. The only shared state is the constant name set.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.templateLanguages.TemplateContextProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateParametersEvaluator {

  /**
   * Short callable names that count as template loading; a call matches if any of its resolved
   * callables has one of these names.
   */
  private final static Set<String> GET_TEMPLATE_METHODS = Sets.newHashSet(
      "get_template",
      "load_template",
      "load_template_source",
      "find_template",
      "find_template_source",
      "render_to_string");

  private TemplateParametersEvaluator() {
  }

  /**
   * Decorator-only check on the written name: any name containing "render" matches, so both
   * render_to and prerender pass, while a plain call with such a name does not.
   */
  public static boolean isRenderDecorator(@NotNull PyCallExpression call) {
    String name = call.getName();
    if (name == null) return false;
    return name.contains("render") && call instanceof PyDecorator;
  }

  /**
   * Checks whether the call resolves to one of the template loading functions,
   * e.g. loader.get_template('template_name')
   */
  public static boolean isGetTemplateMethod(@NotNull PyCallExpression call) {
    // An unresolved call yields an empty name list and so returns false.
    return getMultiCallableName(call).stream().anyMatch(GET_TEMPLATE_METHODS::contains);
  }

  @NotNull
  public static Collection<LookupElement> getTemplateContext(PsiFile template) {
    // Keyed by lookup string, so when two providers offer the same variable, the one from the
    // later provider in extension order replaces the earlier.
    Map<String, LookupElement> result = Maps.newHashMap();
    for (TemplateContextProvider provider : Extensions.getExtensions(TemplateContextProvider.EP_NAME)) {
      Collection<LookupElement> params = provider.getTemplateContext(template);
      // A provider may return null for a template it does not handle; such results are skipped.
      if (params != null) {
        for (LookupElement el : params) {
          result.put(el.getLookupString(), el);
        }
      }
    }
    return result.values();
  }

  @NotNull
  public static List<String> getMultiCallableName(@NotNull PyCallExpression call) {
    // One entry per resolution result, in the resolver's order; an unresolved call gives an empty
    // list.
    return ContainerUtil.map(call.multiResolveCalleeFunction(PyResolveContext.noImplicits()),
                             callable -> callable.getName());
  }

  @NotNull
  public static List<String> getMultiFullCallableName(@NotNull PyCallExpression call) {
    final List<String> result = new ArrayList<>();
    for (PyCallable callable : call.multiResolveCalleeFunction(PyResolveContext.noImplicits())) {
      String name = callable.getName();
      // Prefixes the shortest importable module path, e.g. module django.shortcuts and function
      // render give "django.shortcuts.render"; without a containing file or virtual file only the
      // bare name is kept.
      final String fullName = Optional.ofNullable(callable.getContainingFile())
                                      .map(PsiFile::getVirtualFile)
                                      .map(virtualFile -> QualifiedNameFinder.findShortestImportableName(callable, virtualFile) + "." + name)
                                      .orElse(name);
      result.add(fullName);
    }
    return result;
  }

  @Nullable
  private static String getCalleeName(@NotNull PyCallExpression call) {
    PyExpression callee = call.getCallee();
    if (callee == null) return null;
    return callee.getName();
  }

  /**
   * returns true also for SimpleTemplateResponse
   */
  public static boolean isTemplateResponse(@NotNull PyCallExpression call) {
    String callee = getCalleeName(call);
    // Requires both that the call resolves to a constructor (__init__) and that the callee is
    // written literally as TemplateResponse or SimpleTemplateResponse, so an aliased import does
    // not match.
    return getMultiCallableName(call).contains("__init__") &&
           ("TemplateResponse".equals(callee) || "SimpleTemplateResponse".equals(callee));
  }

  public static boolean isInclusionTag(@NotNull PyCallExpression call) {
    final List<String> multiName = getMultiFullCallableName(call);
    // When nothing resolves, falls back to the written callee name, so register.inclusion_tag(...)
    // still matches; with no callee at all, the final check on the empty list returns false.
    if (multiName.isEmpty()) {
      final PyExpression callee = call.getCallee();
      if (callee != null) {
        return "inclusion_tag".equals(callee.getName());
      }
    }
    return multiName.contains("django.template.base.inclusion_tag");
  }

  public static boolean isDirectMethod(@NotNull PyCallExpression call) {
    return getMultiCallableName(call).contains("direct_to_template");
  }

  public static boolean isShortcutsRender(@NotNull PyCallExpression call) {
    return getMultiFullCallableName(call).contains("django.shortcuts.render");
  }

  public static boolean isRenderMethod(@NotNull PyCallExpression call) {
    return getMultiCallableName(call).contains("render_to_response");
  }

  public static boolean isMakoTemplateCall(@NotNull PyCallExpression call) {
    PyExpression callee = call.getCallee();
    // The callee text must be exactly "Template", so a qualified form such as
    // mako.template.Template does not match.
    return callee != null && "Template".equals(callee.getText()) && getMultiCallableName(call).contains("__init__");
  }

  public static boolean isTemplateValueInPatternsCall(PyStringLiteralExpression strLiteral) {
    final PyCallExpression call = DjangoPsiUtil.getPatternCall(strLiteral);
    // Only literals inside a url pattern call are considered, before the dict key test.
    if (call == null)
      return false;
    return isTemplateDictValue(strLiteral, "template", "template_name");
  }

  public static boolean isTemplateValueInRenderDecorated(PyStringLiteralExpression strLiteral) {
    final PyFunction function = PsiTreeUtil.getParentOfType(strLiteral, PyFunction.class);
    if (function == null) return false;
    final PyDecoratorList decoratorList = function.getDecoratorList();
    if (decoratorList == null) return false;
    PyDecorator[] decorators = decoratorList.getDecorators();
    // Set when any decorator on the enclosing function is a render decorator; later decorators
    // cannot clear it.
    boolean flag = false;
    for (PyDecorator decorator : decorators) {
      if (isRenderDecorator(decorator)) {
        flag = true;
      }
    }
    if (flag){
      // Render-decorated functions name their template under the "TEMPLATE" key of the nearest
      // enclosing dict.
      return isTemplateDictValue(strLiteral, "TEMPLATE");
    }
    return false;
  }

  public static boolean isTemplateDictValue(PyStringLiteralExpression strLiteral, String... keyNames) {
    // Only the innermost enclosing dict literal is inspected, even if the literal also sits inside
    // an outer dict.
    final PyDictLiteralExpression dict = PsiTreeUtil.getParentOfType(strLiteral, PyDictLiteralExpression.class);
    if (dict != null) {
      for (PyKeyValueExpression exp : dict.getElements()) {
        // Non-string keys give a value that matches none of the names.
        final String val = PyStringLiteralUtil.getStringValue(exp.getKey());
        for (String key : keyNames) {
          if (key.equals(val)) {
            // The first entry whose key matches decides the result: true only if this very literal
            // is that entry's value, so a literal sitting under another key returns false.
            return strLiteral == exp.getValue();
          }
        }
      }
    }
    return false;
  }

  public static boolean isTemplateNameArg(PyStringLiteralExpression strLiteral) {
    // Nearest enclosing call that resolves to the template as_view function; other calls are
    // ignored.
    final PyCallExpression asViewCall = NameResolverTools.findCallExpParent(strLiteral, DjangoFQNamesProvider.TEMPLATE_AS_VIEW_FUNCTION);
    if (asViewCall == null)
      return false;
    // The literal must be the argument bound to the template-name parameter, not just any argument
    // of the call.
    return strLiteral.equals(asViewCall.getArgument(DjangoFunctionParams.AS_VIEW_TEMPLATE_NAME, PyStringLiteralExpression.class));
  }

  /**
   * Identifies string literals for template name in classes with django.views.generic.base.TemplateResponseMixin as ancestor:
   * class Foo(TemplateResponseMixin):
   * template_name = "foo.html"
   *
   * @param strLiteral PyStringLiteralExpression
   * @return true, if the string literal is "template_name" in a template response view class; otherwise - false
   */
  public static boolean isTemplateNameInViewClass(NavigatablePsiElement strLiteral) {
    if (!(strLiteral instanceof PyStringLiteralExpression)) {
      return false;
    }
    final PyClass cls = PsiTreeUtil.getParentOfType(strLiteral, PyClass.class);
    if (cls == null) {
      return false;
    }
    if (!DjangoPsiUtil.isTemplateResponseClass(cls)){
      return false;
    }
    // The literal must be the direct right-hand side of an assignment whose target is
    // template_name.
    final PyAssignmentStatement assignment = ObjectUtils.tryCast(strLiteral.getParent(), PyAssignmentStatement.class);
    return assignment != null && assignment.isAssignmentTo("template_name");
  }

  /**
   * Returns the dict literal passed as the third element of the enclosing url call or url tuple.
   */
  @Nullable
  public static PyDictLiteralExpression getArgDict(PsiElement element) {
    final PyCallExpression call = DjangoPsiUtil.getUrlCall(element, null);
    // Url call form: for url(r'^$', view, {'template': 'a.html'}) the third argument, index 2, is
    // returned if it is a dict literal.
    if (call != null && call.getArguments().length >= 3 && call.getArguments()[2] instanceof PyDictLiteralExpression) {
      return call.getArgument(2, PyDictLiteralExpression.class);
    }

    // Falls back to tuple patterns such as (r'^$', view, {...}) when no url call encloses the
    // element or its third argument is not a dict.
    PyTupleExpression tuple = PsiTreeUtil.getParentOfType(element, PyTupleExpression.class);
    if (tuple != null && tuple.getElements().length >= 3 && tuple.getElements()[2] instanceof PyDictLiteralExpression) {
      return (PyDictLiteralExpression)tuple.getElements()[2];
    }

    return null;
  }
}
