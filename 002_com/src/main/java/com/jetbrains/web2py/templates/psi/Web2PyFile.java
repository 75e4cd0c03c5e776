/*
 * Root file node for web2py templates, built on the Python file implementation but bound to the
 * web2py language and file type with its own icon. It offers no stub, and it can list the extend
 * and include tags found among its top-level children.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.python.psi.impl.PyFileImpl;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileType;

import icons.PythonUltimateIcons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyFile extends PyFileImpl {
    public Web2PyFile(FileViewProvider viewProvider) {
        super(viewProvider, Web2PyLanguage.INSTANCE);
    }

    @Override
    public @NotNull FileType getFileType() {
        return Web2PyFileType.INSTANCE;
    }

    @Override
    public String toString() {
        return "Web2Py file";
    }

    @Override
    public Icon getIcon(int flags) {
        return PythonUltimateIcons.Web2py.Web2py;
    }

    /**
     * Returning null means no stub is offered for this file type, so anything reading it works
     * from the parsed tree.
     */
    @Override
    @Nullable
    public StubElement getStub() {
        return null;
    }

    /**
     * Only direct children are scanned, so tags nested deeper in the tree are left out. The list
     * keeps child order and is empty, not null, when there are no such tags.
     */
    public List<Web2PyExtendIncludeTag> getIncludeExtendTags() {
        final PsiElement[] children = getChildren();
        final List<Web2PyExtendIncludeTag> ret = new ArrayList<>();
        for (PsiElement child : children) {
            if (child instanceof Web2PyExtendIncludeTag)
                ret.add((Web2PyExtendIncludeTag)child);
        }
        return ret;
    }
}
