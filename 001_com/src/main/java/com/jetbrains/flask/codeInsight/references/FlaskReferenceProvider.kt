package com.jetbrains.flask.codeInsight.references

import com.intellij.openapi.util.TextRange
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.util.ProcessingContext
import com.jetbrains.flask.FlaskUrlIndex
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * References from the names Flask's helpers take as their first argument: the template in
 * `render_template("page.html")` resolves to the file in the nearest `templates` folder above the module, the endpoint
 * in `url_for("view")` (or `url_for("blueprint.view")`) to the routed view function of that name.
 */
class FlaskReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    // Only a literal passed as the first argument of a call counts.
    val literal = element as? PyStringLiteralExpression ?: return PsiReference.EMPTY_ARRAY
    // The literal must sit directly in the argument list; a keyword value such as name='x' has a
    // keyword argument as its parent and is skipped.
    val call = (literal.parent as? PyArgumentList)?.parent as? PyCallExpression ?: return PsiReference.EMPTY_ARRAY
    if (call.arguments.firstOrNull() != literal) return PsiReference.EMPTY_ARRAY
    return when {
      // The callee is matched by name without resolving it, so any function with this name gets
      // the reference.
      call.isCalleeText(RENDER_TEMPLATE) -> arrayOf(FlaskTemplateReference(literal))
      call.isCalleeText(URL_FOR) -> arrayOf(FlaskEndpointReference(literal))
      else -> PsiReference.EMPTY_ARRAY
    }
  }

  companion object {
    private const val RENDER_TEMPLATE = "render_template"
    private const val URL_FOR = "url_for"
    private const val TEMPLATES_FOLDER = "templates"
  }

  private abstract class FlaskStringReference(literal: PyStringLiteralExpression) : PsiReferenceBase<PyStringLiteralExpression>(literal) {
    /**
     * The range covers the string value only, not the quotes or prefix, so rename and highlighting
     * touch just the name.
     */
    override fun getRangeInElement(): TextRange = ElementManipulators.getValueTextRange(element)
  }

  private class FlaskTemplateReference(literal: PyStringLiteralExpression) : FlaskStringReference(literal) {
    override fun resolve(): PsiElement? {
      val name = element.stringValue
      val root = element.project.baseDir
      // From the module's folder up to the project folder, the first templates folder holding the name wins.
      var folder = element.containingFile.originalFile.virtualFile?.parent
      while (folder != null) {
        // Names with folders, such as 'admin/index.html', work because the lookup takes a relative
        // path.
        val template = folder.findFileByRelativePath("$TEMPLATES_FOLDER/$name")
        // A folder with the template's name is no match, and the search goes on upward.
        if (template != null && !template.isDirectory) return PsiManager.getInstance(element.project).findFile(template)
        // The walk stops after the project folder; a module outside the project walks up to the
        // file system root.
        if (folder == root) break
        folder = folder.parent
      }
      return null
    }
  }

  private class FlaskEndpointReference(literal: PyStringLiteralExpression) : FlaskStringReference(literal) {
    override fun resolve(): PsiElement? {
      // A blueprint endpoint is written "blueprint.view"; the view function is named by the last part.
      val name = element.stringValue.substringAfterLast('.')
      return routedViews().firstOrNull { it.name == name }
    }

    /**
     * Completion offers each view name once, even when several routes lead to the same view.
     */
    override fun getVariants(): Array<Any> = routedViews().mapNotNull { it.name }.distinct().toTypedArray()

    private fun routedViews(): List<PyFunction> {
      val project = element.project
      val index = StubIndex.getInstance()
      // Reads every route key of the project; a function with several route decorators appears
      // once per decorator.
      return index.getAllKeys(FlaskUrlIndex.KEY, project).flatMap { route ->
        StubIndex.getElements(FlaskUrlIndex.KEY, route, project, ProjectScope.getProjectScope(project), PyDecorator::class.java)
      }.mapNotNull { it.target }
    }
  }
}
