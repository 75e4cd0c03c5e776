// Stand-in for the host Python plug-in's PyTypeUtil: unions as streams, and streams collected into a union.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.util.Ref;
import one.util.streamex.StreamEx;

import java.util.stream.Collector;

public final class PyTypeUtil {
  private PyTypeUtil() {
  }

  public static StreamEx<PyType> toStream(PyType type) {
    if (type instanceof PyUnionType) return StreamEx.of(((PyUnionType)type).getMembers());
    return StreamEx.of(type);
  }

  /** A union of the stream's types; an empty stream gives a null reference. */
  public static Collector<PyType, ?, Ref<PyType>> toUnion() {
    return Collector.of(() -> new Ref<PyType>(null), (ref, type) -> ref.set(PyUnionType.union(ref.get(), type)),
                        (a, b) -> new Ref<>(PyUnionType.union(a.get(), b.get())), ref -> ref.get() == null ? null : ref);
  }

  /** The user data of that key on the type, or on the first member of a union that has it. */
  public static <T> T findData(PyType type, com.intellij.openapi.util.Key<T> key) {
    if (type instanceof com.intellij.openapi.util.UserDataHolder) return ((com.intellij.openapi.util.UserDataHolder)type).getUserData(key);
    if (type instanceof PyUnionType) {
      for (PyType member : ((PyUnionType)type).getMembers()) {
        T data = findData(member, key);
        if (data != null) return data;
      }
    }
    return null;
  }

  /** The members of a type that are of the given class (none here: that needs the Python engine). */
  public static <T extends com.intellij.psi.PsiElement> java.util.List<T> getMembersOfType(PyType type, Class<T> memberClass,
                                                                                         boolean inherited, TypeEvalContext context) {
    return java.util.Collections.emptyList();
  }
}
