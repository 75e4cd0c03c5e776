package com.jetbrains.django.model.relationalKeys;

import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Information about a call of foreign keys, Many 2 many keys, etc
 */
public class DjangoKeyCallInfo {
  /**
   * Relation type
   */
  @NotNull
  private final DjangoRelationType myRelationType;
  /**
   * First agrument of the relational constructor
   */
  @Nullable
  private final PyExpression myDestClassExpression;
  /**
   * "through" parameter of m2m field
   */
  @Nullable
  private final PyExpression myThroughClassExpression;

  /**
   * Uses the fallback type context and turns a failed parse into null, so callers only need a null
   * check.
   */
  @Nullable
  public static DjangoKeyCallInfo getSimpleKeyCallInfo(@NotNull final PyCallExpression initCallExpression) {
    try {
      return new DjangoKeyCallInfo(initCallExpression, TypeEvalContext.codeInsightFallback(initCallExpression.getProject()));
    }
    catch (UnableToParseRelationException ignored) {
      return null;
    }
  }

  /**
   * Call to this constructor can be expensive because it needs to resolve init call to find what it is.
   * It could be either simple class like {@code ForeignKey} or descendant class like {@code ForeignKeyEx}.
   * So, all field analyzing is done outside of this call
   *
   * @param initCallExpression what call initializes
   * @param context            context
   */
  DjangoKeyCallInfo(@NotNull final PyCallExpression initCallExpression, @Nullable final TypeEvalContext context)
    throws UnableToParseRelationException {

    // Throws UnableToParseRelationException when the call is not a known relation field, leaving
    // the object unconstructed.
    myRelationType = DjangoRelationType.getTypeByInitCall(
      initCallExpression,
      context
    );

    // The destination is read for every relation type; the "through" argument only applies to
    // many-to-many fields and is null for the others.
    myDestClassExpression = initCallExpression.getArgument(DjangoFunctionParams.FOREIGN_KEY_TO, PyExpression.class);
    if (myRelationType == DjangoRelationType.MANY_TO_MANY) {
      myThroughClassExpression = initCallExpression.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
    }
    else {
      myThroughClassExpression = null;
    }
  }

  @NotNull
  public DjangoRelationType getRelationType() {
    return myRelationType;
  }

  @Nullable
  public PyExpression getDestClassExpression() {
    return myDestClassExpression;
  }

  @Nullable
  public PyExpression getThroughClassExpression() {
    return myThroughClassExpression;
  }
}
