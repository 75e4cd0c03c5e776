/*
 * Registers Cython's lexer, parser, file node type and PSI file class on top of Python's parser
 * definition. Anything not overridden here comes from PythonParserDefinition. Every createLexer
 * and createParser call returns a new instance, so none of them is shared between parses.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.cython.CythonLanguageDialect;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.python.PythonParserDefinition;

import org.jetbrains.annotations.NotNull;

public class CythonParserDefinition extends PythonParserDefinition {

    @Override
    @NotNull
    public Lexer createLexer(Project project) {
        return new CythonLexer();
    }

    @Override
    @NotNull
    public PsiParser createParser(Project project) {
        return new CythonParser();
    }

    @Override
    public IFileElementType getFileNodeType() {
        // The file node type comes from the Cython dialect singleton, not from the Python file
        // type.
        return CythonLanguageDialect.getInstance().getFileElementType();
    }

    @Override
    public PsiFile createFile(FileViewProvider fileViewProvider) {
        return new CythonFile(fileViewProvider);
    }
}
