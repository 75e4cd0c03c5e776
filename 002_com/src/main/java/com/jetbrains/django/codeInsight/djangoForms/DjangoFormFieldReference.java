/*
 * Resolves and completes form field names that are written as string literals. Each lookup infers
 * the type of a possibly-form element, wraps it as a form when it is one, and takes its allowed
 * fields or all its fields depending on the constructor flag. Resolving matches the literal's
 * value against those field names, while completion hides names already listed in the enclosing
 * sequence literal. The reference is soft, so a name that matches no field is not reported as an
 * error.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.python.PyStringLiteralReference;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoFormFieldReference extends PyStringLiteralReference {
  /**
   * Selects getAllowedFields over getAllFields in getStreamOfFields.
   */
  private final boolean myAllowedFieldsOnly;
  @NotNull
  private final PyTypedElement myPossibleForm;
  @NotNull
  private final TypeEvalContext myDefaultContext;

  DjangoFormFieldReference(@NotNull StringLiteralExpression element,
                           boolean allowedFieldsOnly,
                           @NotNull PyTypedElement possibleForm,
                           @NotNull TypeEvalContext defaultContext) {
    super(element);
    myAllowedFieldsOnly = allowedFieldsOnly;
    myPossibleForm = possibleForm;
    myDefaultContext = defaultContext;
  }

  /**
   * Tries the user-initiated context first when asked, then the default one. The first context
   * that infers a class type decides the result, and later contexts are not consulted. If that
   * class is not a form, the pair holds a null wrapper. Null is returned only when no context
   * infers a class type.
   */
  @Nullable
  private Pair<DjangoFormWrapper, TypeEvalContext> getFormWrapper(boolean usedInitiated) {
    Deque<TypeEvalContext> contexts = new LinkedList<>(Collections.singleton(myDefaultContext));
    if (usedInitiated) {
      contexts.addFirst(TypeEvalContext.userInitiated(myElement.getProject(), myElement.getContainingFile()));
    }

    for (TypeEvalContext context : contexts) {
      PyClassType as = PyUtil.as(context.getType(myPossibleForm), PyClassType.class);
      if (as != null) {
        return Pair.create(DjangoFormWrapper.getInstanceIfForm(as, context), context);
      }
    }

    return null;
  }

  /**
   * Completion always uses the user-initiated context. For example, with form fields name, email
   * and age and the literal inside ['name', <caret>], only email and age are offered.
   */
  @Override
  @NotNull
  public Object[] getVariants() {
    List<String> anotherFields = getFieldsAlreadyUsed();

    return getStreamOfFields(true).filter(o -> !anotherFields.contains(o.getName()))
                                  .map(o -> LookupElementBuilder.create(o.getName()).withIcon(AllIcons.Nodes.Field))
                                  .toArray();
  }

  /**
   * Returns an empty stream both when no class type is inferred and when the inferred class is not
   * a form.
   */
  @NotNull
  private Stream<? extends DjangoField> getStreamOfFields(boolean userInitiated) {
    Pair<DjangoFormWrapper, TypeEvalContext> wrapperAndContext = getFormWrapper(userInitiated);
    if (wrapperAndContext == null) {
      return Stream.empty();
    }

    TypeEvalContext context = wrapperAndContext.second;
    DjangoFormWrapper wrapper = wrapperAndContext.first;
    if (wrapper == null) {
      return Stream.empty();
    }

    return (myAllowedFieldsOnly ? wrapper.getAllowedFields(context) : wrapper.getAllFields(context)).stream();
  }

  /**
   * Evaluates the sequence expression that directly contains the literal and turns each item into
   * its string form. A parent that is not a sequence, or one that cannot be evaluated, gives an
   * empty list.
   */
  @NotNull
  private List<String> getFieldsAlreadyUsed() {
    PySequenceExpression sequenceExpression = PyUtil.as(myElement.getParent(), PySequenceExpression.class);
    if (sequenceExpression == null) {
      return Collections.emptyList();
    }

    List<?> evaluated = PyEvaluator.evaluate(sequenceExpression, List.class);
    if (evaluated == null) {
      return Collections.emptyList();
    }

    return evaluated.stream().map(o -> o.toString()).collect(Collectors.toList());
  }

  @Override
  public boolean isSoft() {
    return true;
  }

  @Override
  @Nullable
  public PsiElement userInitiatedResolve() {
    return resolveInner(true);
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    return resolveInner(false);
  }

  /**
   * Besides the usual check, treats the literal as pointing at a class attribute of a form or
   * model subclass whose text equals the literal's value. The hierarchy check builds a fresh
   * code-analysis context rather than using the stored one.
   */
  @Override
  public boolean isReferenceTo(PsiElement element) {
    if (super.isReferenceTo(element)) return true;

    if (!(element instanceof PyTargetExpression)) {
      return false;
    }

    PyClass possibleModelOrForm = ((PyPossibleClassMember)element).getContainingClass();
    if (possibleModelOrForm == null) {
      return false;
    }

    TypeEvalContext context = TypeEvalContext.codeAnalysis(element.getProject(), null);
    if (!NameResolverTools.isSubclass(possibleModelOrForm, DjangoFQNamesProvider.FORM_CLASS, context) &&
        !NameResolverTools.isSubclass(possibleModelOrForm, DjangoFQNamesProvider.DJANGO_MODEL_CLASS, context)) {
      return false;
    }

    // Compares the literal's value with the target's source text, so 'email' matches a class
    // attribute named email.
    return myStringLiteral.getStringValue().equals(element.getText());
  }

  /**
   * Returns the PSI of the first field whose name equals the literal's value. It returns null when
   * the value is unavailable or no field matches. When userInitiated is true, the user-initiated
   * context is tried first.
   */
  @Nullable
  private PsiElement resolveInner(boolean userInitiated) {
    String currentValue = myStringLiteral.getStringValue();
    if (currentValue == null) {
      return null;
    }

    Optional<? extends DjangoField> currentField = getStreamOfFields(userInitiated).filter(o -> o.getName().equals(currentValue))
                                                                                   .findFirst();

    if (currentField.isPresent()) {
      return currentField.get().getField();
    }

    return null;
  }
}
