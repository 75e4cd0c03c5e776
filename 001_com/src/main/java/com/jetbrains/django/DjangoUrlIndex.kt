/*
 * Builds a file-based index over Python files whose own name or parent directory name contains
 * "url". It maps each route string found in URL pattern lists to the text offset of its view
 * expression, and maps each such offset back to its route. The indexer walks assignments whose
 * first target name contains the fragment and visits the list literals assigned to them, including
 * nested ones. It records each call resolving to Django's path or re_path that has a string route
 * and a view that is either a reference or an as_view/include call. Keys and values share one
 * type, so both directions live in one map, and the key descriptor and the value externalizer must
 * write and read the fields in the same order.
 */
package com.jetbrains.django

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.DataInputOutputUtil
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.nameResolver.NameResolverTools
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyElementVisitor
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import java.io.DataInput
import java.io.DataOutput

class DjangoUrlIndex : FileBasedIndexExtension<RouteOrOffset, RouteOrOffset>() {
    override fun getName(): com.intellij.util.indexing.ID<RouteOrOffset, RouteOrOffset> {
        return DJANGO_URL_INDEX_ID
    }

    override fun getIndexer(): DataIndexer<RouteOrOffset, RouteOrOffset, FileContent> {
        return object : DataIndexer<RouteOrOffset, RouteOrOffset, FileContent> {
            override fun map(inputData: FileContent): Map<RouteOrOffset, RouteOrOffset> {
                // A file whose PSI is not a PyFile contributes no entries.
                val file = inputData.psiFile as? PyFile ?: return emptyMap()
                val result = mutableMapOf<RouteOrOffset, RouteOrOffset>()

                // Only list literals assigned to a name containing "url" are scanned
                PsiTreeUtil.findChildrenOfType(file, PyAssignmentStatement::class.java)
                    .filter { it.targets.getOrNull(0)?.name?.contains(URL_NAME_FRAGMENT) == true }
                    .map { it.assignedValue }
                    .filterIsInstance<PyListLiteralExpression>()
                    .forEach { listLiteralExpr ->
                        listLiteralExpr.accept(object : PyElementVisitor() {
                            // Nested lists are visited too, so both patterns in [path(...),
                            // [path(...)]] are found.
                            override fun visitPyListLiteralExpression(node: PyListLiteralExpression) {
                                super.visitPyListLiteralExpression(node)
                                node.elements.forEach {
                                    it.accept(this)
                                }
                            }

                            // Only the call itself is examined; its arguments are not visited, so
                            // a list inside include([...]) is not scanned.
                            override fun visitPyCallExpression(callExpression: PyCallExpression) {
                                super.visitPyCallExpression(callExpression)
                                if (!NameResolverTools.isCalleeShortCut(callExpression, DjangoFQNamesProvider.URL_PATH_OR_RE_PATH_FUNCTION)) return
                                val argList = callExpression.argumentList ?: return
                                // A route that is not a string literal, such as a variable, drops
                                // the pattern.
                                val route = (argList.getValueExpressionForParam(DjangoFunctionParams.URL_ROUTE)
                                        as? PyStringLiteralExpression)?.stringValue ?: return
                                val viewArgument = argList.getValueExpressionForParam(DjangoFunctionParams.URL_VIEW)
                                val view = viewArgument as? PyReferenceExpression
                                    ?: viewArgument as? PyCallExpression ?: return

                                // A call view is kept only when its callee is named as_view or
                                // include, e.g. Cls.as_view(); any other call such as make_view()
                                // drops the pattern.
                                if (view is PyCallExpression &&
                                    !listOf("as_view", "include").contains(view.callee?.name)
                                ) return

                                // Each pattern yields two entries, one for each lookup direction,
                                // with the unused field left at its default. A route repeated in
                                // the same file overwrites the earlier route key, so the later
                                // view offset wins.
                                result[RouteOrOffset(route)] = RouteOrOffset(offset = view.textOffset)
                                result[RouteOrOffset(offset = view.textOffset)] = RouteOrOffset(route)
                            }
                        })
                    }

                return result
            }
        }
    }

    override fun getKeyDescriptor(): KeyDescriptor<RouteOrOffset> {
        return object : KeyDescriptor<RouteOrOffset> {
            override fun save(out: DataOutput, value: RouteOrOffset) {
                // The route is written before the offset, and read() and the value externalizer
                // depend on that order.
                EnumeratorStringDescriptor.INSTANCE.save(out, value.route)
                DataInputOutputUtil.writeINT(out, value.offset)
            }

            override fun read(dataInput: DataInput): RouteOrOffset {
                val route = EnumeratorStringDescriptor.INSTANCE.read(dataInput)
                val offset = DataInputOutputUtil.readINT(dataInput)
                return RouteOrOffset(route, offset)
            }

            /**
             * Equality and hash span both fields, so ("a/", -1) and ("a/", 5) are different keys.
             */
            override fun getHashCode(value: RouteOrOffset): Int {
                return value.hashCode()
            }

            override fun isEqual(val1: RouteOrOffset?, val2: RouteOrOffset?): Boolean {
                return val1 == val2
            }
        }
    }

    override fun getValueExternalizer(): DataExternalizer<RouteOrOffset> {
        return object : DataExternalizer<RouteOrOffset> {
            override fun save(out: DataOutput, value: RouteOrOffset) {
                EnumeratorStringDescriptor.INSTANCE.save(out, value.route)
                DataInputOutputUtil.writeINT(out, value.offset)
            }

            override fun read(dataInput: DataInput): RouteOrOffset {
                val route = EnumeratorStringDescriptor.INSTANCE.read(dataInput)
                val offset = DataInputOutputUtil.readINT(dataInput)
                return RouteOrOffset(route, offset)
            }
        }
    }

    override fun getVersion(): Int {
        // Raising this number makes the platform discard and rebuild stored data after the format
        // or indexing rules change.
        return 4
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return object : DefaultFileTypeSpecificInputFilter(PythonFileType.INSTANCE) {
            override fun acceptInput(file: VirtualFile): Boolean {
                // The match is case-sensitive. For example, app/urls.py and urls/api.py pass,
                // while app/views.py and URLs.py are rejected.
                if (!(file.name.contains(URL_NAME_FRAGMENT) || file.parent.name.contains(URL_NAME_FRAGMENT))) {
                    return false
                }
                // A directory is rejected even when its name matches.
                return !file.isDirectory
            }
        }
    }

    override fun dependsOnFileContent(): Boolean {
        return true
    }

    /**
     * Asks the platform to track which files contain each key hash.
     */
    override fun traceKeyHashToVirtualFileMapping(): Boolean {
        return true
    }
}
