// Stand-in for the host Python plug-in's PyClass.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.Processor;
import com.jetbrains.python.psi.stubs.PyClassStub;
import com.jetbrains.python.psi.types.PyType;

import java.util.List;
import java.util.Map;

public interface PyClass extends PyStatement, PsiNamedElement, PyTypedElement, PyQualifiedNameOwner, PyDecoratable, PyDocStringOwner {
  PyClass[] EMPTY_ARRAY = new PyClass[0];

  PyStatementList getStatementList();

  PyFunction[] getMethods();

  PyDecoratorList getDecoratorList();

  List<PyTargetExpression> getClassAttributesInherited(TypeEvalContext context);

  default List<PyTargetExpression> getClassAttributes() {
    // Always empty in this stub, whereas the host lists the targets of the class body's
    // assignments.
    return List.of();
  }

  default boolean isSubclass(PyClass superClass, TypeEvalContext context) {
    return superClass == this || getAncestorClasses(context).contains(superClass);
  }

  List<PyClass> getAncestorClasses(TypeEvalContext context);

  /**
   * Always null here, whereas the host works out the metaclass type.
   */
  default PyClassLikeType getMetaClassType(boolean inherited, TypeEvalContext context) {
    return null;
  }

  Property findProperty(String name, boolean inherited, TypeEvalContext context);

  /** Whether the class is, or inherits from, the class of that qualified (or short) name. */
  default boolean isSubclass(String superClassQName, TypeEvalContext context) {
    // Only short names are compared here, so same-named classes from other modules match, whereas
    // the host compares qualified names.
    String shortName = superClassQName.substring(superClassQName.lastIndexOf('.') + 1);
    if (shortName.equals(getName())) return true;
    for (PyClass ancestor : getAncestorClasses(context)) {
      if (shortName.equals(ancestor.getName())) return true;
    }
    return false;
  }

  default PyFunction findMethodByName(String name, boolean inherited, TypeEvalContext context) {
    for (PyFunction method : getMethods()) {
      if (name.equals(method.getName())) return method;
    }
    if (inherited) {
      for (PyClass ancestor : getAncestorClasses(context)) {
        PyFunction method = ancestor.findMethodByName(name, false, context);
        if (method != null) return method;
      }
    }
    return null;
  }

  default PyTargetExpression findClassAttribute(String name, boolean inherited, TypeEvalContext context) {
    PyStatementList body = getStatementList();
    if (body != null) {
      for (com.intellij.psi.PsiElement statement : body.getStatements()) {
        if (statement instanceof PyAssignmentStatement assignment) {
          for (PyExpression target : assignment.getTargets()) {
            if (target instanceof PyTargetExpression t && name.equals(t.getName())) return t;
          }
        }
      }
    }
    if (inherited) {
      for (PyClass ancestor : getAncestorClasses(context)) {
        PyTargetExpression attribute = ancestor.findClassAttribute(name, false, context);
        if (attribute != null) return attribute;
      }
    }
    return null;
  }


  /** The class of that name in the class body (the stand-in looks at this class's body only). */
  default PyClass findNestedClass(String name, boolean inherited) {
    PyStatementList body = getStatementList();
    if (body == null) return null;
    for (com.intellij.psi.PsiElement statement : body.getChildren()) {
      if (statement instanceof PyClass && name.equals(((PyClass)statement).getName())) return (PyClass)statement;
    }
    return null;
  }

  /** The expressions in the parentheses after the class name. */
  default PyExpression[] getSuperClassExpressions() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyArgumentList) return ((PyArgumentList)child).getArguments();
    }
    return PyExpression.EMPTY_ARRAY;
  }

  /** The name token of the class statement, or null. */
  default com.intellij.psi.PsiElement getNameIdentifier() {
    com.intellij.lang.ASTNode name = getNode().findChildByType(com.jetbrains.python.PyTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  // Members a class object of its own (a diagram's dummy node) implements: plain here.
  default ASTNode getNameNode() {
    return null;
  }

  /**
   * Null here even where getSuperClassExpressions finds a list, whereas the host returns that
   * argument list.
   */
  default PyArgumentList getSuperClassExpressionList() {
    return null;
  }

  default List<PyClassLikeType> getSuperClassTypes(TypeEvalContext context) {
    return null;
  }

  /**
   * Null here, whereas the host gives an array that is empty when there are no superclasses.
   */
  default PyClass[] getSuperClasses(TypeEvalContext context) {
    return null;
  }

  default Map<String, Property> getProperties() {
    return null;
  }

  default PyFunction findInitOrNew(boolean inherited, TypeEvalContext context) {
    return null;
  }

  default List<PyFunction> multiFindInitOrNew(boolean inherited, TypeEvalContext context) {
    return null;
  }

  default List<PyFunction> multiFindMethodByName(String name, boolean inherited, TypeEvalContext context) {
    return null;
  }

  /**
   * The processor is never called here, whereas the host passes it each method.
   */
  default boolean visitMethods(Processor<PyFunction> processor, boolean inherited, TypeEvalContext context) {
    return false;
  }

  default boolean visitClassAttributes(Processor<PyTargetExpression> processor, boolean inherited, TypeEvalContext context) {
    return false;
  }

  default List<PyTargetExpression> getInstanceAttributes() {
    return null;
  }

  default PyTargetExpression findInstanceAttribute(String name, boolean inherited) {
    return null;
  }

  default PyClass[] getNestedClasses() {
    return null;
  }

  /**
   * False here, whereas in the host classes at Python 3 levels are new-style.
   */
  default boolean isNewStyleClass(TypeEvalContext context) {
    return false;
  }

  /** The types of the ancestor classes. */
  default List<PyClassLikeType> getAncestorTypes(TypeEvalContext context) {
    List<PyClassLikeType> types = new java.util.ArrayList<>();
    for (PyClass ancestor : getAncestorClasses(context)) types.add(new com.jetbrains.python.psi.types.PyClassTypeImpl(ancestor, true));
    return types;
  }

  default Property scanProperties(Processor<Property> processor, boolean inherited) {
    return null;
  }

  default Property findPropertyByCallable(PyCallable callable) {
    return null;
  }

  default List<String> getSlots(TypeEvalContext context) {
    return null;
  }

  default List<String> getOwnSlots() {
    return null;
  }

  default String getDocStringValue() {
    return null;
  }

  default StructuredDocString getStructuredDocString() {
    return null;
  }

  default boolean processClassLevelDeclarations(PsiScopeProcessor processor) {
    return false;
  }

  default boolean processInstanceLevelDeclarations(PsiScopeProcessor processor, PsiElement location) {
    return false;
  }

  default PyType getMetaClassType(TypeEvalContext context) {
    return null;
  }

  default PyExpression getMetaClassExpression() {
    return null;
  }

  default PyStringLiteralExpression getDocStringExpression() {
    return null;
  }

  default ItemPresentation getPresentation() {
    return null;
  }

  default IStubElementType getElementType() {
    return null;
  }

  default PyClassStub getStub() {
    return null;
  }

  default PsiReference findReferenceAt(int offset) {
    return null;
  }

  default char[] textToCharArray() {
    return new char[0];
  }

  /**
   * Always false here, whereas the platform compares the element's text.
   */
  default boolean textMatches(PsiElement element) {
    return false;
  }

  default boolean textContains(char c) {
    return false;
  }

  default PsiElement copy() {
    return null;
  }

  default void checkAdd(PsiElement element) {
  }

  default PsiElement addRange(PsiElement first, PsiElement last) {
    return null;
  }

  default PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) {
    return null;
  }

  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    return null;
  }

  default void checkDelete() {
  }

  default void deleteChildRange(PsiElement first, PsiElement last) {
  }

  default boolean isWritable() {
    return false;
  }

  default <T> T getCopyableUserData(Key<T> key) {
    return null;
  }

  default <T> void putCopyableUserData(Key<T> key, T value) {
  }

  /**
   * False here, which a PSI scope walk takes as a stop, whereas the host returns true to go on.
   */
  default boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return false;
  }

  default PsiElement getContext() {
    return null;
  }

  default GlobalSearchScope getResolveScope() {
    return null;
  }

  default SearchScope getUseScope() {
    return null;
  }

  /**
   * False even for the same element, whereas the platform's default is true for it.
   */
  default boolean isEquivalentTo(PsiElement another) {
    return false;
  }

  /**
   * User data is neither kept nor returned here, unlike the platform, which stores it per key.
   */
  default <T> T getUserData(Key<T> key) {
    return null;
  }

  default <T> void putUserData(Key<T> key, T value) {
  }

  /** The type of the class object. */
  default com.jetbrains.python.psi.types.PyClassLikeType getType(TypeEvalContext context) {
    return new com.jetbrains.python.psi.types.PyClassTypeImpl(this, true);
  }

  /** What a context gives as the class's type: the type of the class object. */
  @Override
  default com.jetbrains.python.psi.types.PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    return getType(context);
  }

  /** The properties of the class and its ancestors by name (none known to the stand-in). */
  default java.util.Map<String, Property> getPropertiesInherited(TypeEvalContext context) {
    return java.util.Collections.emptyMap();
  }
}
