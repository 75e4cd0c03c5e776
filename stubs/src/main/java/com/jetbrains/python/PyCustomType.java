// Stand-in for the IDE host's PyCustomType: a type made of the classes it mimics (only what this plug-in calls).
package com.jetbrains.python;

public class PyCustomType implements com.jetbrains.python.psi.types.PyClassLikeType {
  private final String myQualifiedName;
  private final com.intellij.util.Processor<com.jetbrains.python.psi.PyElement> myFilter;
  private final boolean myInstanceType;
  private final com.jetbrains.python.psi.types.PyClassLikeType[] myTypesToMimic;

  public PyCustomType(String qualifiedName,
                      com.intellij.util.Processor<com.jetbrains.python.psi.PyElement> filter,
                      boolean instanceType,
                      com.jetbrains.python.psi.types.PyClassLikeType... typesToMimic) {
    myQualifiedName = qualifiedName;
    myFilter = filter;
    myInstanceType = instanceType;
    myTypesToMimic = typesToMimic;
  }

  public com.jetbrains.python.psi.types.PyClassLikeType[] getTypesToMimic() {
    return myTypesToMimic;
  }

  public boolean isDefinition() {
    return !myInstanceType;
  }

  @Override
  public java.util.List<? extends com.jetbrains.python.psi.resolve.RatedResolveResult> resolveMember(
    String name, com.jetbrains.python.psi.PyExpression location, com.jetbrains.python.psi.AccessDirection direction,
    com.jetbrains.python.psi.resolve.PyResolveContext resolveContext) {
    return null;
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, com.intellij.psi.PsiElement location,
                                        com.intellij.util.ProcessingContext context) {
    return new Object[0];
  }

  @Override
  public String getName() {
    return myQualifiedName;
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }

  @Override
  public void assertValid(String message) {
  }
}
