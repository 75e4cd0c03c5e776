// Stand-in for the IDE host's IStubElementType: a node type that can make its PSI from a stub.
package com.intellij.psi.stubs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public abstract class IStubElementType<StubT extends StubElement, PsiT extends PsiElement> extends IElementType {
  protected IStubElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public abstract PsiT createPsi(StubT stub);

  /** Puts the keys of the stub into the indexes; the stand-in's StubIndex calls it for each stub-based element. */
  public void indexStub(StubT stub, IndexSink sink) {
  }
}
