// Stand-in for the host Python plug-in's PythonParserDefinition: the Python lexer and parser, whitespace and
// comment tokens, PSI made by each node type, and PyFileImpl for files.
package com.jetbrains.python;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.lexer.PythonIndentingLexer;
import com.jetbrains.python.parsing.PyParser;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.PyFileElementType;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyFileImpl;
import com.jetbrains.python.psi.impl.stubs.PyStubElementType;

public class PythonParserDefinition implements ParserDefinition {
  private static final IFileElementType FILE = new PyFileElementType(PythonLanguage.getInstance());

  @Override
  public Lexer createLexer(Project project) {
    return new PythonIndentingLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new PyParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return PyTokenTypes.WHITESPACE_OR_LINEBREAK;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(PyTokenTypes.END_OF_LINE_COMMENT);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return PyTokenTypes.STRING_NODES;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    PsiElement result = null;
    if (type instanceof PyElementType) result = ((PyElementType)type).createElement(node);
    else if (type instanceof PyStubElementType) result = ((PyStubElementType<?, ?>)type).createElement(node);
    return result != null ? result : new PyElementImpl(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new PyFileImpl(viewProvider);
  }
}
