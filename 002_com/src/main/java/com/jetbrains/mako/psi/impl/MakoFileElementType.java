/*
 * Declares the root element type of Mako files by reusing the Python file element type with the
 * Mako language and its own external id.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.python.psi.PyFileElementType;

import org.jetbrains.annotations.NotNull;

public class MakoFileElementType extends PyFileElementType {
    public MakoFileElementType() {
        super(MakoLanguage.INSTANCE);
    }

    @NotNull
    @Override
    public String getExternalId() {
        return "Mako.FileType";
    }

    @Override
    public int getStubVersion() {
        // The stub version is the template stub version plus the Python one, so it changes
        // whenever either part alone changes.
        return IStubFileElementType.getTemplateStubVersion() + super.getStubVersion();
    }
}
