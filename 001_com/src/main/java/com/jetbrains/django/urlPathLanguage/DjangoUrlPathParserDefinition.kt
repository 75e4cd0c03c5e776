/*
 * Plugs the URL path language into the platform's parsing. The lexer and parser build an AST whose
 * root has djangoUrlElementType. The generated type factory creates PSI for the inner nodes, and
 * the root becomes a DjangoUrlPathFile.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

class DjangoUrlPathParserDefinition : ParserDefinition {
    override fun createLexer(project: Project?): DjangoUrlPathLexer = DjangoUrlPathLexer()

    override fun createParser(project: Project?): DjangoUrlPathParser = DjangoUrlPathParser()

    override fun getFileNodeType(): IFileElementType = djangoUrlElementType

    /**
     * The language has no comment tokens.
     */
    override fun getCommentTokens(): TokenSet = TokenSet.EMPTY

    /**
     * LITERAL tokens count as string literals for the platform.
     */
    override fun getStringLiteralElements(): TokenSet = TokenSet.create(DjangoUrlPathTypes.LITERAL)

    override fun createElement(node: ASTNode?): PsiElement = DjangoUrlPathTypes.Factory.createElement(node)

    override fun createFile(viewProvider: FileViewProvider): PsiFile = DjangoUrlPathFile(viewProvider)

    /**
     * MAY lets any two tokens stand next to each other with or without whitespace between them.
     */
    override fun spaceExistenceTypeBetweenTokens(left: ASTNode?, right: ASTNode?): ParserDefinition.SpaceRequirements = ParserDefinition.SpaceRequirements.MAY
}
