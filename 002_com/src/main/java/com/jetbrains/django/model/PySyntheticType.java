package com.jetbrains.django.model;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyType;

import java.util.ArrayList;
import java.util.List;

/**
 * A type the templates make up rather than Python: a name, the template element that declares it and a fixed set of
 * members (the "forloop" variable of a for tag with counter, first, last ...). A member resolves to its own target, or
 * to the declaring element when it has none.
 */
public class PySyntheticType implements PyType {
  private final String myName;
  private final PsiElement myDeclaration;
  private final PyCustomMember[] myMembers;

  /**
   * The members array is kept as passed, so later changes to it show through.
   */
  public PySyntheticType(String name, PsiElement declaration, PyCustomMember... members) {
    myName = name;
    myDeclaration = declaration;
    myMembers = members;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    List<RatedResolveResult> result = new ArrayList<>();
    for (PyCustomMember member : myMembers) {
      // Several members may share a name; every match is returned.
      if (member.getName().equals(name)) {
        PsiElement target = member.resolve();
        // A member that resolves to nothing points at the declaring element instead.
        result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, target != null ? target : myDeclaration));
      }
    }
    return result;
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    // Every member is offered whatever the prefix; any narrowing happens elsewhere.
    Object[] variants = new Object[myMembers.length];
    for (int i = 0; i < myMembers.length; i++) {
      variants[i] = LookupElementBuilder.create(myMembers[i].getName());
    }
    return variants;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }

  @Override
  public void assertValid(String message) {
    // Validity depends only on the declaring element.
    if (!myDeclaration.isValid()) throw new IllegalStateException(message);
  }
}
