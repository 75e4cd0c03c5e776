/*
 * Offers the attribute names of a Django class-based view as arguments when the caret is inside an
 * argument list of an `as_view(...)` call. Two patterns are registered, one for a bare positional
 * name and one for the name part of a keyword argument, and both feed one shared method. That
 * method checks for the Django facet, resolves the qualifier's type, and asks the Python plugin
 * for the class's inherited attributes. The only difference between the two paths is whether "="
 * is appended to each suggestion.
 */
package com.jetbrains.django.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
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

public class DjangoAsViewArgsCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * Matches a leaf whose parent is a plain reference inside a call's argument list, as when typing
   * `MyView.as_view(templ)`, where no "=" has been written yet.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_ARG_PATTERN = PlatformPatterns
    .psiElement()
    .withParent(
      PlatformPatterns
        .psiElement(PyReferenceExpression.class)
        .withParent(PlatformPatterns
                      .psiElement(PyArgumentList.class)
                      .withParent(PyCallExpression.class)
        )
    );

  /**
   * Matches a leaf sitting directly in a keyword argument, as in `MyView.as_view(templ=...)`,
   * where the "=" already exists and must not be inserted again.
   */
  private static final PsiElementPattern.Capture<PsiElement> IN_KEYWORD_ARG_PATTERN = PlatformPatterns
    .psiElement()
    .withParent(
      PlatformPatterns
        .psiElement(PyKeywordArgument.class)
        .withParent(PlatformPatterns
                      .psiElement(PyArgumentList.class)
                      .withParent(PyCallExpression.class)
        )
    );

  public DjangoAsViewArgsCompletionContributor() {
    extend(CompletionType.BASIC, IN_ARG_PATTERN, new CompletionProvider<CompletionParameters>() {
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        addArgCompletionVariants(parameters, result, false);
      }
    });

    extend(CompletionType.BASIC, IN_KEYWORD_ARG_PATTERN, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        addArgCompletionVariants(parameters, result, true);
      }
    });
  }

  /**
   * Walks from the caret to the enclosing call, requires the callee to be a qualified `as_view`
   * reference, and types the qualifier. Suggestions appear only when that type is a class accepted
   * by DjangoPsiUtil.isTemplateResponseClass.
   */
  private static void addArgCompletionVariants(CompletionParameters parameters, CompletionResultSet result, boolean inKeyword) {
    if (!DjangoFacet.isPresent(parameters.getPosition())) return;
    // Takes the nearest enclosing call, so inside `as_view(f(x))` the inner `f(...)` is found and
    // no suggestions are offered.
    PyCallExpression call = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyCallExpression.class);
    if (call != null && call.getCallee() instanceof PyReferenceExpression) {
      PyReferenceExpression callee = (PyReferenceExpression)call.getCallee();
      if ("as_view".equals(callee.getName())) {
        PyExpression qualifier = callee.getQualifier();
        // An unqualified `as_view(...)` has no class to read attributes from, so it yields
        // nothing.
        if (qualifier != null) {
          // Uses the code-completion evaluation context, which is the context intended for
          // computing types while completion is running.
          TypeEvalContext typeEvalContext = TypeEvalContext.codeCompletion(call.getProject(), call.getContainingFile());
          PyType type = typeEvalContext.getType(qualifier);
          if (type instanceof PyClassType) {
            PyClass cls = ((PyClassType)type).getPyClass();
            if (DjangoPsiUtil.isTemplateResponseClass(cls)) {
              // Every named class-level attribute visible through the class's superclasses becomes
              // a lookup string; target expressions without a name are skipped.
              for (PyTargetExpression ex : PySuperClassAttributesCompletionContributor.getSuperClassAttributes(cls)) {
                String name = ex.getName();
                if (name != null) {
                  // For the positional pattern, "template_name" is offered as "template_name=", so
                  // accepting it starts a keyword argument.
                  if (!inKeyword) name += "=";
                  result.addElement(LookupElementBuilder.create(name));
                }
              }
            }
          }
        }
      }
    }
  }
}
