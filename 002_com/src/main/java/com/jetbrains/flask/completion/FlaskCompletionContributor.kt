/*
 * Adds code completion for Flask extension names after the FLASK_EXT qualifier, or inside a
 * from-import whose source is FLASK_EXT. When the reference qualifies and FlaskFinder finds the
 * extension package, each root visible from the element is scanned. The scan covers the entries of
 * the root's flaskext directory and the root's top-level entries whose names start with flask_.
 * Entries that are Python packages, or Python files other than __init__.py, become lookup items,
 * named with any flask_ prefix stripped.
 */
package com.jetbrains.flask.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.flask.FlaskFinder
import com.jetbrains.flask.codeInsight.FlaskNames
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.psi.PyFromImportStatement
import com.jetbrains.python.psi.PyImportElement
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.resolve.RootVisitor
import com.jetbrains.python.psi.resolve.RootVisitorHost

class FlaskCompletionContributor : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        val position = parameters.position
        val element = position.parent
        // The caret's parent must be a reference expression and both checks must pass before any
        // root is scanned.
        if (element is PyReferenceExpression && qualifierIsFlaskExt(element) && FlaskFinder.flaskExtPackageExists(element)) {
            val psiManager = PsiManager.getInstance(element.project)
            RootVisitorHost.visitRoots(element, object : RootVisitor {
                override fun visitRoot(root: VirtualFile?, module: Module?, sdk: Sdk?, isModuleSource: Boolean): Boolean {
                    // A null root, or one with no flaskext child, contributes an empty sequence
                    // instead of failing.
                    val flaskExtChildren: Sequence<VirtualFile> = root?.findChild("flaskext")?.children?.asSequence() ?: emptySequence()
                    val flaskUnderscoreTopLevelChildren: Sequence<VirtualFile> = root?.children?.asSequence()?.filter { it.name.startsWith("flask_") } ?: emptySequence()
                    flaskExtChildren
                            .plus(flaskUnderscoreTopLevelChildren)
                            .filter { isFlaskExtension(it, psiManager, element) }
                            .map { LookupElementBuilder.create(getFlaskExtensionName(it)) }
                            .forEach { result.addElement(it) }

                    // Returning true lets the visit continue, so every remaining root also
                    // contributes items.
                    return true
                }
            })
        }
    }

    private fun qualifierIsFlaskExt(reference: PyReferenceExpression): Boolean {
        // One branch matches a dotted reference whose qualifier text equals FLASK_EXT, the other a
        // name imported from FLASK_EXT. The let also runs when the cast yields null, and the
        // is-check then gives false.
        return reference.qualifier?.text == FlaskNames.FLASK_EXT.toString() ||
                (reference.parent as? PyImportElement)?.containingImportStatement.let { importStatement ->
                    importStatement is PyFromImportStatement && importStatement.importSourceQName == FlaskNames.FLASK_EXT
                }
    }

    internal fun isFlaskExtension(dirOrFile: VirtualFile, psiManager: PsiManager, anchor: PsiElement): Boolean {
        if (dirOrFile.isDirectory) {
            // A directory counts only if PyUtil.isPackage accepts it, and one with no PSI
            // directory yields false.
            return psiManager.findDirectory(dirOrFile)?.let { PyUtil.isPackage(it, false, anchor) } ?: false
        } else if (dirOrFile.fileType == PythonFileType.INSTANCE && dirOrFile.name != "__init__.py") {
            return true
        }
        return false
    }

    internal fun getFlaskExtensionName(file: VirtualFile): String {
        // Example: the file flask_login.py gives flask_login and then login, while the directory
        // flaskext/sqlalchemy stays sqlalchemy.
        val name = if (file.isDirectory) file.name else file.nameWithoutExtension
        return if (name.startsWith("flask_")) name.substring("flask_".length) else name
    }
}
