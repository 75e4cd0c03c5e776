/*
 * Models a Python package directory as a pseudo class so that the UML diagram can show it as one
 * node. The nested classes are the top-level classes of the Python files collected under the
 * directory. The name and parent come from the directory, and the containing file is the package's
 * `__init__.py`. Most PSI accessors throw `DummyUmlNodeAccessException`, so diagram code may only
 * use the members that return values.
 */
package com.jetbrains.python.uml;

import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PyDummyPackageClass extends PythonDummyClass {

    /**
     * Every answer this node gives is derived from this directory; no class body or source text
     * backs it.
     */
    private final PsiDirectory myDirectory;

    public PyDummyPackageClass(@NotNull Project project, @NotNull PsiDirectory directory) {
        super(null, project, null);
        myDirectory = directory;
    }

    @Override
    public PyClass[] getNestedClasses() {
        // `PsiTreeUtil` walks the directory's PSI subtree, and only elements that are `PyFile` are
        // kept, so non-Python files add nothing.
        Collection<PyFile> files = PsiTreeUtil.findChildrenOfType(myDirectory, PyFile.class);
        final List<PyClass> topLevelClasses = new ArrayList<>();
        for (PyFile file : files) {
            topLevelClasses.addAll(file.getTopLevelClasses());
        }
        // Classes appear grouped by file, in the order the files were found; with no Python files
        // the result is an empty array.
        return topLevelClasses.toArray(PyClass.EMPTY_ARRAY);
    }

    public PsiDirectory getDirectory() {
        return myDirectory;
    }

    @NotNull
    public String getName() {
        return myDirectory.getName();
    }

    @Override
    public String getQualifiedName() {
        // Returns the bare directory name, the same value as `getName()`, not a dotted package
        // path; the VFS resolver builds its own `#`-path key for these nodes instead of using
        // this.
        return myDirectory.getName();
    }

    @Override
    public ItemPresentation getPresentation() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public void navigate(boolean requestFocus) {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public boolean canNavigate() {
        // Returning false tells callers not to call `navigate`, which would throw.
        return false;
    }

    @NotNull
    public Language getLanguage() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public PsiManager getManager() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getParent() {
        return myDirectory;
    }

    @Override
    public PsiFile getContainingFile() {
        // `findFile` returns null when the directory has no `__init__.py`; the element manager
        // only builds this node when that file exists.
        return myDirectory.findFile("__init__.py");
    }

    @Override
    public TextRange getTextRange() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public PsiElement getNavigationElement() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public boolean isWritable() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public PsiReference getReference() {
        throw new DummyUmlNodeAccessException();
    }

    @NotNull
    @Override
    public SearchScope getUseScope() {
        throw new DummyUmlNodeAccessException();
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        throw new DummyUmlNodeAccessException();
    }
}
