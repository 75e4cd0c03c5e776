/*
 * Represents a Mako template file in the PSI tree by reusing the Python file implementation, while
 * reporting the Mako language, the Mako file type, a fixed debug string and the Mako icon.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.mako.MakoFileType;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.python.psi.impl.PyFileImpl;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class MakoFile extends PyFileImpl {
    public MakoFile(FileViewProvider viewProvider) {
        // Passing the Mako language to the Python file base gives this tree the Mako language
        // instead of Python.
        super(viewProvider, MakoLanguage.INSTANCE);
    }

    @NotNull
    @Override
    public FileType getFileType() {
        return MakoFileType.INSTANCE;
    }

    @Override
    public String toString() {
        return "Mako template file";
    }

    @Override
    public Icon getIcon(int flags) {
        return PythonUltimateIcons.Mako.Mako;
    }
}
