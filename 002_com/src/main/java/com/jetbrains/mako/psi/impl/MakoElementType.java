/*
 * Element type tied to the Mako language, so every type created through it belongs to
 * MakoLanguage.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MakoElementType extends IElementType {
  public MakoElementType(@NotNull @NonNls final String s) {
    super(s, MakoLanguage.INSTANCE);
  }

}
