/*
 * Keeps the destination class name of a key-relation attribute inside a Python target expression's
 * stub. serialize writes the name as a single entry and deserialize reads it back into a new stub.
 * The two must stay in step, because the stream holds nothing else for this stub. The reported
 * callee name is always the fixed ForeignKey field path.
 */
package com.jetbrains.django.model.stubs;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.io.StringRef;
import com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStub;
import com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStubType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class DjangoForeignKeyStub implements CustomTargetExpressionStub {
  private final StringRef myForeignKeyClass;

  public DjangoForeignKeyStub(final StringRef class_name) {
    myForeignKeyClass = class_name;
  }

  public String getForeignKeyClass() {
    return myForeignKeyClass.getString();
  }

  @NotNull
  public Class<? extends CustomTargetExpressionStubType> getTypeClass() {
    return DjangoForeignKeyStubType.class;
  }

  public void serialize(final StubOutputStream dataStream) throws IOException {
    dataStream.writeName(myForeignKeyClass.getString());
  }

  public QualifiedName getCalleeName() {
    return QualifiedName.fromDottedString("django.db.models.fields.related.ForeignKey");
  }

  /**
   * Reads exactly the one name that serialize wrote, so any field added to serialize must also be
   * read here, in the same order.
   */
  public static DjangoForeignKeyStub deserialize(final StubInputStream dataStream) throws IOException {
    final StringRef class_name = dataStream.readName();
    return new DjangoForeignKeyStub(class_name);
  }
}
