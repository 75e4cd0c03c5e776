/*
 * Reads Django model form options from factory calls. getFields takes the call site stored as user
 * data on a form class type and wraps it in DjangoModelFactoryBasedFields, which resolves an
 * option name to the matching call argument by keyword and by a position taken from one of two
 * tables. modelformset_factory calls use the formset table and any other callee the form table.
 * getFormFieldForLiteral maps a literal inside such a call to its keyword name and the call.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.FunctionParameter;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoModelFactoryBasedBinding implements DjangoModelFormBinding {
  @Nullable
  @Override
  public DjangoModelFormFields getFields(@NotNull PyClassType formClassType) {
    // With no stored call site, or a call that is no longer valid PSI, there are no factory-based
    // fields and null is returned.
    PyCallExpression factoryExpression = formClassType.getUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE);
    if (factoryExpression == null || !factoryExpression.isValid()) return null;
    PyPsiUtils.assertValid(factoryExpression);

    return new DjangoModelFactoryBasedFields(factoryExpression);
  }

  @Nullable
  @Override
  public Pair<String, PyTypedElement> getFormFieldForLiteral(@NotNull StringLiteralExpression literalExpression,
                                                             @NotNull TypeEvalContext context) {
    // Example: in modelform_factory(Book, fields=['title']) the nearest keyword argument above
    // 'title' is fields, and its enclosing call is the factory call.
    PyKeywordArgument keywordArgument =
      new PsiQuery<>(literalExpression).ancestors(PyKeywordArgument.class).getFirstElement();
    if (keywordArgument == null) return null;

    String keywordName = keywordArgument.getKeyword();
    if (keywordName == null) return null;

    PyCallExpression callExpression = PsiTreeUtil.getParentOfType(keywordArgument, PyCallExpression.class);
    if (callExpression == null) return null;

    // isForm is applied to the call expression itself, so the type of the call's result must be a
    // form.
    if (!DjangoFormsReferenceProvider.isForm(context, callExpression)) return null;

    return Pair.create(keywordName, callExpression);
  }


  private static final class DjangoModelFactoryBasedFields extends DjangoModelFormFields {
    /**
     * Zero-based positions of options in the form factory signature; a name absent from the table
     * becomes -1 in getField.
     */
    private static final Map<String, Integer> MODEL_FORM_ARGUMENT_POSITIONS =
      new ImmutableMap.Builder<String, Integer>()
        .put("model", 0)
        .put("form", 1)
        .put("fields", 2)
        .put("exclude", 3)
        .put("widgets", 5)
        .put("localized_fields", 6)
        .put("lables", 8)
        .put("help_texts", 9)
        .put("error_messages", 10).build();

    /**
     * Zero-based positions of options in the formset factory signature, used when the callee is
     * named modelformset_factory.
     */
    private static final Map<String, Integer> MODEL_FORMSET_ARGUMENT_POSITIONS =
      new ImmutableMap.Builder<String, Integer>()
        .put("model", 0)
        .put("form", 1)
        .put("formfield_callback", 2)
        .put("formset", 3)
        .put("extra", 4)
        .put("can_delete", 5)
        .put("can_order", 6)
        .put("max_num", 7)
        .put("fields", 8)
        .put("exclude", 9)
        .put("widgets", 10)
        .put("validate_max", 11)
        .put("localized_fields", 12)
        .put("labels", 13)
        .put("help_texts", 14)
        .put("error_messages", 15)
        .put("min_num", 16)
        .put("validate_min", 17).build();

    private final PyCallExpression myFactoryExpression;

    private DjangoModelFactoryBasedFields(@NotNull PyCallExpression factoryExpression) {
      myFactoryExpression = factoryExpression;
    }

    @Nullable
    @Override
    PyExpression getField(@NotNull String fieldName, @NotNull TypeEvalContext context) {
      PyExpression callee = myFactoryExpression.getCallee();
      if (callee == null) return null;

      // Example: 'exclude' maps to position 9 for a modelformset_factory call and to 3 for any
      // other callee, while an unknown name such as 'foo' gets -1.
      Map<String, Integer> argumentPositions =
        "modelformset_factory".equals(callee.getName()) ? MODEL_FORMSET_ARGUMENT_POSITIONS : MODEL_FORM_ARGUMENT_POSITIONS;
      Integer positionWrapper = argumentPositions.get(fieldName);
      int position = positionWrapper != null ? positionWrapper : -1;

      // Position 0 ('model') is given a null name, so that parameter carries only its position;
      // every other option carries both its name and its position.
      FunctionParameter parameter = new MyFunctionParameter(position == 0 ? null : fieldName, position);

      // getArgument matches the parameter against the call's actual arguments and returns the
      // match as a PyExpression.
      return myFactoryExpression.getArgument(parameter, PyExpression.class);
    }


    /**
     * Minimal FunctionParameter holding just the name and position that getArgument matches
     * against.
     */
    private static final class MyFunctionParameter implements FunctionParameter {
      @Nullable private final String myFieldName;
      private final int myPosition;

      MyFunctionParameter(@Nullable String fieldName, int position) {
        myFieldName = fieldName;
        myPosition = position;
      }

      @Override
      public int getPosition() {
        return myPosition;
      }

      @Nullable
      @Override
      public String getName() {
        return myFieldName;
      }
    }
  }
}
