/*
 * Picks which Python target expressions get a foreign-key stub, rebuilds that stub from stored
 * data, and files its class name under the foreign-key index. createStub works from the parsed
 * source, deserializeStub from saved stub bytes, and indexStub from either. All three agree on a
 * single stored value: the destination class name.
 */
package com.jetbrains.django.model.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.util.io.StringRef;
import com.jetbrains.django.model.relationalKeys.DjangoKeyRelationInfo;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStubType;
import com.jetbrains.python.psi.stubs.PyTargetExpressionStub;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class DjangoForeignKeyStubType extends CustomTargetExpressionStubType<DjangoForeignKeyStub> {

  @Nullable
  @Override
  public DjangoForeignKeyStub createStub(PyTargetExpression psi) {
    // Only attributes describing a key relation get a stub
    final DjangoKeyRelationInfo rinfo = DjangoKeyRelationInfo.create(psi, null);
    if (rinfo == null)
      return null;
    // The unqualified destination name is stored, so it becomes the index key and lookups must use
    // that short name.
    return new DjangoForeignKeyStub(StringRef.fromString(rinfo.getUnqualifiedDestClassName()));
  }

  @Override
  public DjangoForeignKeyStub deserializeStub(StubInputStream stream) throws IOException {
    return DjangoForeignKeyStub.deserialize(stream);
  }

  @Override
  public void indexStub(PyTargetExpressionStub stub, final IndexSink sink) {
    // A null here means this target carries no foreign-key stub, so nothing is added to the index.
    DjangoForeignKeyStub fkStub = stub.getCustomStub(DjangoForeignKeyStub.class);
    if (fkStub != null) {
      // We add the relation as a class of the foreign key to index
      sink.occurrence(DjangoForeignKeyIndex.KEY, fkStub.getForeignKeyClass());
    }
  }


}
