package com.jetbrains.django.model.relationalKeys;

import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.extensions.FQNamesProviderExtKt;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What type of key it is?
 */
public enum DjangoRelationType {
  ONE_TO_ONE(DjangoFQNamesProvider.RELATION_ONE_TO_ONE_KEY),
  ONE_TO_MANY(DjangoFQNamesProvider.RELATION_FOREIGN_KEY),
  MANY_TO_MANY(DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY);

  @NotNull
  private final DjangoFQNamesProvider myRelationClass;

  /**
   * @param relationClass class related to this relation
   */
  DjangoRelationType(@NotNull final DjangoFQNamesProvider relationClass) {
    myRelationClass = relationClass;
  }

  /**
   * @param initCall what we init
   * @param context  context to work in
   * @return key type
   * @throws UnableToParseRelationException if wrong init type
   */
  @NotNull
  public static DjangoRelationType getTypeByInitCall(@NotNull final PyCallExpression initCall,
                                                     @Nullable final TypeEvalContext context)
    throws UnableToParseRelationException {

    // A null context means index mode: only callee text is compared, with no type inference.
    final boolean indexMode = (context == null);
    PyClass initClass = null;
    if (!indexMode) {
      PyType classType = context.getType(initCall);
      // An Optional-like inferred type such as "Field | None" is narrowed to the class before
      // taking its PyClass.
      if (classType instanceof PyUnionType) { // Could be "Type | None"
        classType = ((PyUnionType)classType).excludeNull(context);
      }
      if (classType instanceof PyClassType) {
        initClass = ((PyClassType)classType).getPyClass();
      }
    }

    // Constants are tried in declaration order and the first match is returned, so ONE_TO_ONE is
    // tested before ONE_TO_MANY and MANY_TO_MANY.
    for (DjangoRelationType relationType : values()) {
      if (indexMode) {
        for (String shortName : FQNamesProviderExtKt.getShortNames(relationType.myRelationClass)) {
          if (initCall.isCalleeText(shortName)) {
            return relationType;
          }
        }
      }
      else {
        // A direct callee match is tried first; the subclass check below also accepts user-defined
        // field classes derived from a relation class.
        if (initCall.isCallee(relationType.myRelationClass)) {
          return relationType;
        }
        // Check ancestors
        if (initClass != null) {
          for (String parentClass : relationType.myRelationClass.getNames()) {
            if (initClass.isSubclass(parentClass, context)) {
              return relationType;
            }
          }
        }
      }
    }
    // Callers such as DjangoKeyRelationInfo.create catch this and return null.
    throw new UnableToParseRelationException("Failed to find relation type for init call");
  }
}
