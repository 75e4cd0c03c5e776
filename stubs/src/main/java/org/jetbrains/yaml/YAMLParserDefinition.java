// Stand-in for the YAML plug-in's YAMLParserDefinition: the lexer and parser that hand the reading to SnakeYAML, and
// the PSI of the nodes they make.
package org.jetbrains.yaml;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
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
import org.jetbrains.yaml.lexer.YAMLLexer;
import org.jetbrains.yaml.parser.YAMLParser;
import org.jetbrains.yaml.psi.impl.YAMLDocumentImpl;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;
import org.jetbrains.yaml.psi.impl.YAMLKeyValueImpl;
import org.jetbrains.yaml.psi.impl.YAMLMappingImpl;
import org.jetbrains.yaml.psi.impl.YAMLScalarImpl;
import org.jetbrains.yaml.psi.impl.YAMLSequenceImpl;
import org.jetbrains.yaml.psi.impl.YAMLSequenceItemImpl;

public class YAMLParserDefinition implements ParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    return new YAMLLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new YAMLParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return YAMLElementTypes.FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(YAMLTokenTypes.COMMENT);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(YAMLTokenTypes.SCALAR_STRING, YAMLTokenTypes.SCALAR_DSTRING);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == YAMLElementTypes.DOCUMENT) return new YAMLDocumentImpl(node);
    // Flow mappings and flow sequences get the same classes as block ones, and plain, quoted and
    // block scalars all share one class (below); the YAML plug-in has separate classes for each of
    // these.
    if (type == YAMLElementTypes.MAPPING || type == YAMLElementTypes.HASH) return new YAMLMappingImpl(node);
    if (type == YAMLElementTypes.SEQUENCE || type == YAMLElementTypes.ARRAY) return new YAMLSequenceImpl(node);
    if (type == YAMLElementTypes.SEQUENCE_ITEM) return new YAMLSequenceItemImpl(node);
    if (type == YAMLElementTypes.KEY_VALUE_PAIR) return new YAMLKeyValueImpl(node);
    if (type == YAMLElementTypes.SCALAR_PLAIN_VALUE || type == YAMLElementTypes.SCALAR_QUOTED_STRING
        || type == YAMLElementTypes.SCALAR_TEXT_VALUE) {
      return new YAMLScalarImpl(node);
    }
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new YAMLFileImpl(viewProvider);
  }
}
