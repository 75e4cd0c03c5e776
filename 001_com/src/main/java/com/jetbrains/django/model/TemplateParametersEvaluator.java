/*
 * Static checks that tell whether a Python string literal names a Django template, and which calls
 * render templates. Most checks inspect the surrounding PSI: the nearest enclosing dict literal
 * and its keys, decorators on the enclosing function, an as_view call, or a template_name
 * assignment in a template response class. Call checks compare only the callee's name, while the
 * name helpers resolve the callee with a fallback type evaluation context. Template context lookup
 * merges the entries from every registered TemplateContextProvider. No state is kept, so the
 * methods can be called in any order.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.navigation.NavigationItem;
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
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplateContextProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateParametersEvaluator {
  private TemplateParametersEvaluator() {}

  public static boolean isRenderDecorator(@NotNull PyCallExpression call) {
    // The call counts if it is itself a decorator or sits directly under one; any other call
    // yields false.
    PyDecorator decorator = call instanceof PyDecorator ? (PyDecorator)call : ObjectUtils.tryCast(call.getParent(), PyDecorator.class);
    if (decorator == null) return false;

    String name = decorator.getName();
    // This is a substring test, so any decorator name containing "render" qualifies, for example
    // "render_to".
    return name != null && name.contains("render");
  }

  @NotNull
  public static Collection<LookupElement> getTemplateContext(PsiFile template) {
    // Entries are keyed by lookup string, so a later provider replaces an earlier entry with the
    // same string; providers that return null are skipped.
    final Map<String, LookupElement> strings = Maps.newHashMap();
    for (TemplateContextProvider provider : TemplateContextProvider.EP_NAME.getExtensionList()) {
      final Collection<LookupElement> params = provider.getTemplateContext(template);
      if (params != null) {
        for (LookupElement el : params) {
          strings.put(el.getLookupString(), el);
        }
      }
    }

    return strings.values();
  }

  @NotNull
  public static List<String> getMultiCallableName(@NotNull PyCallExpression call) {
    PyResolveContext context = PyResolveContext.defaultContext(TypeEvalContext.codeInsightFallback(call.getProject()));
    // A callee that resolves to several targets yields one name per target, and duplicates are
    // kept.
    return ContainerUtil.map(call.multiResolveCalleeFunction(context), (PyCallable p) -> ((NavigationItem)p).getName());
  }

  @NotNull
  public static List<String> getMultiFullCallableName(@NotNull PyCallExpression call) {
    List<String> result = new ArrayList<>();

    PyResolveContext context = PyResolveContext.defaultContext(TypeEvalContext.codeInsightFallback(call.getProject()));
    for (PyCallable callable : call.multiResolveCalleeFunction(context)) {
      String name = callable.getName();
      // Prefixes the name with the shortest importable path of its file, so a function render in a
      // file importable as app.views becomes "app.views.render"; without a file or virtual file
      // the bare name is used.
      String fullName = Optional.ofNullable(callable.getContainingFile())
        .map(PsiFile::getVirtualFile)
        .map(virtualFile -> QualifiedNameFinder.findShortestImportableName(callable, virtualFile) + "." + name)
        .orElse(name);
      result.add(fullName);
    }
    return result;
  }

  /**
   * Returns null when the call has no callee; the predicates below then compare against null and
   * return false.
   */
  private static @Nullable String getCalleeName(@NotNull PyCallExpression call) {
    PyExpression callee = call.getCallee();
    if (callee == null) return null;
    return callee.getName();
  }

  /**
   * Matches by callee name only and does not resolve the call, so any function with this name
   * counts.
   */
  public static boolean isDirectMethod(@NotNull PyCallExpression call) {
    return "direct_to_template".equals(getCalleeName(call));
  }

  public static boolean isShortcutsRender(@NotNull PyCallExpression call) {
    return "render".equals(getCalleeName(call));
  }

  public static boolean isRenderMethod(@NotNull PyCallExpression call) {
    return "render_to_response".equals(getCalleeName(call));
  }

  public static boolean isTemplateValueInPatternsCall(PyStringLiteralExpression strLiteral) {
    // The literal must lie inside a URL pattern call before the enclosing dict is checked for a
    // "template" or "template_name" key.
    final PyCallExpression call = DjangoPsiUtil.getPatternCall(strLiteral);
    if (call == null) {
      return false;
    }
    final String[] keyNames = {"template", "template_name"};
    return isTemplateDictValue(strLiteral, keyNames);
  }

  public static boolean isTemplateValueInRenderDecorated(PyStringLiteralExpression strLiteral) {
    final PyFunction function = PsiTreeUtil.getParentOfType(strLiteral, PyFunction.class);
    if (function == null) return false;

    final PyDecoratorList decoratorList = function.getDecoratorList();
    if (decoratorList != null) {
      final PyDecorator[] decorators = decoratorList.getDecorators();
      boolean isDecorated = false;
      for (PyDecorator decorator : decorators) {
        // Every decorator is tested, and one match is enough.
        if (isRenderDecorator(decorator)) isDecorated = true;
      }
      if (isDecorated) {
        // Only the uppercase key "TEMPLATE" is accepted under a render decorator.
        return isTemplateDictValue(strLiteral, "TEMPLATE");
      }
    }
    return false;
  }

  public static boolean isTemplateDictValue(PyStringLiteralExpression strLiteral, String... keyNames) {
    // Only the nearest enclosing dict literal is examined.
    final PyDictLiteralExpression dict = PsiTreeUtil.getParentOfType(strLiteral, PyDictLiteralExpression.class);
    if (dict != null) {
      for (PyKeyValueExpression exp : dict.getElements()) {
        String val = PyPsiUtils.getStringValue(exp.getKey());
        for (String key : keyNames) {
          if (key.equals(val)) {
            // The first entry whose key matches any of the names decides the result, and the
            // comparison is by identity: in {"template": "a.html"} the literal "a.html" gives
            // true, while a literal nested deeper in that value, or used as a key, gives false.
            return strLiteral == exp.getValue();
          }
        }
      }
    }
    return false;
  }

  public static boolean isTemplateNameArg(PyStringLiteralExpression strLiteral) {
    PyCallExpression asViewCall = NameResolverTools.findCallExpParent(strLiteral, DjangoFQNamesProvider.TEMPLATE_AS_VIEW_FUNCTION);
    if (asViewCall == null) return false;
    // The literal must be exactly the template-name argument of the enclosing as_view call.
    return strLiteral.equals(asViewCall.getArgument(DjangoFunctionParams.AS_VIEW_TEMPLATE_NAME, PyStringLiteralExpression.class));
  }

  public static boolean isTemplateNameInViewClass(NavigatablePsiElement strLiteral) {
    if (!(strLiteral instanceof PyStringLiteralExpression)) {
      return false;
    }
    final PyClass cls = PsiTreeUtil.getParentOfType(strLiteral, PyClass.class);
    if (cls == null) {
      return false;
    }
    if (DjangoPsiUtil.isTemplateResponseClass(cls)) {
      // The literal must be a direct child of an assignment to template_name inside a template
      // response class.
      PyAssignmentStatement assignment = ObjectUtils.tryCast(strLiteral.getParent(), PyAssignmentStatement.class);
      return assignment != null && assignment.isAssignmentTo("template_name");

    }
    return false;
  }

  @Nullable
  public static PyDictLiteralExpression getArgDict(PsiElement element) {
    // Two shapes are recognised: a URL call whose third positional argument (index 2) is a dict
    // literal, and a tuple such as (r'^$', view, {...}) whose third element is a dict literal.
    PyCallExpression call = DjangoPsiUtil.getUrlCall(element);
    if (call != null && call.getArguments().length >= 3 && call.getArguments()[2] instanceof PyDictLiteralExpression) {
      return call.getArgument(2, PyDictLiteralExpression.class);
    }
    PyTupleExpression tuple = PsiTreeUtil.getParentOfType(element, PyTupleExpression.class);
    if (tuple != null && tuple.getElements().length >= 3 && tuple.getElements()[2] instanceof PyDictLiteralExpression) {
      return (PyDictLiteralExpression)tuple.getElements()[2];
    }
    return null;
  }

  /**
   * Functions whose first argument (index 0) is the template name.
   */
  private static final Set<String> TEMPLATE_METHODS_FIRST_ARG = Sets.newHashSet(
    "get_template", "load_template", "load_template_source", "find_template",
    "find_template_source", "render_to_string", "render_to_response",
    "inclusion_tag"
  );
  /**
   * Functions whose template name is the second argument (index 1), coming after the request.
   */
  private static final Set<String> TEMPLATE_METHODS_SECOND_ARG = Sets.newHashSet("direct_to_template", "render", "TemplateResponse", "SimpleTemplateResponse");

  static boolean isTemplateMethod(@NotNull String name, int argument) {
    // Only indexes 0 and 1 are meaningful: isTemplateMethod("render", 1) is true,
    // isTemplateMethod("render", 0) is false, and index 2 is always false.
    if (argument < 0 || argument > 1) {
      return false;
    }
    return (argument == 0 ? TEMPLATE_METHODS_FIRST_ARG : TEMPLATE_METHODS_SECOND_ARG).contains(name);
  }
}
