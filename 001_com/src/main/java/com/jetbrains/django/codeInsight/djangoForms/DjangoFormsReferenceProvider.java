/*
 * Attaches a Django form field reference to a string literal that names a field of a form.
 * getReferencesByElement builds one TypeEvalContext and tries three detectors in turn: an
 * add_error argument or subscription on a form, an entry in a form's Meta options, and a dict key
 * inside a keyword argument of a form call. The first detector that does not return null wins, and
 * its pair is passed unchanged into a DjangoFormFieldReference. Each detector decides whether the
 * owner is a form through DjangoFormWrapper, so no state is kept between calls.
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
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Provides references for substrings in Django forms
 */
public final class DjangoFormsReferenceProvider extends PsiReferenceProvider {
  /**
   * Shared instance; the provider has no fields, so one object can serve every registration.
   */
  public static final PsiReferenceProvider INSTANCE = new DjangoFormsReferenceProvider();

  /**
   * Only Python target expressions, such as the field assignment x = CharField(), are accepted as
   * targets of these references.
   */
  public boolean acceptsTarget(@NotNull final PsiElement target) {
    return target instanceof PyTargetExpression;
  }

  /*
    Tells about this particular Django specific feature - substring in this call refers to fields.
        class MyForm(Form):
            x = CharField()
        form = MyForm()
        form.add_error("x", "Custom error")
   */
  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
    // The analysis context is scoped to the element's file and is built before the literal check,
    // so it is shared by all three detectors below.
    final TypeEvalContext evalContext = TypeEvalContext.codeAnalysis(element.getParent().getProject(), element.getContainingFile());
    if (element instanceof StringLiteralExpression elementStringLiteral) {
      final String stringValue = elementStringLiteral.getStringValue();
      // Only inner spaces reject the literal, because trim removes edge whitespace: "first name"
      // gets no reference, while " x " still goes on to the detectors.
      if (stringValue.trim().contains(" ")) {
        return PsiReference.EMPTY_ARRAY;
      }
      // Order matters: a literal that fits several patterns gets its pair from the first detector
      // that matches, and the later ones are never tried.
      Pair<Boolean, PyTypedElement> fieldsAndPossibleForm = getReferenceForCleanedDataOrForm(elementStringLiteral, evalContext);
      if (fieldsAndPossibleForm == null) {
        fieldsAndPossibleForm = getReferenceForMetaFields(elementStringLiteral, evalContext);
      }
      if (fieldsAndPossibleForm == null) {
        fieldsAndPossibleForm = getReferenceForInitialFields(elementStringLiteral, evalContext);
      }
      if (fieldsAndPossibleForm != null) {
        return new PsiReference[]{
          new DjangoFormFieldReference((StringLiteralExpression)element, fieldsAndPossibleForm.first, fieldsAndPossibleForm.second,
                                       evalContext)};
      }
    }
    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * Handles a literal used as a dict key anywhere inside a keyword argument of a call, for example
   * MyForm(initial={"x": 1}). Here the result is (true, MyForm) when the callee resolves to a
   * form, and null at any missing link in the chain.
   */
  @Nullable
  private static Pair<Boolean, PyTypedElement> getReferenceForInitialFields(@NotNull final StringLiteralExpression literal,
                                                                            @NotNull final TypeEvalContext context) {
    if (isDictWithFieldKeys(literal)) {
      // Climbs to the nearest enclosing keyword argument and then to the argument list that holds
      // it, so nested dicts still reach the outer call.
      final PyArgumentList argumentList =
        new PsiQuery<>(literal).ancestors(PyKeywordArgument.class).ancestors(PyArgumentList.class).getFirstElement();
      if (argumentList == null) {
        return null;
      }
      final PyCallExpression callExpression = argumentList.getCallExpression();
      if (callExpression == null) {
        return null;
      }
      final PyExpression callee = callExpression.getCallee();
      if (callee == null) {
        return null;
      }
      if (!isForm(context, callee)) {
        return null;
      }
      return Pair.create(true, callee);
    }
    return null;
  }

  @Nullable
  private static Pair<Boolean, PyTypedElement> getReferenceForMetaFields(@NotNull final StringLiteralExpression element,
                                                                         @NotNull final TypeEvalContext evalContext) {
    // Asks the form wrapper for the Meta option name that holds this literal, together with the
    // element that may be the form; null means the literal is not inside any recognised Meta
    // option.
    final Pair<String, PyTypedElement> fieldAndClass = DjangoFormWrapper.getFromBinding(o -> o.getFormFieldForLiteral(element, evalContext));
    if (fieldAndClass == null) return null;
    String fieldName = fieldAndClass.first;
    PyTypedElement possibleForm = fieldAndClass.second;

    // The literal qualifies either when its option is one of the field-based Meta options, or when
    // the option takes a dict keyed by fields and the literal is such a key.
    boolean fieldsBasedFields = Arrays.asList(DjangoFormWrapper.FIELD_BASED_META_FIELDS).contains(fieldName);
    boolean dictWithFieldKeys = isMetaFieldDictWithFieldKeys(element, fieldName);
    if (!fieldsBasedFields && !dictWithFieldKeys) {
      return null;
    }
    // Only after the owner is confirmed as a form is the flag chosen: true for localized_fields or
    // a dict-key case, false for the other field-based options.
    DjangoFormWrapper form = DjangoFormWrapper.getInstanceIfForm(possibleForm, evalContext);
    if (form == null) {
      return null;
    }
    //noinspection SpellCheckingInspection
    return !("localized_fields".equals(fieldName) || dictWithFieldKeys) ? Pair.create(false, possibleForm) : Pair.create(true, possibleForm);
  }

  /**
   * Both conditions must hold: the option name is in the dict-keyed list, and the literal sits in
   * key position.
   */
  private static boolean isMetaFieldDictWithFieldKeys(@NotNull PsiElement psiElement, @NotNull String fieldName) {
    if (!Arrays.asList(DjangoFormWrapper.META_FIELDS_DICT_FIELD_KEY).contains(fieldName)) {
      return false;
    }
    return isDictWithFieldKeys(psiElement);
  }

  /**
   *     class MyForm(ModelForm):
   *         class Meta:
   *             widgets = {
   *              "a": TextInput()
   *          }                  <- targetElement should be here and be "a"
   *             model = ...
   */
  private static boolean isDictWithFieldKeys(@NotNull PsiElement psiElement) {
    // Three shapes count. A literal that is the key of a key/value pair counts, but the value in
    // {"a": "b"} does not. Any element placed directly under a dict literal counts. A literal that
    // is the sole child of a set literal, such as {"a"}, also counts.
    PsiElement parentExpression = psiElement.getParent();
    if (parentExpression instanceof PyKeyValueExpression keyValueExpression) {
      return keyValueExpression.getKey().equals(psiElement);
    }
    else if (parentExpression instanceof PyDictLiteralExpression) {
      return true;
    }
    return parentExpression instanceof PySetLiteralExpression && parentExpression.getChildren().length == 1;
  }

  /**
   * Checks whether target is in a call of "add_error" method of a form or in "cleaned_data" subscription
   *
   * @param element - substring in a call or subscription
   * @return if there was a form - returns this form
   */
  @Nullable
  private static Pair<Boolean, PyTypedElement> getReferenceForCleanedDataOrForm(@NotNull final StringLiteralExpression element,
                                                                                @NotNull final TypeEvalContext evalContext) {
    final PyExpression possibleForm;
    final PsiElement parent = element.getParent();

    // Only two parents are handled, a subscription like form["x"] and a call argument list; any
    // other placement ends the search here.
    if (parent instanceof PySubscriptionExpression subscriptionExpression) {
      possibleForm = getPossibleFormFromSubscription(subscriptionExpression);
    }
    else if (parent instanceof final PyArgumentList argumentList) {
      possibleForm = getPossibleFormFromCall(argumentList, element);
    }
    else {
      return null;
    }

    if (possibleForm == null) {
      return null;
    }

    if (!isForm(evalContext, possibleForm)) {
      return null;
    }
    return Pair.create(true, possibleForm);
  }

  @Nullable
  private static PyExpression getPossibleFormFromCall(@NotNull final PyArgumentList argumentList,
                                                      @NotNull final StringLiteralExpression literalToAddReference) {
    final PyExpression[] arguments = argumentList.getArguments();
    // The literal must be the first argument. For form.add_error("x", "msg") the result is the
    // qualifier form, and an unqualified add_error("x") yields null from getQualifier.
    if ((arguments.length > 0) && (arguments[0].equals(literalToAddReference))) {
      final PyCallExpression callExpression = argumentList.getCallExpression();
      if (callExpression == null) {
        return null;
      }
      final PyReferenceExpression callee = ObjectUtils.tryCast(callExpression.getCallee(), PyReferenceExpression.class);
      //noinspection SpellCheckingInspection
      if ((callee != null) && ("add_error".equals(callee.getName()))) {
        return callee.getQualifier();
      }
    }
    return null;
  }

  /**
   * Checks whether subscription is Django form (likely "cleaned_data")
   */
  @Nullable
  private static PyExpression getPossibleFormFromSubscription(@NotNull final PySubscriptionExpression subscriptionExpression) {
    // For form.fields["a"] the root operand is form.fields. If its name is one of the field-based
    // form attributes, the qualifier form is what gets checked.
    final PyExpression rootOperand = subscriptionExpression.getRootOperand();
    if (ArrayUtil.contains(rootOperand.getName(), DjangoFormWrapper.FIELD_BASED_FORM_FIELDS)) { // something like "form.fields["a"]
      if (!(rootOperand instanceof PyQualifiedExpression)) {
        return null;
      }
      final PyExpression qualifier = ((PyQualifiedExpression)rootOperand).getQualifier();
      if (qualifier == null) {
        return null;
      }
      return qualifier;
    }
    else {
      // For any other name the root operand itself is the candidate: form["a"] checks form, and
      // data["a"] checks data.
      return rootOperand;
    }
  }

  /**
   * A form is anything DjangoFormWrapper can wrap under this context; this is package-visible so
   * other code can reuse the same test.
   */
  static boolean isForm(@NotNull final TypeEvalContext evalContext, @NotNull final PyTypedElement possibleForm) {
    return DjangoFormWrapper.getFormWrapper(evalContext, possibleForm) != null;
  }
}
