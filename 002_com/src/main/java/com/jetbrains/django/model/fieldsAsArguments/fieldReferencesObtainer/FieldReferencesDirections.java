package com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer;

import com.jetbrains.django.model.relationalKeys.DjangoRelationType;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * <ul><li>
 * If {@link #myAllowLeaves} is true, leaf field types must be in {@link #myBranchesToAllow},
 * otherwise leaf field types must not be in {@link #myBranchesToAllow}.
 * <p>
 * So, the condition, checked on the leaf, is {@code myBranchesToAllow.contains(leaf) == myAllowLeaves}
 * </li><li>
 * If {@link #myDirectRelationsToFollow} set contains relation type, following with
 * {@code follow(@NotNull DjangoQualifiedRelation relation)} will be executed on fields,
 * which were obtained with this relation.
 * </li><li>
 * If {@link #myReverseRelationsToFollow} set contains relation type, following with
 * {@code followReverse(@NotNull DjangoQualifiedRelation relation)} will be executed on fields,
 * which were obtained with this relation.
 * </li><li>
 * If {@link #myRemoveSetsFromReverse} is true, and the second-last field in reference chain is in {@link #myReverseRelationsToFollow},
 * the last field, if it is a set with many elements, forms a reference to many classes, and leaf is
 * in {@link #myBranchesToAllow} (<b>even if {@link #myAllowLeaves} is false</b>), its type won't be considered as a set of related
 * fields, and the set's content won't be considered field type candidates.
 * </li></ul>
 */
public final class FieldReferencesDirections {
  /**
   * Array shared by every caller; writing into an element changes it for all users, so treat it as
   * read-only.
   */
  @NotNull
  public static final DjangoRelationType[] ALL_RELATIONS = DjangoRelationType.values();
  @NotNull
  public static final DjangoRelationType[] ALL_EXCEPT_MANY_TO_MANY = new DjangoRelationType[]{DjangoRelationType.ONE_TO_ONE, DjangoRelationType.ONE_TO_MANY};
  private boolean myAllowLeaves;
  @NotNull
  private final Set<DjangoRelationType> myBranchesToAllow;
  @NotNull
  private final Set<DjangoRelationType> myDirectRelationsToFollow;
  @NotNull
  private final Set<DjangoRelationType> myReverseRelationsToFollow;
  private boolean myRemoveSetsFromReverse;

  /**
   * Leaves are checked as branchesToAllow.contains(leaf) == allowLeaves, so allowLeaves false with
   * ONE_TO_ONE accepts every leaf type except ONE_TO_ONE. An empty branchesToAllow accepts nothing
   * when allowLeaves is true and everything when false.
   */
  public FieldReferencesDirections(boolean allowLeaves, @NotNull DjangoRelationType... branchesToAllow) {
    myAllowLeaves = true;
    myBranchesToAllow = EnumSet.noneOf(DjangoRelationType.class);
    myDirectRelationsToFollow = EnumSet.noneOf(DjangoRelationType.class);
    myReverseRelationsToFollow = EnumSet.noneOf(DjangoRelationType.class);
    myRemoveSetsFromReverse = false;
    // EnumSet drops duplicates, so passing the same relation type twice has no further effect.
    myBranchesToAllow.addAll(Arrays.asList(branchesToAllow));
    myAllowLeaves = allowLeaves;
  }

  @NotNull
  public FieldReferencesDirections followDirectRelations(@NotNull DjangoRelationType... directRelations) {
    myDirectRelationsToFollow.addAll(Arrays.asList(directRelations));
    return this;
  }

  @NotNull
  public FieldReferencesDirections followReverseRelations(@NotNull DjangoRelationType... reverseRelations) {
    myReverseRelationsToFollow.addAll(Arrays.asList(reverseRelations));
    return this;
  }

  @NotNull
  public FieldReferencesDirections withRemovingSetsFromReverse() {
    myRemoveSetsFromReverse = true;
    return this;
  }

  @NotNull
  Set<DjangoRelationType> getDirectRelationsToFollow() {
    // Read-only view over the live set, so later follow calls show through to earlier holders of
    // the view.
    return Collections.unmodifiableSet(myDirectRelationsToFollow);
  }

  @NotNull
  Set<DjangoRelationType> getReverseRelationsToFollow() {
    return Collections.unmodifiableSet(myReverseRelationsToFollow);
  }

  //todo make swap myBranchesToAllow and myAllowLeaves
  @NotNull
  public Set<DjangoRelationType> getBranchesToAllow() {
    return Collections.unmodifiableSet(myBranchesToAllow);
  }

  boolean isAllowLeaves() {
    return myAllowLeaves;
  }

  boolean isRemoveSetsFromReverse() {
    return myRemoveSetsFromReverse;
  }
}
