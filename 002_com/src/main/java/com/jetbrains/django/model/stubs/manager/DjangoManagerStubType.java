/*
 * Marks a class attribute as a Django manager, but only in a project with the Django facet. The
 * attribute's class must also assign at least one class attribute from a known model field
 * constructor. createStub scans the class attributes once and stores the attribute's callee name.
 * indexStub writes that name into DjangoManagerIndex so findManagerUsages can find it.
 * MODEL_FIELDS holds the short names of DjangoTypeProvider's field types.
 */
package com.jetbrains.django.model.stubs.manager;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.io.StringRef;
import com.jetbrains.django.codeInsight.DjangoTypeProvider;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.stubs.CustomTargetExpressionStubType;
import com.jetbrains.python.psi.stubs.PyTargetExpressionStub;

import java.io.IOException;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public final class DjangoManagerStubType extends CustomTargetExpressionStubType<DjangoManagerStub> {

  @Nullable
  @Override
  public DjangoManagerStub createStub(PyTargetExpression psi) {
    if (!DjangoFacet.isInProject(psi)) {
      return null;
    }

    final PyClass pyClass = psi.getContainingClass();
    if (pyClass == null) {
      return null;
    }

    boolean classIsModel = false; // because Model has at least one field
    String managerName = null;

    // The loop cannot stop once it reaches psi, because a field that proves the class is a model
    // may come later. Example: with `objects = MyManager()` and then `name = CharField()`,
    // visiting objects sets managerName to MyManager, and CharField then sets classIsModel.
    for (final PyTargetExpression attribute : pyClass.getClassAttributes()) {
      final PyCallExpression value = PyUtil.as(attribute.findAssignedValue(), PyCallExpression.class);
      if (value == null) {
        continue;
      }
      PyExpression callee = value.getCallee();
      if (callee == null) {
        continue;
      }
      // Matches by simple name only, so `models.CharField()` and `CharField()` both count as
      // fields.
      if (MODEL_FIELDS.contains(callee.getName())) {
        if (attribute.equals(psi)) {
          // a model field is not a manager
          return null;
        }
        classIsModel = true;
      }
      else {
        if (attribute.equals(psi)) {
          // Any call that is not a model field becomes the manager candidate, whatever class it
          // calls.
          managerName = callee.getName();
        }
      }
    }

    // Rejects classes without a model field, and attributes of psi not assigned from a call.
    if (!classIsModel || managerName == null) {
      return null;
    }

    return new DjangoManagerStub(StringRef.fromString(managerName));
  }

  @Nullable
  @Override
  public DjangoManagerStub deserializeStub(StubInputStream stream) throws IOException {
    final StringRef name = stream.readName();
    return new DjangoManagerStub(name);
  }

  @Override
  public void indexStub(PyTargetExpressionStub stub, final IndexSink sink) {
    final DjangoManagerStub managerStub = stub.getCustomStub(DjangoManagerStub.class);
    if (managerStub != null) {
      // we add manager name to index
      sink.occurrence(DjangoManagerIndex.KEY, managerStub.getManagerNameRef().getString());
    }
  }

  private static class MyFieldShortNamesObtainer implements Function<String, String> {
    @Override
    public String apply(String input) {
      // Example: "a.b.CharField" becomes "CharField", so names match the simple callee names
      // compared in createStub.
      return QualifiedName.fromDottedString(input).getLastComponent();
    }
  }


  /**
   * Collections2.transform gives a lazy view, so each contains call converts the keys again.
   */
  private static final Collection<String> MODEL_FIELDS = Collections2.transform(
    DjangoTypeProvider.FIELD_INSTANCE_TYPES.keySet(), new MyFieldShortNamesObtainer()
  );
}
