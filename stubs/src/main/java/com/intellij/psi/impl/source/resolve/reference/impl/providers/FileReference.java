// Stand-in for the IDE host's FileReference: one path segment of a FileReferenceSet; it resolves to the file or
// folder of that name in its contexts (the set's default contexts for the first segment, else the folder the
// segment before resolves to).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import com.intellij.psi.PsiElementResolveResult;

public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public FileReferenceSet getFileReferenceSet() { return myFileReferenceSet; }

  public int getIndex() { return myIndex; }

  public String getText() { return myText; }

  @Override public PsiElement getElement() { return myFileReferenceSet.getElement(); }

  @Override public TextRange getRangeInElement() { return myRange; }

  public Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return myFileReferenceSet.computeDefaultContexts();
    List<PsiFileSystemItem> contexts = new ArrayList<>();
    for (ResolveResult result : myFileReferenceSet.getReferences().get(myIndex - 1).multiResolve(false)) {
      if (result.getElement() instanceof PsiFileSystemItem) contexts.add((PsiFileSystemItem)result.getElement());
    }
    return contexts;
  }

  protected Collection<PsiFileSystemItem> getContextsForBindToElement(VirtualFile curVFile, Project project, FileReferenceHelper helper) {
    return getContexts();
  }

  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      // Only "." stands for the context itself; ".." is matched as a child name, unlike the IDE's
      // FileReference, which resolves it to the context's parent.
      if (".".equals(myText)) {
        results.add(new PsiElementResolveResult(context));
        continue;
      }
      if (!(context instanceof PsiDirectory)) continue;
      for (PsiElement child : context.getChildren()) {
        if (child instanceof PsiFileSystemItem) {
          String name = ((PsiFileSystemItem)child).getName();
          if (myFileReferenceSet.isCaseSensitive() ? myText.equals(name) : myText.equalsIgnoreCase(name)) {
            results.add(new PsiElementResolveResult(child));
          }
        }
      }
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  private boolean matches(String name) {
    return myFileReferenceSet.isCaseSensitive() ? name.equals(myText) : name.equalsIgnoreCase(myText);
  }

  @Override
  public PsiElement resolve() {
    // Takes the first of several results; the IDE's FileReference gives null unless exactly one
    // resolves.
    ResolveResult[] results = multiResolve(false);
    return results.length == 0 ? null : results[0].getElement();
  }

  @Override
  public Object[] getVariants() {
    List<Object> variants = new ArrayList<>();
    java.util.Set<VirtualFile> seen = new java.util.HashSet<>();   // one item per file, however many contexts hold it
    for (PsiFileSystemItem context : getContexts()) {
      if (context == null) continue;
      for (PsiElement child : context.getChildren()) {
        if (child instanceof PsiFileSystemItem item && myFileReferenceSet.completionFilter().value(item) && seen.add(item.getVirtualFile())) {
          variants.add(LookupElementBuilder.create(item.getName()));
        }
      }
    }
    return variants.toArray();
  }
}
