/*
 * Acts as the general view manager: it supports every reference type and, for one template
 * reference, works out the context variable names a view passes to the template and returns them
 * as lookup elements. For a string literal that names a template, it looks at the calls that use
 * that string and reads dictionary keys from the context argument of render-style calls, from
 * "extra_context" in a URL pattern, or from get_context_data of a class-based view. A template
 * name set inside a view class, or a view class passed directly, goes through the same
 * get_context_data evaluation.
 */
package com.jetbrains.django.model.viewManagemenet.defaultViews;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceType;
import com.jetbrains.django.model.viewManagemenet.ViewManager;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.django.util.PythonDataflowUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultViewManager implements ViewManager {
  @Override
  @NotNull
  public TemplateReferenceCollector createCollector(@NotNull TypeEvalContext context) {
    // The base collector stores its results in its own map, so a new instance per call keeps
    // results from separate runs apart.
    return new DefaultReferenceCollector();
  }

  @NotNull
  @Override
  public Set<TemplateReferenceType> getSupportedReferenceTypes() {
    // Because every type is supported, the facade never skips this manager on the grounds that a
    // file is not a URL conf.
    return EnumSet.allOf(TemplateReferenceType.class);
  }

  @Override
  @NotNull
  public Set<LookupElement> getTemplateVariables(@NotNull NavigatablePsiElement linkToTemplate) {
    final Set<LookupElement> result = getTemplateVariablesInternal(linkToTemplate);
    // The internal lookup is declared nullable, so null is turned into an empty set here and
    // callers can always iterate over the result.
    return result != null ? result : Collections.<LookupElement>emptySet();
  }

  @Nullable
  private static Set<LookupElement> getTemplateVariablesInternal(@NotNull NavigatablePsiElement linkToTemplate) {
    if (linkToTemplate instanceof PyStringLiteralExpression) {
      // The first call that matches a known form and has its context argument decides the result;
      // a matching call that lacks the argument falls through to the next call.
      for (PyCallExpression call : PythonDataflowUtil.getCalls((PyStringLiteralExpression) linkToTemplate)) {
        if (TemplateParametersEvaluator.isRenderMethod(call)) {
          // Only the positional argument at index 1 is read here, with no keyword form, unlike the
          // branches below.
          PyExpression dict = call.getArgument(1, PyExpression.class);
          if (dict != null) {
            return PythonDataflowUtil.getDictionaryKeys(dict);
          }
        } else if (TemplateParametersEvaluator.isShortcutsRender(call)) {
          // The context is taken from position 2 or from the keyword "context", whichever the call
          // supplies.
          PyExpression dict = call.getArgument(2, "context", PyExpression.class);
          if (dict != null) {
            return PythonDataflowUtil.getDictionaryKeys(dict);
          }
        } else if (TemplateParametersEvaluator.isDirectMethod(call)) {
          PyExpression arg = call.getArgument(2, "extra_context", PyExpression.class);
          if (arg != null) {
            return PythonDataflowUtil.getDictionaryKeys(arg);
          }
        } else if (DjangoPsiUtil.getPatternCall(linkToTemplate) != null) {
          PyDictLiteralExpression dict = TemplateParametersEvaluator.getArgDict(linkToTemplate);
          if (dict != null) {
            PyExpression expression = PyUtil.dictValue(dict).get("extra_context");
            if (expression != null) {
              return PythonDataflowUtil.getDictionaryKeys(expression);
            }
          }
        } else if (call.isCalleeText("as_view") && call.getCallee() instanceof PyReferenceExpression) {
          // Class based views
          // we start to apply function only for this class
          return getClassBasedViewContext(call);
        }
      }
    }

    // Reached when the literal is used by no call that produced an answer, or when the reference
    // is not a string at all.
    if (TemplateParametersEvaluator.isTemplateNameInViewClass(linkToTemplate)) {
      PyClass viewClass = PsiTreeUtil.getParentOfType(linkToTemplate, PyClass.class);
      if (viewClass != null) {
        return getViewClassContext(viewClass);
      }
    }

    if (linkToTemplate instanceof PyClass) {
      return getViewClassContext((PyClass) linkToTemplate);
    }

    return Collections.emptySet();
  }

  private static Set<LookupElement> getClassBasedViewContext(PyCallExpression call) {
    // The cast holds because the as_view branch checked that the callee is a reference expression.
    PyExpression qualifier = ((PyReferenceExpression) call.getCallee()).getQualifier();
    if (qualifier instanceof PyReferenceExpression) {
      final PsiElement view = ((PyReferenceExpression) qualifier).getReference(PyResolveContext.noImplicits()).resolve();

      if (view instanceof PyClass) {
        // Passing true searches base classes as well, so an inherited get_context_data is used.
        final PyFunction getContextDataFunction = ((PyClass) view).findMethodByName("get_context_data", true, null);
        if (getContextDataFunction != null) {
          return getContextData(getContextDataFunction);
        }
      }
    }

    return Collections.emptySet();
  }

  private static Set<LookupElement> getViewClassContext(PyClass viewClass) {
    final Set<LookupElement> result = new HashSet<LookupElement>();

    final PyFunction getContextDataFunction = viewClass.findMethodByName("get_context_data", true, null);
    if (getContextDataFunction != null) {
      result.addAll(getContextData(getContextDataFunction));
    }

    return result;
  }

  private static Set<LookupElement> getContextData(PyFunction function) {
    // Any call shaped like super(...).method(...) evaluates to an empty map, so a body such as
    // "ctx = super(V, self).get_context_data(**kw); ctx['items'] = qs; return ctx" yields a map
    // with the key 'items'; every other call uses the default evaluation.
    final PyBlockEvaluator evaluator = new PyBlockEvaluator() {
      protected PyEvaluator createEvaluator() {
        return new PyEvaluator() {
          @Nullable
          @Override
          protected Object evaluateCall(@NotNull PyCallExpression expression) {
            final PyExpression callee = expression.getCallee();
            if (callee instanceof PyReferenceExpression && ((PyReferenceExpression) callee).getQualifier() instanceof PyCallExpression) {
              final PyCallExpression callQualifier = (PyCallExpression) ((PyReferenceExpression) callee).getQualifier();

              if (callQualifier.isCalleeText("super")) {
                return new HashMap();
              }
            }
            return super.evaluateCall(expression);
          }
        };
      }
    };
    // With item evaluation off, map values may remain PSI elements, and the loop below relies on
    // that to find their declaring keys.
    evaluator.setEvaluateCollectionItems(false);
    evaluator.evaluate(function);

    final Object returnValue = evaluator.getReturnValue();
    // A return value that is not a map gives an empty set, and map entries whose keys are not
    // strings are skipped.
    if (returnValue instanceof Map) {
      final Set<LookupElement> result = new HashSet<LookupElement>();
      for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) returnValue).entrySet()) {
        if (entry.getKey() instanceof String) {
          final String name = (String) entry.getKey();
          // The lookup object is the key's declaring element when the value is PSI, otherwise the
          // name itself; either way the lookup shows the name.
          final Object lookupObject = entry.getValue() instanceof PsiElement ? getDeclaringElementByValue((PsiElement) entry.getValue())
                                                                             : (Object) name;

          result.add(LookupElementBuilder.create(lookupObject, name)
                         .withIcon(AllIcons.Nodes.Variable));
        }
      }
      return result;
    }

    return Collections.emptySet();
  }

  @Nullable
  public static PyExpression getValueExpressionByDeclaringElement(@Nullable PsiElement element) {
    if (element != null) {
      final PsiElement parent = element.getParent();

      if (parent instanceof PyKeyValueExpression) {
        return ((PyKeyValueExpression) parent).getValue();
      }
      else if (parent instanceof PyKeywordArgument) {
        return ((PyKeywordArgument) parent).getValueExpression();
      }
      else if (parent instanceof PySubscriptionExpression) {
        final PyAssignmentStatement assignmentStatement = PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class);
        if (assignmentStatement != null) {
          return assignmentStatement.getAssignedValue();
        }
      }
    }
    return element instanceof PyExpression ? (PyExpression) element : null;
  }

  @NotNull
  private static PsiElement getDeclaringElementByValue(@NotNull PsiElement value) {
    PyAssignmentStatement assignment = PsiTreeUtil.getParentOfType(value, PyAssignmentStatement.class);
    if (assignment != null) {
      for (PyExpression target : assignment.getTargets()) {
        if (target instanceof PySubscriptionExpression) {
          PyExpression expression = ((PySubscriptionExpression)target).getIndexExpression();
          if (expression instanceof PyStringLiteralExpression) {
            return expression;
          }
        }
      }
    }

    PyKeyValueExpression keyValueExpression = PsiTreeUtil.getParentOfType(value, PyKeyValueExpression.class);
    if (keyValueExpression != null) {
      return keyValueExpression.getKey();
    }

    return value;
  }
}
