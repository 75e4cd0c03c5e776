// Stand-in for the host Python plug-in's PyCustomMember: a member a plug-in adds to a module or class, resolving
// to a given element (else to the class its type name names), typed by its type callback or as an instance of that class.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;

public class PyCustomMember {
  private final String myName;
  private final PsiElement myTarget;

  public PyCustomMember(String name, PsiElement target) {
    myName = name;
    myTarget = target;
  }

  public String getName() {
    return myName;
  }

  public PsiElement resolve() {
    return myTarget;
  }

  public PsiElement resolve(PsiElement context, com.jetbrains.python.psi.resolve.PyResolveContext resolveContext) {
    if (myTarget != null || myTypeName == null || context == null) return myTarget;
    return com.jetbrains.python.psi.stubs.PyClassNameIndex.findClass(myTypeName, context.getProject());
  }

  private String myTypeName;
  private com.intellij.util.Function<PsiElement, com.jetbrains.python.psi.types.PyType> myTypeCallback;
  private boolean myResolveToInstance;
  private boolean myFunction;

  public PyCustomMember(String name) {
    this(name, (PsiElement)null);
  }

  public PyCustomMember(String name, PsiElement target, String typeName) {
    this(name, target);
    myTypeName = typeName;
  }

  public PyCustomMember(String name, String type, boolean resolveToInstance) {
    this(name, (PsiElement)null);
    myTypeName = type;
    myResolveToInstance = resolveToInstance;
  }

  public PyCustomMember(String name, String type, com.intellij.util.Function<PsiElement, com.jetbrains.python.psi.types.PyType> typeCallback) {
    this(name, (PsiElement)null);
    myTypeName = type;
    myTypeCallback = typeCallback;
  }

  public String getShortType() {
    return myTypeName == null ? null : myTypeName.substring(myTypeName.lastIndexOf('.') + 1);
  }

  public boolean isFunction() {
    return myFunction;
  }

  /**
   * These builder methods record nothing in this stub and just return this; in the plug-in they
   * set what the member resolves to.
   */
  public PyCustomMember resolvesTo(String moduleQName) {
    return this;
  }

  public PyCustomMember resolvesToClass(String classQName) {
    return this;
  }

  public PyCustomMember toClass(String name) {
    return this;
  }

  public PyCustomMember toFunction(String name) {
    return this;
  }

  public PyCustomMember toCall(String name, String... args) {
    return this;
  }

  public PyCustomMember toClassAttribute(String name) {
    return this;
  }

  public PyCustomMember toFunctionRecursive(String name) {
    return this;
  }

  public PyCustomMember toAssignment(String assignee) {
    return this;
  }

  public PyCustomMember toPsiElement(PsiElement element) {
    return new PyCustomMember(myName, element).copyFrom(this);
  }

  public PyCustomMember asFunction() {
    myFunction = true;
    return this;
  }

  /**
   * The icon is ignored in this stub; the plug-in keeps it to show the member.
   */
  public PyCustomMember withIcon(javax.swing.Icon icon) {
    return this;
  }

  private PyCustomMember copyFrom(PyCustomMember other) {
    myTypeName = other.myTypeName;
    myTypeCallback = other.myTypeCallback;
    myResolveToInstance = other.myResolveToInstance;
    myFunction = other.myFunction;
    return this;
  }

  /**
   * The member's type where it stands on the element (the class whose member it is): what the type callback gives for
   * the element, else an instance of the class the type name names (found by qualified name, else as a type name).
   */
  public com.jetbrains.python.psi.types.PyType getType(PsiElement owner, com.jetbrains.python.psi.types.TypeEvalContext context) {
    if (myTypeCallback != null) return myTypeCallback.fun(owner);
    if (myTypeName == null) return null;
    com.jetbrains.python.psi.PyClass pyClass = com.jetbrains.python.psi.stubs.PyClassNameIndex.findClass(myTypeName, owner.getProject());
    return pyClass != null ? new com.jetbrains.python.psi.types.PyClassTypeImpl(pyClass, false)
                           : com.jetbrains.python.psi.types.PyTypeParser.getTypeByName(owner, myTypeName, context);
  }

  /** Whether the reference resolves to what this member resolves to. */
  public boolean isReferenceToMe(com.intellij.psi.PsiReference reference) {
    PsiElement resolved = reference == null ? null : reference.resolve();
    return resolved != null && resolved == resolve(reference.getElement(), null);
  }
}
