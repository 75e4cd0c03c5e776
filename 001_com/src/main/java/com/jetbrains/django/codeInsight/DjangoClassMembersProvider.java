/*
 * Supplies extra members for Python class types in Django projects, and resolves member names
 * against them. getMembers and resolveMember dispatch in the same order. First comes LazySettings,
 * which gets the settings members. Next come types carrying a relation field call under
 * RELATED_KEY, which get related-manager methods. Last come Django model classes, which get class
 * or instance members. The related-manager method set comes from that field call: whether it is
 * many-to-many, has a through argument, or has null=True.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.extensions.python.PyCallExpressionExtKt;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoClassMembersProvider extends PyClassMembersProviderBase {

  @Override
  @NotNull
  public Collection<PyCustomMember> getMembers(final PyClassType classType, PsiElement location, @NotNull TypeEvalContext context) {
    final PyClass clazz = classType.getPyClass();
    if (!DjangoFacet.isInProject(clazz)) {
      return Collections.emptyList();
    }
    final String name = clazz.getQualifiedName();
    if (name == null) {
      return Collections.emptyList();
    }
    // Settings are checked before the relation key and model lookups, so LazySettings never
    // reaches them.
    if (name.equals("django.conf.LazySettings")) {
      return DjangoSettingsPy.getSettingsMembers(clazz.getProject());
    }

    // The type carries, under RELATED_KEY, the call expression that declared the relation field.
    // Its arguments decide which manager methods exist.
    final PyCallExpression foreignKeyInitCall = classType.getUserData(DjangoTypeProvider.RELATED_KEY);
    if (foreignKeyInitCall != null) {
      return getRelatedManagerMembers(foreignKeyInitCall);
    }

    final DjangoModel model = DjangoModel.createFromClass(clazz, context);
    if (model != null) {
      // isDefinition is true for the class object itself, so class-level members are offered; an
      // instance type gets the model's instance members instead.
      return classType.isDefinition()
             ? DjangoModel.getClassMembers()
             : model.getInstanceMembers(context);

    }
    return Collections.emptyList();
  }

  @Nullable
  public static RelationMethodInfo getRelatedMethodsInfo(@NotNull PyType classType) {
    // Returns null when the type carries no relation call, so callers must handle a non-related
    // type.
    PyCallExpression relationExpression = PyTypeUtil.findData(classType,  DjangoTypeProvider.RELATED_KEY);
    if (relationExpression == null) {
      return null;
    }
    return getRelatedMethodsInfo(relationExpression);
  }

  /**
   * Matching is against the lowercased enum names, so "get_or_create" returns true but
   * "GET_OR_CREATE" returns false.
   */
  public static boolean isMethodMayBeRelated(@NotNull String methodName) {
    for (MethodsDependsOnRelation value : MethodsDependsOnRelation.values()) {
      if (value.toString().equals(methodName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * calculates and returns list of related manager methods
   * @return related manager members
   */
  @NotNull
  private static Collection<PyCustomMember> getRelatedManagerMembers(@NotNull PyCallExpression foreignKeyInitCall) {
    List<PyCustomMember> result = new ArrayList<PyCustomMember>();
    RelationMethodInfo names = getRelatedMethodsInfo(foreignKeyInitCall);

    // Many-to-many members resolve through ManyRelatedManager; all other relations resolve through
    // RelatedManager.
    boolean manyToMany = isManyToMany(foreignKeyInitCall);

    for (String methodName : names.getExistingMethods()) {
      PyCustomMember member = manyToMany ? createManyRelatedManagerMethodMember(methodName) :
                              createRelatedManagerMethodMember(methodName);
      result.add(member);
    }
    return result;
  }

  /**
   * Sorts the five relation-dependent names into three lists. Many-to-many with a through argument
   * gives allowed clear, through and remove, and not allowed add and create. Without a through
   * argument, all five go to allowed. A non-many-to-many call without null=True gives allowed add,
   * create and get_or_create, and non-existent remove and clear. With null=True, all five go to
   * allowed.
   */
  @NotNull
  static RelationMethodInfo getRelatedMethodsInfo(@NotNull PyCallExpression foreignKeyInitCall) {
    List<String> allowed = new ArrayList<String>();
    List<String> notAllowed = new ArrayList<String>();
    List<String> nonExistence = new ArrayList<String>();
    if (isManyToMany(foreignKeyInitCall)) {
      allowed.add(MethodsDependsOnRelation.CLEAR.toString());
      // An intermediate model makes add and create unavailable, but they are still listed so they
      // can be told apart from names that do not exist.
      boolean intermediate = isThroughIntermediate(foreignKeyInitCall);
      (intermediate ? notAllowed : allowed).add(MethodsDependsOnRelation.ADD.toString());
      (intermediate ? notAllowed : allowed).add(MethodsDependsOnRelation.CREATE.toString());
      allowed.add(MethodsDependsOnRelation.THROUGH.toString());
      allowed.add(MethodsDependsOnRelation.REMOVE.toString());
    }
    else {
      allowed.add(MethodsDependsOnRelation.ADD.toString());
      allowed.add(MethodsDependsOnRelation.CREATE.toString());
      allowed.add(MethodsDependsOnRelation.GET_OR_CREATE.toString());
      boolean nullable = isNullable(foreignKeyInitCall);
      (nullable ? allowed : nonExistence).add(MethodsDependsOnRelation.REMOVE.toString());
      (nullable ? allowed : nonExistence).add(MethodsDependsOnRelation.CLEAR.toString());
    }

    return new RelationMethodInfo(allowed, notAllowed, nonExistence);
  }

  private static boolean isThroughIntermediate(PyCallExpression call) {
    PyExpression keywordArgument = getIntermediateExpression(call);
    return keywordArgument != null;
  }

  @Nullable
  public static PyExpression getIntermediateExpression(@NotNull PyCallExpression call) {
    // Returns the argument looked up by the MANY_TO_MANY_THROUGH name as an expression, or null
    // when the call has none.
    return call.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
  }

  private static boolean isManyToMany(@NotNull PyCallExpression call) {
    // Many-to-many is recognised only by the callee name matching RELATION_MANY_TO_MANY_KEY.
    return PyCallExpressionExtKt.isCalleeName(call, DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY);
  }

  private static boolean isNullable(PyCallExpression foreignKeyInitCall) {
    final PyExpression keywordArgument = foreignKeyInitCall.getKeywordArgument("null");
    // Only the literal text True counts. null=False, a variable holding True, or a missing
    // argument all give false.
    return keywordArgument != null && "True".equals(keywordArgument.getText());
  }

  /**
   * The member resolves to the method of the same name inside class RelatedManager, which is
   * nested in ForeignRelatedObjectsDescriptor in django.db.models.fields.related.
   */
  private static PyCustomMember createRelatedManagerMethodMember(final String name) {
    return
      new PyCustomMember(name).resolvesTo("django.db.models.fields.related")
        .toClass("ForeignRelatedObjectsDescriptor").toClass("RelatedManager")
        .toFunctionRecursive(name);
  }

  /**
   * The member resolves to the method inside class ManyRelatedManager, which is defined in
   * function create_many_related_manager in django.db.models.fields.related.
   */
  private static PyCustomMember createManyRelatedManagerMethodMember(final String name) {
    return
      new PyCustomMember(name).resolvesTo("django.db.models.fields.related")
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
    PyClass pyClass = type.getPyClass();
    PyPsiUtils.assertValid(pyClass);
    // An invalid class yields null, so resolution never continues on stale PSI.
    if (!pyClass.isValid()) {
      return null;
    }
    if (!DjangoFacet.isInProject(pyClass)) {
      return null;
    }

    if ("django.conf.LazySettings".equals(pyClass.getQualifiedName())) {
      return DjangoSettingsPy.resolveSettingsMember(pyClass, name, resolveContext);
    }

    final PyCallExpression foreignKeyInitCall = type.getUserData(DjangoTypeProvider.RELATED_KEY);
    if (foreignKeyInitCall != null) {
      // The member list is rebuilt from the relation call on each lookup and then searched by
      // name.
      final Collection<PyCustomMember> members = getRelatedManagerMembers(foreignKeyInitCall);
      return resolveMemberByName(members, name, type.getPyClass(), resolveContext);
    }
    
    final DjangoModel model = DjangoModel.createFromClass(pyClass, resolveContext.getTypeEvalContext());
    if (model != null) {
      // Uses the same definition/instance split as getMembers, so completion and resolution agree.
      return type.isDefinition() ? model.resolveClassMember(name, resolveContext) : model.resolveInstanceMember(name, resolveContext);
    }
    return null;
  }

  /**
   * Related-manager method names whose availability depends on the relation kind. toString
   * lowercases each constant, so GET_OR_CREATE appears as get_or_create.
   */
  private enum MethodsDependsOnRelation {
    CLEAR,
    ADD,
    REMOVE,
    CREATE,
    THROUGH,
    GET_OR_CREATE;

    @Override
    public String toString() {
      return StringUtil.toLowerCase(super.toString());
    }
  }
}
