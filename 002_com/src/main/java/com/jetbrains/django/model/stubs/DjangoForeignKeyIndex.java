package com.jetbrains.django.model.stubs;

import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyTargetExpression;
import org.jetbrains.annotations.NotNull;

/**
 * The model fields that are foreign keys, by the short name of the model they point to.
 */
public final class DjangoForeignKeyIndex extends StringStubIndexExtension<PyTargetExpression> {
  /**
   * The id the index is registered and queried under. Lookups by it take a model's short name and
   * give its foreign key fields.
   */
  public static final StubIndexKey<String, PyTargetExpression> KEY = StubIndexKey.createIndexKey("Django.foreignKey");

  @NotNull
  @Override
  public StubIndexKey<String, PyTargetExpression> getKey() {
    return KEY;
  }
}
