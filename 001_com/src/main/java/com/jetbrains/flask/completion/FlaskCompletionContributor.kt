/*
 * Offers extension names as completions when a reference is qualified by FlaskNames.FLASK_EXT or
 * sits in a from-import of that module. fillCompletionVariants first checks that context and that
 * a flaskext package exists. It then walks each root, collecting children of a flaskext directory
 * plus top-level entries whose names start with flask_. isFlaskExtension keeps Python packages and
 * Python files other than __init__.py, and getFlaskExtensionName turns each entry into a lookup
 * string. Being DumbAware, it also runs while indexes are being built.
 */
package com.jetbrains.flask.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.flask.FlaskFinder
import com.jetbrains.flask.codeInsight.FlaskNames
import com.jetbrains.python.PyNames
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.PyFromImportStatement
import com.jetbrains.python.psi.PyImportElement
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.resolve.RootVisitorHost

class FlaskCompletionContributor : CompletionContributor(), DumbAware {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        // The position is the leaf token at the caret, so its parent is the expression being
        // completed.
        val element = parameters.position.parent
        if (element !is PyReferenceExpression) return

        if (!qualifierIsFlaskExt(element)) return
        if (!FlaskFinder.flaskExtPackageExists(element)) return

        val psiManager = PsiManager.getInstance(element.project)
        RootVisitorHost.visitRoots(element) { vroot, _, _, _ ->
            val flaskExtNamespaces = vroot?.findChild("flaskext")?.children?.asSequence() ?: emptySequence<VirtualFile>()
            val flaskUnderscoreNamespaces = vroot?.children?.asSequence()?.filter { it.name.startsWith("flask_") } ?: emptySequence()
            val results = (flaskExtNamespaces + flaskUnderscoreNamespaces)
                    .filter { isFlaskExtension(it, psiManager, element) }
                    .map { LookupElementBuilder.create(getFlaskExtensionName(it)) }

            results.forEach(result::addElement)
            // Returning true lets visitRoots go on to the next root, so results from all roots are
            // merged.
            true
        }
    }

    private fun qualifierIsFlaskExt(reference: PyReferenceExpression): Boolean {
        val qualifierName = reference.qualifier?.text
        // Compares the qualifier's source text, so an aliased qualifier does not match here.
        if (qualifierName == FlaskNames.FLASK_EXT.toString()) {
            return true
        }

        // Covers the from-import case, where the reference is an imported name rather than a
        // qualified expression.
        val resolvedReference = reference.parent as? PyImportElement
        val containingImportStatement = resolvedReference?.containingImportStatement
        return containingImportStatement is PyFromImportStatement &&
                containingImportStatement.importSourceQName == FlaskNames.FLASK_EXT
    }

    fun isFlaskExtension(dirOrFile: VirtualFile, psiManager: PsiManager, anchor: PsiElement): Boolean = if (dirOrFile.isDirectory) {
        // A directory with no PSI directory counts as not an extension.
        psiManager.findDirectory(dirOrFile)?.let { PyUtil.isPackage(it, false, anchor) } ?: false
    } else {
        FileTypeRegistry.getInstance().isFileOfType(dirOrFile, PythonFileType.INSTANCE)
                && dirOrFile.name != PyNames.INIT_DOT_PY
    }

    fun getFlaskExtensionName(file: VirtualFile): String {
        val name = (if (file.isDirectory) file.name else file.nameWithoutExtension)
        // The 6 is the length of flask_; for example flask_login.py gives flask_login and then
        // login, while flaskext/sqlalchemy stays sqlalchemy.
        return if (name.startsWith("flask_")) name.substring(6) else name
    }
}
