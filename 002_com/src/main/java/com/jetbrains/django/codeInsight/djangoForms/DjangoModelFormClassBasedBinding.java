/*
 * Resolves Django model-form fields from the nested Meta class of a form class. getFields wraps
 * the Meta found for a form type in a small adapter that forwards each field lookup to that Meta.
 * getFormFieldForLiteral walks from a string literal inside a sequence up to the Meta attribute
 * assignment holding it, and returns that attribute's name paired with the enclosing form class.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.model.DjangoMeta;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state; each call works only from its arguments.
 */
final class DjangoModelFormClassBasedBinding implements DjangoModelFormBinding {
  @Nullable
  @Override
  public DjangoModelFormFields getFields(@NotNull PyClassType formClassType) {
    // A form class with no Meta yields null rather than an empty field set.
    DjangoMeta meta = DjangoMeta.fromAnyClass(formClassType.getPyClass());
    if (meta == null) return null;
    return new DjangoModelFormClassBasedFields(meta);
  }

  @Nullable
  @Override
  public Pair<String, PyTypedElement> getFormFieldForLiteral(@NotNull StringLiteralExpression literalExpression,
                                                             @NotNull TypeEvalContext context) {
    // Takes the first assignment that encloses a sequence that encloses the literal, so a string
    // that is not inside a list or tuple finds nothing.
    final PyAssignmentStatement assignment = new PsiQuery<>(literalExpression)
      .ancestors(PySequenceExpression.class)
      .ancestors(PyAssignmentStatement.class)
      .getFirstElement();
    if (assignment == null) return null;
    final PyTargetExpression field = PyUtil.as(assignment.getLeftHandSideExpression(), PyTargetExpression.class);
    if (field == null) return null;
    final PyClass metaClass = field.getContainingClass();
    if (metaClass == null) return null;
    // Only an attribute of a class named exactly Meta counts; for fields = ["name"] inside class
    // Meta inside a form class, the result is the pair ("fields", form class), the attribute name
    // and not the literal's text.
    if (!"Meta".equals(metaClass.getName())) return null;
    final PyClass formClass = PsiTreeUtil.getParentOfType(metaClass, PyClass.class);
    if (formClass == null) return null;
    // The form class must evaluate to a class type in this context, otherwise the literal is not
    // treated as a form field reference.
    final PyClassType type = PyUtil.as(context.getType(formClass), PyClassType.class);
    if (type == null) return null;
    final String declaredFieldName = field.getName();
    if (declaredFieldName == null) return null;

    return Pair.create(declaredFieldName, formClass);
  }

  /**
   * Field set backed by one Meta; getField hands each name lookup to it and returns its null when
   * Meta has no such field.
   */
  private static final class DjangoModelFormClassBasedFields extends DjangoModelFormFields {
    @NotNull
    private final DjangoMeta myMeta;

    private DjangoModelFormClassBasedFields(@NotNull DjangoMeta meta) {
      myMeta = meta;
    }

    @Nullable
    @Override
    PyExpression getField(@NotNull String fieldName, @NotNull TypeEvalContext context) {
      return myMeta.getField(fieldName, context);
    }
  }
}
