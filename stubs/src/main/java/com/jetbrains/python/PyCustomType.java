// Stand-in for the IDE host's PyCustomType: a type made of the classes it mimics (only what this plug-in calls); its
// members are theirs that the filter lets through.
package com.jetbrains.python;

/**
 * assertValid checks nothing here, and getName returns the whole qualified name given.
 * resolveMember asks the mimicked types in order and returns the filter-accepted members of the
 * first type that yields any. Completion keeps only lookup elements whose element the filter
 * accepts.
 */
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
    java.util.List<com.jetbrains.python.psi.resolve.RatedResolveResult> result = new java.util.ArrayList<>();
    for (com.jetbrains.python.psi.types.PyClassLikeType type : myTypesToMimic) {
      if (type == null) continue;
      java.util.List<? extends com.jetbrains.python.psi.resolve.RatedResolveResult> members = type.resolveMember(name, location, direction, resolveContext);
      if (members == null) continue;
      for (com.jetbrains.python.psi.resolve.RatedResolveResult member : members) {
        if (accepts(member.getElement())) result.add(member);
      }
      if (!result.isEmpty()) break;
    }
    return result;
  }

  private boolean accepts(com.intellij.psi.PsiElement element) {
    return myFilter == null || element instanceof com.jetbrains.python.psi.PyElement pyElement && myFilter.process(pyElement);
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, com.intellij.psi.PsiElement location,
                                        com.intellij.util.ProcessingContext context) {
    java.util.List<Object> result = new java.util.ArrayList<>();
    for (com.jetbrains.python.psi.types.PyClassLikeType type : myTypesToMimic) {
      if (type == null) continue;
      for (Object variant : type.getCompletionVariants(completionPrefix, location, context)) {
        if (variant instanceof com.intellij.codeInsight.lookup.LookupElement item && accepts(item.getPsiElement())) result.add(variant);
      }
    }
    return result.toArray();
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
