/*
 * Stub data for a class attribute assigned from a manager call. It holds only the callee's name,
 * which serialize writes as one name and DjangoManagerStubType.deserializeStub reads back.
 */
package com.jetbrains.django.model.stubs.manager;

import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.io.StringRef;
import com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStub;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoManagerStub implements CustomTargetExpressionStub {
  @NotNull
  private final StringRef myManagerNameRef;

  /**
   * Package-private, so only the stub type in this package creates these stubs.
   */
  DjangoManagerStub(@NotNull StringRef managerNameRef) {
    myManagerNameRef = managerNameRef;
  }

  @NotNull
  public Class<DjangoManagerStubType> getTypeClass() {
    return DjangoManagerStubType.class;
  }

  public void serialize(StubOutputStream stream) throws IOException {
    stream.writeName(myManagerNameRef.getString());
  }

  @NotNull
  StringRef getManagerNameRef() {
    return myManagerNameRef;
  }

  @Nullable
  public QualifiedName getCalleeName() {
    // Returns no fixed callee path, unlike the foreign-key stub; the stored name ref carries the
    // callee instead.
    return null;
  }
}
