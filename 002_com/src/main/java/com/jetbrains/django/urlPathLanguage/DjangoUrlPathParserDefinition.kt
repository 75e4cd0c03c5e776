/*
 * Wires the DjangoUrlPath pieces together for the platform. The lexer tokenizes and the parser
 * builds a tree under djangoUrlElementType. DjangoUrlPathTypes.Factory maps each node to PSI, and
 * createFile wraps the root in DjangoUrlPathFile. The language declares no comment tokens and
 * treats LITERAL tokens as string literals.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

object DjangoUrlPathParserDefinition : ParserDefinition {

  override fun createLexer(project: Project?): DjangoUrlPathLexer = DjangoUrlPathLexer()

  override fun createParser(project: Project?): DjangoUrlPathParser = DjangoUrlPathParser()

  override fun getFileNodeType(): IFileElementType = djangoUrlElementType

  override fun getCommentTokens(): TokenSet = TokenSet.EMPTY

  override fun getStringLiteralElements(): TokenSet = TokenSet.create(DjangoUrlPathTypes.LITERAL)

  override fun createElement(node: ASTNode?): PsiElement = DjangoUrlPathTypes.Factory.createElement(node)

  override fun createFile(viewProvider: FileViewProvider?): DjangoUrlPathFile = DjangoUrlPathFile(viewProvider!!)

  override fun spaceExistanceTypeBetweenTokens(left: ASTNode?, right: ASTNode?): ParserDefinition.SpaceRequirements {
    return ParserDefinition.SpaceRequirements.MAY
  }
}
