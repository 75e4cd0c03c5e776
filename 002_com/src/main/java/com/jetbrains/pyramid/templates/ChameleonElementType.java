/*
 * Element type whose instances are always bound to the ChameleonLanguage singleton, so Chameleon
 * tokens share one language.
 */
package com.jetbrains.pyramid.templates;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ChameleonElementType extends IElementType {

    public ChameleonElementType(@NonNls @NotNull String s) {
        super(s, ChameleonLanguage.INSTANCE);
    }
}
