/*
 * Offers attribute names as arguments inside an as_view call on a class, when Django is enabled
 * for the element. Two patterns feed one shared routine: one for a bare name typed as a positional
 * argument, one for the caret inside a keyword argument. The routine evaluates the type of the
 * expression before .as_view, and if it is a class accepted by isTemplateResponseClass, it lists
 * the attributes that getSuperClassAttributes returns for that class as lookup items.
 */
package com.jetbrains.django.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.codeInsight.completion.PySuperClassAttributesCompletionContributor;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public class DjangoAsViewArgsCompletionContributor extends CompletionContributor {

  /**
   * Matches a leaf whose parent is a reference expression sitting directly in a call's argument
   * list, as when typing foo in View.as_view(foo).
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_ARG_PATTERN =
    PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(PyReferenceExpression.class).withParent(
      PlatformPatterns.psiElement(PyArgumentList.class).withParent(PyCallExpression.class)
    ));

  /**
   * Matches a leaf whose direct parent is a keyword argument in a call's argument list, such as
   * the name part of foo=..., where no equals sign needs adding.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_KEYWORD_ARG_PATTERN =
    PlatformPatterns.psiElement().withParent(
      PlatformPatterns.psiElement(PyKeywordArgument.class).withParent(
        PlatformPatterns.psiElement(PyArgumentList.class).withParent(PyCallExpression.class)
      ));

  public DjangoAsViewArgsCompletionContributor() {
    extend(CompletionType.BASIC, IN_ARG_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        addArgCompletionVariants(parameters, result, false);
      }
    });
    extend(CompletionType.BASIC, IN_KEYWORD_ARG_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        addArgCompletionVariants(parameters, result, true);
      }
    });
  }

  /**
   * inKeyword tells whether the caret is already in a keyword argument; when it is false, each
   * name gets a trailing equals sign.
   */
  private static void addArgCompletionVariants(CompletionParameters parameters, CompletionResultSet result, boolean inKeyword) {
    if (!DjangoFacet.isPresent(parameters.getPosition())) {
      return;
    }
    // The nearest enclosing call is used, so for a call nested inside the arguments it is that
    // inner call's callee that is examined.
    PyCallExpression call = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyCallExpression.class);
    if (call == null || !(call.getCallee() instanceof PyReferenceExpression)) {
      return;
    }
    PyReferenceExpression callee = (PyReferenceExpression)call.getCallee();
    if (callee != null && "as_view".equals(callee.getName())) {
      final PyExpression qualifier = callee.getQualifier();
      if (qualifier != null) {
        // The qualifier's type comes from a code-completion type context; only a class type gives
        // a class to inspect, so an instance or an unknown type yields no items.
        PyType type = TypeEvalContext.codeCompletion(call.getProject(), call.getContainingFile()).getType(qualifier);
        if (type instanceof PyClassType) {
          PyClass cls = ((PyClassType)type).getPyClass();
          if (DjangoPsiUtil.isTemplateResponseClass(cls)) {
            for (PyTargetExpression ex : PySuperClassAttributesCompletionContributor.getSuperClassAttributes(cls)) {
              String name = ex.getName();
              if (name != null) {
                // In a positional slot an attribute named foo is offered as foo=, which turns the
                // argument into a keyword argument on insertion.
                if (!inKeyword) {
                  name += "=";
                }
                result.addElement(LookupElementBuilder.create(name));
              }
            }
          }
        }
      }
    }
  }
}
