// Stand-in for the host Python plug-in's PyClassTypeImpl: the type of a class (or of its instances); its members are
// those the registered overriding members providers give (for the class, then for its ancestors), then the class's own
// and inherited methods, class attributes and nested classes, then those the other registered members providers give.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

public class PyClassTypeImpl extends com.intellij.openapi.util.UserDataHolderBase implements PyClassType {
  /** Completion-context key: method variants are offered without call parentheses. */
  public static final com.intellij.openapi.util.Key<Boolean> CTX_SUPPRESS_PARENTHESES = com.intellij.openapi.util.Key.create("Completion.SuppressParentheses");

  protected final PyClass myClass;
  protected final boolean myIsDefinition;

  public PyClassTypeImpl(PyClass source, boolean isDefinition) {
    myClass = source;
    myIsDefinition = isDefinition;
  }

  /** The type of the class with the qualified name (or of its instances), null when there is no such class. */
  public static PyClassTypeImpl createTypeByQName(com.intellij.psi.PsiElement anchor, String classQualifiedName, boolean isDefinition) {
    PyClass pyClass = com.jetbrains.python.psi.stubs.PyClassNameIndex.findClass(classQualifiedName, anchor.getProject());
    return pyClass == null ? null : new PyClassTypeImpl(pyClass, isDefinition);
  }

  @Override
  public PyClassType toInstance() {
    return myIsDefinition ? new PyClassTypeImpl(myClass, false) : this;
  }

  @Override
  public PyClass getPyClass() {
    return myClass;
  }

  @Override
  public String getClassQName() {
    return myClass.getQualifiedName();
  }

  @Override
  public boolean isDefinition() {
    return myIsDefinition;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    return resolveMember(name, location, direction, resolveContext, true);
  }

  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext, boolean inherited) {
    ResolveResultList result = new ResolveResultList();
    result.poke(providersResolve(name, location, resolveContext, true), RatedResolveResult.RATE_NORMAL);
    if (result.isEmpty()) {
      for (PsiElement member : classMembers(name, inherited, resolveContext.getTypeEvalContext(), location)) result.poke(member, RatedResolveResult.RATE_NORMAL);
    }
    if (result.isEmpty()) result.poke(providersResolve(name, location, resolveContext, false), RatedResolveResult.RATE_NORMAL);
    return result;
  }

  /**
   * The custom member of the name that the registered members providers give this type, unless the class's own or
   * inherited member of the name comes first; null when there is none.
   */
  public com.jetbrains.python.codeInsight.PyCustomMember findCustomMember(String name, PsiElement location, TypeEvalContext context) {
    com.jetbrains.python.codeInsight.PyCustomMember member = customMember(name, location, context, true);
    if (member != null || !classMembers(name, true, context, location).isEmpty()) return member;
    return customMember(name, location, context, false);
  }

  private static List<PyClassMembersProviderBase> providers(boolean overriding) {
    List<PyClassMembersProviderBase> result = new java.util.ArrayList<>();
    for (PyClassMembersProviderBase provider : com.intellij.openapi.extensions.ExtensionPointName.<PyClassMembersProviderBase>create(
      "Pythonid.pyClassMembersProvider").getExtensionList()) {
      if (provider instanceof PyOverridingClassMembersProvider == overriding) result.add(provider);
    }
    return result;
  }

  /** This type, then the same kind of type (class object or instance) of each ancestor class: the providers give members of each. */
  private List<PyClassType> withAncestors(TypeEvalContext context) {
    List<PyClassType> result = new java.util.ArrayList<>(List.of(this));
    for (PyClass ancestor : myClass.getAncestorClasses(context)) result.add(new PyClassTypeImpl(ancestor, myIsDefinition));
    return result;
  }

  private PsiElement providersResolve(String name, PsiElement location, PyResolveContext resolveContext, boolean overriding) {
    for (PyClassType type : withAncestors(resolveContext.getTypeEvalContext())) {
      for (PyClassMembersProviderBase provider : providers(overriding)) {
        PsiElement member = provider.resolveMember(type, name, location, resolveContext);
        if (member != null) return member;
      }
    }
    return null;
  }

  private com.jetbrains.python.codeInsight.PyCustomMember customMember(String name, PsiElement location, TypeEvalContext context,
                                                                       boolean overriding) {
    for (PyClassType type : withAncestors(context)) {
      for (PyClassMembersProviderBase provider : providers(overriding)) {
        for (com.jetbrains.python.codeInsight.PyCustomMember member : provider.getMembers(type, location, context)) {
          if (name.equals(member.getName())) return member;
        }
      }
    }
    return null;
  }

  /**
   * The methods, class attributes and nested classes of the name (all with a null name) of the class, then of its
   * ancestors (the members a custom-type ancestor, made by a call, lets through).
   */
  private List<PsiElement> classMembers(String name, boolean inherited, TypeEvalContext context, PsiElement location) {
    List<PsiElement> result = ownMembers(myClass, name);
    if (inherited && (name == null || result.isEmpty())) {
      for (PyClassLikeType ancestor : myClass.getAncestorTypes(context)) {
        if (ancestor instanceof PyClassType type) {
          if (type.getPyClass() != null) result.addAll(ownMembers(type.getPyClass(), name));
        }
        else if (name != null) {
          List<? extends RatedResolveResult> members = ancestor.resolveMember(name, location instanceof PyExpression expression ? expression : null, AccessDirection.READ,
                                                                                PyResolveContext.defaultContext());
          if (members != null) for (RatedResolveResult member : members) result.add(member.getElement());
        }
        else {
          for (Object variant : ancestor.getCompletionVariants("", location, new ProcessingContext())) {
            if (variant instanceof com.intellij.codeInsight.lookup.LookupElement item && item.getPsiElement() instanceof com.intellij.psi.PsiNamedElement) {
              result.add(item.getPsiElement());
            }
          }
        }
        if (name != null && !result.isEmpty()) break;
      }
    }
    return result;
  }

  private static List<PsiElement> ownMembers(PyClass pyClass, String name) {
    List<PsiElement> result = new java.util.ArrayList<>();
    com.jetbrains.python.psi.PyStatementList body = pyClass.getStatementList();
    if (body == null) return result;
    for (com.jetbrains.python.psi.PyStatement statement : body.getStatements()) {
      List<PsiElement> declared = new java.util.ArrayList<>();
      if (statement instanceof PyFunction || statement instanceof PyClass) declared.add(statement);
      if (statement instanceof com.jetbrains.python.psi.PyAssignmentStatement assignment) declared.addAll(List.of(assignment.getTargets()));
      for (PsiElement element : declared) {
        String declaredName = element instanceof com.intellij.psi.PsiNamedElement named ? named.getName() : null;
        if (declaredName != null && (name == null || name.equals(declaredName))) result.add(element);
      }
    }
    return result;
  }

  /** The members' lookup items, in the order they resolve: each name once. */
  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    TypeEvalContext typeContext = TypeEvalContext.codeCompletion(myClass.getProject(), location == null ? null : location.getContainingFile());
    java.util.Map<String, Object> result = new java.util.LinkedHashMap<>();
    customVariants(result, location, typeContext, true);
    for (PsiElement member : classMembers(null, true, typeContext, location)) {
      result.putIfAbsent(((com.intellij.psi.PsiNamedElement)member).getName(),
                         com.intellij.codeInsight.lookup.LookupElementBuilder.createWithSmartPointer(((com.intellij.psi.PsiNamedElement)member).getName(), member));
    }
    customVariants(result, location, typeContext, false);
    return result.values().toArray();
  }

  private void customVariants(java.util.Map<String, Object> result, PsiElement location, TypeEvalContext context, boolean overriding) {
    for (PyClassType type : withAncestors(context)) {
      for (PyClassMembersProviderBase provider : providers(overriding)) {
        for (com.jetbrains.python.codeInsight.PyCustomMember member : provider.getMembers(type, location, context)) {
          result.putIfAbsent(member.getName(), com.intellij.codeInsight.lookup.LookupElementBuilder.create(member.getName()));
        }
      }
    }
  }

  @Override
  public String getName() {
    return myClass.getName();
  }

  /**
   * This is always false in this stub. The plug-in's class type gives true for classes defined in
   * the builtins file.
   */
  @Override
  public boolean isBuiltin() {
    return false;
  }

  /**
   * This checks nothing in this stub. The plug-in's class type throws when its class is no longer
   * valid.
   */
  @Override
  public void assertValid(String message) {
  }

  /** The type itself, with the user data put on it. */
  public <T> PyClassTypeImpl withUserData(com.intellij.openapi.util.Key<T> key, T value) {
    putUserData(key, value);
    return this;
  }
}
