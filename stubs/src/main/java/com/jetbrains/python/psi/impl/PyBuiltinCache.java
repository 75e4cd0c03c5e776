// Stand-in for the host Python plug-in's PyBuiltinCache: the builtins module is not stood in for, so it knows no
// builtin class.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.PyClassType;

public final class PyBuiltinCache {
  private static final PyBuiltinCache INSTANCE = new PyBuiltinCache();

  private PyBuiltinCache() {
  }

  public static PyBuiltinCache getInstance(PsiElement anchor) {
    return INSTANCE;
  }

  public PyClass getClass(String name) {
    return null;
  }

  public PyClassType getObjectType(String name) {
    return null;
  }

  public PyClassType getDictType() {
    return null;
  }

  public PyClassType getStringType(LanguageLevel level) {
    return null;
  }

  public PyClassType getBytesType(LanguageLevel level) {
    return null;
  }

  public PyClassType getIntType() {
    return null;
  }

  public PyClassType getBoolType() {
    return null;
  }
}
