// Stand-in for the IDE host's FileReference: one path segment of a FileReferenceSet, resolved to the files or
// directories of that name in the contexts (the default contexts for the first segment, else what the previous
// segment resolves to).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet mySet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(FileReferenceSet set, TextRange range, int index, String text) {
    mySet = set;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  @Override public PsiElement getElement() { return mySet.getElement(); }

  @Override public TextRange getRangeInElement() { return myRange; }

  public String getText() { return myText; }

  private Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return mySet.computeDefaultContexts();
    List<PsiFileSystemItem> contexts = new ArrayList<>();
    for (ResolveResult result : mySet.getReferences().get(myIndex - 1).multiResolve(false)) {
      if (result.getElement() instanceof PsiFileSystemItem) contexts.add((PsiFileSystemItem)result.getElement());
    }
    return contexts;
  }

  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      if (".".equals(myText)) {
        results.add(new PsiElementResolveResult(context));
        continue;
      }
      if (!(context instanceof PsiDirectory)) continue;
      for (PsiElement child : context.getChildren()) {
        if (child instanceof PsiFileSystemItem) {
          String name = ((PsiFileSystemItem)child).getName();
          if (mySet.isCaseSensitive() ? myText.equals(name) : myText.equalsIgnoreCase(name)) {
            results.add(new PsiElementResolveResult(child));
          }
        }
      }
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
