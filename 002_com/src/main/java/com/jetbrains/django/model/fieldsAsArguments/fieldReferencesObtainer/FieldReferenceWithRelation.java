package com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer;

import com.intellij.psi.PsiElement;
import com.jetbrains.django.model.relationalKeys.DjangoRelationType;
import com.jetbrains.python.psi.types.PyType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name that is a relation to another model: whether the lookup may go on into that model ("author__name"), and
 * the name of the way back, which the next level leaves out.
 */
class FieldReferenceWithRelation extends FieldReference<PyType> {
  @NotNull private final DjangoRelationType myRelationType;
  /**
   * With false, the lookup stops at this name and does not go into the related model.
   */
  private final boolean myFollow;
  /**
   * null when there is no way back to leave out.
   */
  @Nullable private final String myBackRelationNameToBan;

  /**
   * element and backRelationNameToBan may be null; type and relationType may not.
   */
  FieldReferenceWithRelation(@NotNull PyType type,
                             @Nullable PsiElement element,
                             boolean addToResult,
                             @NotNull DjangoRelationType relationType,
                             boolean follow,
                             @Nullable String backRelationNameToBan) {
    super(type, element, addToResult);
    myRelationType = relationType;
    myFollow = follow;
    myBackRelationNameToBan = backRelationNameToBan;
  }

  @NotNull
  DjangoRelationType getRelationType() {
    return myRelationType;
  }

  boolean isFollow() {
    return myFollow;
  }

  @Nullable
  String getBackRelationNameToBan() {
    return myBackRelationNameToBan;
  }
}
