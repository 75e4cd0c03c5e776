/*
 * Turns Jinja2 template parse-tree nodes into PSI elements. A single companion function dispatches
 * on the node's element type and returns a tag class or an expression class for that type. Any
 * other type falls back to a typed wrapper. The class keeps no state, so callers use the companion
 * function directly with no instance.
 */
package com.jetbrains.jinja2.parsing

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl
import com.jetbrains.jinja2.psi.Jinja2StringLiteralImpl
import com.jetbrains.jinja2.tags.Jinja2CallTag
import com.jetbrains.jinja2.tags.Jinja2ForTag
import com.jetbrains.jinja2.tags.Jinja2FromTag
import com.jetbrains.jinja2.tags.Jinja2FunctionCall
import com.jetbrains.jinja2.tags.Jinja2IfTag
import com.jetbrains.jinja2.tags.Jinja2ImportTag
import com.jetbrains.jinja2.tags.Jinja2MacroParameter
import com.jetbrains.jinja2.tags.Jinja2MacroTag
import com.jetbrains.jinja2.tags.Jinja2SetTag
import com.jetbrains.jinja2.tags.Jinja2Tag
import com.jetbrains.jinja2.tags.Jinja2TestName
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes.*
import com.jetbrains.jinja2.template.psi.TypedASTWrapperPsiElement
import com.jetbrains.jinja2.template.psi.impl.Jinja2AsExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2FilterImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2FilterNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2FiltersImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2FromExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2InExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2IntLiteralImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2LogicalExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2NotExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2RelationExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2TagNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag
import com.jetbrains.jinja2.template.tags.Jinja2CycleTag
import com.jetbrains.jinja2.template.tags.Jinja2FilterTag
import com.jetbrains.jinja2.template.tags.Jinja2IncludeExtendsTag
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag
import com.jetbrains.jinja2.template.tags.Jinja2WithTag

open class Jinja2ExpressionASTFactory : Jinja2TemplateElementTypes {
  /**
   * create lives in the companion, so it is called as Jinja2ExpressionASTFactory.create(node).
   */
  companion object {

    // Maps the node's element type to its PSI element; unknown types get a generic wrapper.
    fun create(node: ASTNode): PsiElement = when (node.elementType) {
      (Jinja2ElementTypes.SET_TAG) -> Jinja2SetTag(node)
      (Jinja2ElementTypes.MACRO_TAG) -> Jinja2MacroTag(node)
      (Jinja2ElementTypes.MACRO_PARAMETER) -> Jinja2MacroParameter(node)
      (Jinja2ElementTypes.FROM_TAG) -> Jinja2FromTag(node)
      (Jinja2ElementTypes.IMPORT_TAG) -> Jinja2ImportTag(node)
      (Jinja2ElementTypes.CALL_TAG) -> Jinja2CallTag(node)
      (Jinja2ElementTypes.TEST_NAME) -> Jinja2TestName(node)
      (Jinja2ElementTypes.FUNCTION_CALL) -> Jinja2FunctionCall(node)
      // From here on the element types come from the Jinja2TemplateElementTypes wildcard import,
      // while those above are qualified with Jinja2ElementTypes. Branches are tried top to bottom
      // and the first equal type wins, so a type listed twice would only reach its first branch.
      TAG_NAME -> Jinja2TagNameImpl(node)
      FILTER_NAME -> Jinja2FilterNameImpl(node)
      VAR -> Jinja2VariableReferenceImpl(node)
      MEMBER -> Jinja2MemberExpressionImpl(node)
      // Relation, in, not and from expressions each get their own implementation class.
      RELATION -> Jinja2RelationExpressionImpl(node)
      IN -> Jinja2InExpressionImpl(node)
      NOT -> Jinja2NotExpressionImpl(node)
      FROM -> Jinja2FromExpressionImpl(node)
      MEMBER_NAME -> Jinja2MemberNameImpl(node)
      FILTER -> Jinja2FilterImpl(node)
      FILTERS -> Jinja2FiltersImpl(node)
      // NAMED_EXPR, like STRING below, maps to a class from the jinja2.psi package rather than
      // template.psi.impl.
      NAMED_EXPR -> Jinja2NamedExpressionImpl(node)
      LOGICAL -> Jinja2LogicalExpressionImpl(node)
      STRING -> Jinja2StringLiteralImpl(node)
      // NUMBER nodes become int literal elements.
      NUMBER -> Jinja2IntLiteralImpl(node)
      // IF_TAG and FOR_TAG use classes from jinja2.tags, while the tags that follow use
      // template.tags.
      IF_TAG -> Jinja2IfTag(node)
      FOR_TAG -> Jinja2ForTag(node)
      FILTER_TAG -> Jinja2FilterTag(node)
      INCLUDE_EXTENDS_TAG -> Jinja2IncludeExtendsTag(node)
      WITH_TAG -> Jinja2WithTag(node)
      CYCLE_TAG -> Jinja2CycleTag(node)
      LOAD_TAG -> Jinja2LoadTag(node)
      BLOCK_TAG -> Jinja2BlockTag(node)
      // TAG is its own element type, apart from the specific tag types above, and gets the base
      // Jinja2Tag class.
      TAG -> Jinja2Tag(node)
      BLOCK_NAME -> Jinja2BlockNameImpl(node)
      // AS_ID nodes become as-expression elements.
      AS_ID -> Jinja2AsExpressionImpl(node)
      else -> TypedASTWrapperPsiElement(node)
    }

  }
}
