/*
 * Completes ModelForm Meta boilerplate: the class name Meta, attribute names a Meta class may
 * declare, and the "__all__" string for fields and localized_fields. Work proceeds only when the
 * caret token is an identifier or a single-quoted string. It also requires that the class found
 * around the caret subclasses the model form class. One user-initiated TypeEvalContext per call
 * serves both the subclass check and the attribute lookups.
 */
package com.jetbrains.django.codeInsight.djangoForms

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.model.DjangoMeta
import com.jetbrains.python.PyTokenTypes
import com.jetbrains.python.nameResolver.NameResolverTools
import com.jetbrains.python.psi.PsiQuery
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyStatementList
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.types.TypeEvalContext

class DjangoFormsCompletionProvider : CompletionContributor(), DumbAware {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position
    val node = position.node ?: return
    val typeEvalContext = TypeEvalContext.userInitiated(position.project, position.containingFile)
    val isId = node.elementType == PyTokenTypes.IDENTIFIER
    val isString = node.elementType == PyTokenTypes.SINGLE_QUOTED_STRING
    if (!isId && !isString) {
      return
    }
    // Walks class, then statement list, then class ancestors, so it finds a class whose body holds
    // another class around the caret, e.g. the form around a nested Meta.
    val containingClass = PsiQuery(position).ancestors(PyClass::class.java).ancestors(PyStatementList::class.java).ancestors(
      PyClass::class.java).firstElement ?: return
    if (!NameResolverTools.isSubclass(containingClass, DjangoFQNamesProvider.MODEL_FORM_CLASS, typeEvalContext)) {
      return
    }
    val meta = DjangoMeta.fromAnyClass(containingClass)
    val parent = position.parent

    // When the caret identifier belongs directly to a class declaration and no Meta exists yet,
    // "Meta" is offered as that nested class's name.
    if (meta == null && parent is PyClass) {
      result.addElement(LookupElementBuilder.create("Meta").withIcon(AllIcons.Nodes.Class))
    }
    // Strict ancestry: the caret must be inside the Meta class, not on Meta itself.
    if (meta != null && PsiTreeUtil.isAncestor(meta.metaClass, position, true)) {
      if (isId) {
        META_FIELDS.forEach {
          // Inherited attributes are ignored, so a name is offered only if Meta does not already
          // declare it directly.
          if (meta.metaClass.findClassAttribute(it, false, typeEvalContext) == null) {
            result.addElement(LookupElementBuilder.create(it).withIcon(AllIcons.Nodes.Field))
          }
        }
      } else {
        // In a string, suggestions need the string to sit inside an assignment statement.
        val assignmentStatement = PsiQuery(position).ancestors(PyStringLiteralExpression::class.java).ancestors(
          PyAssignmentStatement::class.java).firstElement ?: return
        val leftHandSideExpression = assignmentStatement.leftHandSideExpression ?: return
        // Only a plain string value qualifies: fields = '|' proceeds, but a string inside a list
        // like fields = ['|'] returns here.
        if (assignmentStatement.assignedValue !is PyStringLiteralExpression) {
          return
        }
        val fieldName = leftHandSideExpression.name
        if ("fields" == fieldName || "localized_fields" == fieldName) {
          // ALWAYS_AUTOCOMPLETE lets "__all__" be inserted without showing the lookup.
          result.addElement(LookupElementBuilder.create("__all__").withBoldness(true).withAutoCompletionPolicy(
            AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE))
        }
      }
    }
  }
}
