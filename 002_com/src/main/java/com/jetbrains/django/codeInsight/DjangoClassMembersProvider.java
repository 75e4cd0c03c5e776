/*
 * Adds extra members to Python class types in projects with the Django facet, and resolves member
 * names for them. getMembers and resolveMember test cases in the same order. The LazySettings
 * class is handed to DjangoSettingsPy. A type carrying RELATED_KEY data, which is a relation-field
 * call expression, gets related-manager methods. A Django model class gets class members or
 * instance members. The related-manager method names come from getRelatedMethodsInfo, which reads
 * the relation call: whether it is many-to-many, whether it has a through argument, and whether
 * null=True is written.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoClassMembersProvider extends PyClassMembersProviderBase {
  @Override
  @NotNull
  public Collection<PyCustomMember> getMembers(PyClassType classType, PsiElement location, @NotNull TypeEvalContext context) {
    final PyClass clazz = classType.getPyClass();
    // Classes outside a Django-facet project get no extra members at all.
    if (!DjangoFacet.isInProject(clazz)) return Collections.emptyList();
    final String qName = clazz.getQualifiedName();
    if (qName == null) return Collections.emptyList();

    if (qName.equals("django.conf.LazySettings")) {
      return DjangoSettingsPy.getSettingsMembers(clazz.getProject());
    }

    // This check comes before the model lookup, so a related-manager type is never given model
    // members even if its class would also build a DjangoModel.
    final PyCallExpression foreignKeyInitCall = classType.getUserData(DjangoTypeProvider.RELATED_KEY);
    if (foreignKeyInitCall != null) {
      return getRelatedManagerMembers(foreignKeyInitCall);
    }

    final DjangoModel model = DjangoModel.createFromClass(clazz, context);
    if (model != null) {
      // isDefinition is true when the type is the class object itself rather than an instance;
      // that case uses the static class member set, while instances get members computed with the
      // evaluation context.
      final Collection<PyCustomMember> classMembers = classType.isDefinition() ? DjangoModel.getClassMembers() : model.getInstanceMembers(context);
      return classMembers;
    }

    return Collections.emptyList();
  }

  @Nullable
  public static RelationMethodInfo getRelatedMethodsInfo(@NotNull PyType classType) {
    // Uses PyTypeUtil.findData on a general PyType instead of getUserData; when no relation call
    // is attached the result is null.
    final PyCallExpression relationExpression = PyTypeUtil.findData(classType, DjangoTypeProvider.RELATED_KEY);
    return relationExpression == null ? null : getRelatedMethodsInfo(relationExpression);
  }

  /**
   * Compares against the lowercased enum names with case-sensitive equals, so "get_or_create"
   * returns true while "GET_OR_CREATE" or "add_all" returns false.
   */
  public static boolean isMethodMayBeRelated(@NotNull String methodName) {
    for (MethodsDependsOnRelation value : MethodsDependsOnRelation.values()) {
      if (value.toString().equals(methodName)) {
        return true;
      }
    }
    return false;
  }

  private static enum MethodsDependsOnRelation {
    CLEAR,  // for many to many and nullable relations
    ADD,    // for many to many and default relations
    REMOVE, // for many to many and nullable relations
    CREATE, // for many to many and default relations
    THOUGH, // for many to many relations
    GET_OR_CREATE; // for default relations

    @Override
    public String toString() {
      // A fixed Locale.US makes the lowercase names independent of the JVM's default locale, so
      // they always match Python method names.
      return super.toString().toLowerCase(Locale.US);
    }
  }

  @NotNull
  private static Collection<PyCustomMember> getRelatedManagerMembers(@NotNull final PyCallExpression foreignKeyInitCall) {
    final List<PyCustomMember> result = new ArrayList<PyCustomMember>();
    // The call-expression overload is @NotNull and always builds a result, so names can be
    // dereferenced without a check.
    final RelationMethodInfo names = getRelatedMethodsInfo(foreignKeyInitCall);
    final boolean manyToMany = DjangoClassMembersProvider.isManyToMany(foreignKeyInitCall);
    for (String methodName : names.getExistingMethods()) {
      // Many-to-many members resolve through create_many_related_manager's ManyRelatedManager
      // class; all other relations resolve through RelatedManager nested in
      // ForeignRelatedObjectsDescriptor.
      result.add(manyToMany ? createManyRelatedManagerMethodMember(methodName) : createRelatedManagerMethodMember(methodName));
    }
    return result;
  }


  @NotNull
  static RelationMethodInfo getRelatedMethodsInfo(@NotNull PyCallExpression foreignKeyInitCall) {
    // Each method name is placed in exactly one of three buckets: allowed, not allowed, or
    // nonexistent for this relation.
    List<String> allowed = new ArrayList<String>();
    List<String> notAllowed = new ArrayList<String>();
    List<String> nonExistence = new ArrayList<String>();

    // For example, ManyToManyField(Tag, through=Link) gives allowed = clear, though and not
    // allowed = add, remove, create; without through, all five names are allowed.
    if (isManyToMany(foreignKeyInitCall)) {
      allowed.add(MethodsDependsOnRelation.CLEAR.toString());

      boolean intermediate = isThroughIntermediate(foreignKeyInitCall);
      (intermediate ? notAllowed : allowed).add(MethodsDependsOnRelation.ADD.toString());
      (intermediate ? notAllowed : allowed).add(MethodsDependsOnRelation.REMOVE.toString());
      (intermediate ? notAllowed : allowed).add(MethodsDependsOnRelation.CREATE.toString());

      allowed.add(MethodsDependsOnRelation.THOUGH.toString());
    }
    else {
      allowed.add(MethodsDependsOnRelation.ADD.toString());
      allowed.add(MethodsDependsOnRelation.CREATE.toString());
      allowed.add(MethodsDependsOnRelation.GET_OR_CREATE.toString());

      // For example, ForeignKey(Author, null=True) allows add, create, get_or_create, remove and
      // clear; without null=True, remove and clear go to the nonexistent bucket.
      boolean nullable = isNullable(foreignKeyInitCall);
      (nullable ? allowed : nonExistence).add(MethodsDependsOnRelation.REMOVE.toString());
      (nullable ? allowed : nonExistence).add(MethodsDependsOnRelation.CLEAR.toString());
    }
    return new RelationMethodInfo(allowed, notAllowed, nonExistence);

  }

  private static boolean isThroughIntermediate(PyCallExpression call) {
    PyExpression keywordArgument = getIntermediateExpression(call);
    // Any expression passed as the through argument counts, whatever its value.
    return keywordArgument != null;
  }

  @Nullable
  public static PyExpression getIntermediateExpression(@NotNull PyCallExpression call) {
    return call.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
  }

  private static boolean isManyToMany(@NotNull PyCallExpression call) {
    return call.isCallee(DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY);
  }

  private static boolean isNullable(PyCallExpression foreignKeyInitCall) {
    PyExpression keywordArgument = foreignKeyInitCall.getKeywordArgument("null");
    // Only the literal source text True counts, so null=False, a variable, or an expression that
    // evaluates to true all leave the relation non-nullable.
    return keywordArgument != null && "True".equals(keywordArgument.getText());
  }

  private static PyCustomMember createRelatedManagerMethodMember(String name) {
    return new PyCustomMember(name)
      .resolvesTo("django.db.models.fields.related")
      .toClass("ForeignRelatedObjectsDescriptor")
      .toClass("RelatedManager")
      .toFunctionRecursive(name);
  }

  private static PyCustomMember createManyRelatedManagerMethodMember(String name) {
    return new PyCustomMember(name)
      .resolvesTo("django.db.models.fields.related")
      .toFunction("create_many_related_manager")
      .toClass("ManyRelatedManager")
      .toFunctionRecursive(name);
  }

  @Nullable
  @Override
  public PsiElement resolveMember(@NotNull PyClassType type,
                                  @NotNull String name,
                                  @Nullable PsiElement location,
                                  @NotNull PyResolveContext resolveContext) {
    final PyClass clazz = type.getPyClass();
    // The assertion reports an invalid class, and the isValid check still returns null for it so
    // that resolution does not go on with an invalid PSI element.
    PyPsiUtils.assertValid(clazz);
    if (!clazz.isValid() || !DjangoFacet.isInProject(clazz)) return null;

    if ("django.conf.LazySettings".equals(clazz.getQualifiedName())) {
      return DjangoSettingsPy.resolveSettingsMember(clazz, name, resolveContext);
    }

    final PyCallExpression foreignKeyInitCall = type.getUserData(DjangoTypeProvider.RELATED_KEY);
    if (foreignKeyInitCall != null) {
      // Resolution rebuilds the same member list that getMembers returns, which keeps completion
      // and resolution in step; the base-class helper then picks the member with the given name.
      final Collection<PyCustomMember> members = getRelatedManagerMembers(foreignKeyInitCall);
      return resolveMemberByName(members, name, type.getPyClass(), resolveContext);
    }

    final DjangoModel model = DjangoModel.createFromClass(clazz, resolveContext.getTypeEvalContext());
    if (model != null) {
      // Class and instance access are resolved separately, mirroring the isDefinition split in
      // getMembers.
      return type.isDefinition() ? model.resolveClassMember(name, resolveContext) : model.resolveInstanceMember(name, resolveContext);
    }

    return null;
  }
}
