/*
 * Supplies references on Python string literals that name Django form fields.
 * getReferencesByElement tries three lookups in fixed order: subscriptions or add_error calls on a
 * form value, option values found through DjangoFormWrapper bindings, and dict keys in a keyword
 * argument of a form constructor call. The first hit, a flag plus the element whose type holds the
 * fields, is wrapped in a single DjangoFormFieldReference. isForm is the shared type test, and the
 * model factory binding also calls it.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySetLiteralExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoFormsReferenceProvider extends PsiReferenceProvider {
  /**
   * Shared instance; the provider has no per-instance state besides static constants.
   */
  public static final PsiReferenceProvider INSTANCE = new DjangoFormsReferenceProvider();

  private static final PsiReference[] EMPTY_REF = PsiReference.EMPTY_ARRAY;

  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
    final TypeEvalContext evalContext = TypeEvalContext.codeAnalysis(element.getParent().getProject(), element.getContainingFile());
    if (!(element instanceof StringLiteralExpression)) {
      return EMPTY_REF;
    }

    final StringLiteralExpression elementStringLiteral = (StringLiteralExpression)element;
    final String stringValue = elementStringLiteral.getStringValue();

    // Null values and values with inner whitespace are not treated as field names: ' name ' passes
    // because of the trim, while 'first name' gets no references.
    if (stringValue == null || stringValue.trim().contains(" ")) {
      return PsiReference.EMPTY_ARRAY;
    }

    Pair<Boolean, PyTypedElement> fieldsAndPossibleForm;
    //noinspection ConstantConditions
    fieldsAndPossibleForm = getReferenceForCleanedDataOrForm(elementStringLiteral, evalContext);

    if (fieldsAndPossibleForm == null) {
      fieldsAndPossibleForm = getReferenceForMetaFields(elementStringLiteral, evalContext);
    }

    if (fieldsAndPossibleForm == null) {
      //noinspection ConstantConditions
      fieldsAndPossibleForm = getReferenceForInitialFields(elementStringLiteral, evalContext);
    }

    // The Boolean and the element are passed unchanged to the reference, and at most one reference
    // is returned per literal.
    if (fieldsAndPossibleForm != null) {
      //noinspection ConstantConditions
      return new PsiReference[]{new DjangoFormFieldReference((StringLiteralExpression)element, fieldsAndPossibleForm.first,
                                                             fieldsAndPossibleForm.second,
                                                             evalContext)};
    }

    return EMPTY_REF;
  }

  /**
   * Keys of a dict passed as a keyword argument to a form constructor call.
   */
  @Nullable
  private static Pair<Boolean, PyTypedElement> getReferenceForInitialFields(@NotNull StringLiteralExpression literal,
                                                                            @NotNull TypeEvalContext context) {
    // Example: in MyForm(initial={'name': 1}) the literal 'name' is a dict key, the nearest
    // argument list above its keyword argument belongs to the MyForm call, and the callee MyForm
    // is what isForm checks.
    if (!isDictWithFieldKeys(literal)) return null;

    PyArgumentList argumentList =
      new PsiQuery<>(literal).ancestors(PyKeywordArgument.class).ancestors(PyArgumentList.class).getFirstElement();

    if (argumentList == null) return null;

    PyCallExpression callExpression = argumentList.getCallExpression();
    if (callExpression == null) return null;

    PyExpression callee = callExpression.getCallee();
    if (callee == null) return null;

    if (!isForm(context, callee)) return null;

    return Pair.create(true, callee);
  }

  @Nullable
  private static Pair<Boolean, PyTypedElement> getReferenceForMetaFields(@NotNull StringLiteralExpression element,
                                                                         @NotNull TypeEvalContext evalContext) {
    // The binding yields the option name the literal sits under and the element that should be the
    // form, e.g. ('fields', the call) for 'title' in modelform_factory(Book, fields=['title']).
    Pair<String, PyTypedElement> fieldAndClass = DjangoFormWrapper.getFromBinding(it -> it.getFormFieldForLiteral(element, evalContext));
    if (fieldAndClass == null) return null;

    String fieldName = fieldAndClass.first;
    PyTypedElement possibleForm = fieldAndClass.second;
    // A literal qualifies under an option listed in FIELD_BASED_META_FIELDS, or as a dict key
    // under an option listed in META_FIELDS_DICT_FIELD_KEY.
    boolean fieldsBasedFields = Arrays.asList(DjangoFormWrapper.FIELD_BASED_META_FIELDS).contains(fieldName);
    boolean dictWithFieldKeys = isMetaFieldDictWithFieldKeys(element, fieldName);

    if (!fieldsBasedFields && !dictWithFieldKeys) return null;

    DjangoFormWrapper form = DjangoFormWrapper.getInstanceIfForm(possibleForm, evalContext);
    if (form == null) return null;

    // The flag is true for localized_fields and for dict keys, and false for the other listed
    // options.
    if ("localized_fields".equals(fieldName) || dictWithFieldKeys) {
      return Pair.create(true, possibleForm);
    }
    else
      return Pair.create(false, possibleForm);
  }

  private static boolean isMetaFieldDictWithFieldKeys(@NotNull PsiElement psiElement, @NotNull String fieldName) {
    if (!Arrays.asList(DjangoFormWrapper.META_FIELDS_DICT_FIELD_KEY).contains(fieldName)) return false;
    return isDictWithFieldKeys(psiElement);
  }

  /**
   * True when the element is used as a dict key: the key of a key-value pair (not its value), a
   * direct child of a dict literal, or the only child of a set literal such as {'name'}.
   */
  private static boolean isDictWithFieldKeys(@NotNull PsiElement psiElement) {
    PsiElement parentExpression = psiElement.getParent();

    if (parentExpression instanceof PyKeyValueExpression) {
      PyKeyValueExpression keyValueExpression = (PyKeyValueExpression)parentExpression;
      return keyValueExpression.getKey().equals(psiElement);
    }
    else if (parentExpression instanceof PyDictLiteralExpression) {
      return true;
    }
    else if (parentExpression instanceof PySetLiteralExpression && parentExpression.getChildren().length == 1) {
      return true;
    }

    return false;
  }

  /**
   * Treat everything in cleaned_data as form fields.
   */
  @Nullable
  private static Pair<Boolean, PyTypedElement> getReferenceForCleanedDataOrForm(@NotNull StringLiteralExpression element,
                                                                                @NotNull TypeEvalContext evalContext) {
    PsiElement parent = element.getParent();

    PyExpression possibleForm;
    // Two shapes are handled, form['name'] or form.<listed attribute>['name'] as subscriptions,
    // and self.add_error('name', ...) as a call; any other parent yields null.
    if (parent instanceof PySubscriptionExpression) {
      PySubscriptionExpression subscriptionExpression = (PySubscriptionExpression)parent;
      possibleForm = getPossibleFormFromSubscription(subscriptionExpression);
    }
    else if (parent instanceof PyArgumentList) {
      PyArgumentList argumentList = (PyArgumentList)parent;
      possibleForm = getPossibleFormFromCall(argumentList, element);
    }
    else {
      return null;
    }

    if (possibleForm == null) return null;

    if (!isForm(evalContext, possibleForm)) return null;

    return Pair.create(true, possibleForm);
  }

  @Nullable
  private static PyExpression getPossibleFormFromCall(@NotNull PyArgumentList argumentList,
                                                      @NotNull StringLiteralExpression literalToAddReference) {
    PyExpression[] arguments = argumentList.getArguments();
    // The literal must be the first argument, so in add_error('name', 'msg') only 'name' gets a
    // reference; a callee that is not a plain reference, or an unqualified add_error whose
    // qualifier is null, yields no candidate.
    if (arguments.length > 0 && arguments[0].equals(literalToAddReference)) {
      PyCallExpression callExpression = argumentList.getCallExpression();
      if (callExpression == null) return null;

      PyReferenceExpression callee = ObjectUtils.tryCast(callExpression.getCallee(), PyReferenceExpression.class);
      if (!(callee != null && "add_error".equals(callee.getName()))) {
        return null;
      }

      return callee.getQualifier();
    }

    return null;
  }

  @Nullable
  private static PyExpression getPossibleFormFromSubscription(@NotNull PySubscriptionExpression subscriptionExpression) {
    // For chained subscriptions such as form['a']['b'] the root operand is form.
    PyExpression rootOperand = subscriptionExpression.getRootOperand();

    // If the root's name is in FIELD_BASED_FORM_FIELDS, as in x.<listed name>['f'], the candidate
    // is the qualifier x; otherwise the subscripted value itself is the candidate.
    if (ArrayUtil.contains(rootOperand.getName(), DjangoFormWrapper.FIELD_BASED_FORM_FIELDS)) {
      if (!(rootOperand instanceof PyQualifiedExpression)) return null;

      final PyExpression qualifier = ((PyQualifiedExpression)rootOperand).getQualifier();
      if (qualifier == null) return null;

      return qualifier;
    }

    return rootOperand;
  }

  /**
   * An element counts as a form when its inferred type is a class type that is a Django form or
   * formset class type, or that DjangoFormWrapper recognizes as a form; an untyped or non-class
   * element returns false.
   */
  static boolean isForm(@NotNull TypeEvalContext evalContext, @NotNull PyTypedElement possibleForm) {
    PyClassType classType = PyUtil.as(evalContext.getType(possibleForm), PyClassType.class);
    if (classType == null) return false;

    if ((classType instanceof DjangoFormClassType || classType instanceof DjangoFormSetClassType)) {
      return true;
    }

    DjangoFormWrapper form = DjangoFormWrapper.getInstanceIfForm(classType, evalContext);
    return form != null;
  }
}
