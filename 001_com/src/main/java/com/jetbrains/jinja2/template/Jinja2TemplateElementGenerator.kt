/*
 * Builds Jinja2 PSI elements from names by parsing a small template snippet into a temporary file
 * and pulling out the wanted node. Each factory embeds the name in a fixed snippet, calls
 * createTempFile, then takes the first element of the expected type. The name must parse into that
 * shape, or the lookup throws. Instances are project services obtained through getInstance.
 */
package com.jetbrains.jinja2.template

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2FilterNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2TagNameImpl
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl

class Jinja2TemplateElementGenerator(private val project: Project) {
    fun createVariableReference(name: String): Jinja2VariableReferenceImpl {
        val root = createTempFile("{{ $name }}")
        // If the name does not parse as a variable reference, iterator().next() throws
        // NoSuchElementException.
        return PsiTreeUtil.collectElementsOfType(root, Jinja2VariableReferenceImpl::class.java)
            .iterator()
            .next()
    }

    fun createMemberName(name: String): Jinja2MemberNameImpl {
        val root: PsiFile = createTempFile("{% url ${name} %}")
        return PsiTreeUtil.findChildOfType(root, Jinja2MemberNameImpl::class.java)!!
    }

    fun createMemberExpression(name: String): Jinja2MemberExpressionImpl {
        val root: PsiFile = createTempFile("{{ ${name} }}")
        return PsiTreeUtil.findChildOfType(root, Jinja2MemberExpressionImpl::class.java)!!
    }

    fun createLoadTagReference(name: String): Jinja2MemberNameImpl {
        // The library name of a load tag.
        val root: PsiFile = createTempFile("{% load ${name} %}")
        return PsiTreeUtil.findChildOfType(root, Jinja2MemberNameImpl::class.java)!!
    }

    fun createLoadedNameReference(name: String): Jinja2MemberNameImpl {
        // A name loaded from a library: the first member name of the tag.
        val root: PsiFile = createTempFile("{% load ${name} from library %}")
        return PsiTreeUtil.findChildOfType(root, Jinja2MemberNameImpl::class.java)!!
    }

    fun createTagName(name: String): Jinja2TagNameImpl {
        val tag = createTag(name, null)
        return PsiTreeUtil.findChildOfType(tag, Jinja2TagNameImpl::class.java)!!
    }

    fun createNameIdentifier(name: String): ASTNode {
        val root: PsiFile = createTempFile("{% for ${name} in books %}")
        // Moves by fixed child and sibling hops rather than by type, so the result depends on the
        // exact tree the parser builds for "{% for name in books %}". A change in nesting or in
        // whitespace tokens shifts which node comes back, or throws.
        return root.firstChild.firstChild.firstChild.nextSibling.nextSibling.node.firstChildNode.psi.nextSibling.nextSibling.node
    }

    private fun createTag(name: String, content: String?): DjangoTagElementImpl {
        // Null or blank content is dropped, so the snippet becomes "{% name %}" with no extra
        // space.
        val root: PsiFile = if (content != null && !StringUtil.isEmptyOrSpaces(content)) {
            createTempFile("{% " + name + " " + content + " %}")
        } else {
            createTempFile("{% " + name + " %}")
        }
        return PsiTreeUtil.findChildOfType(root, DjangoTagElementImpl::class.java)!!
    }

    /**
     * The temporary file gets the Django template extension and language, so the snippet goes
     * through the template parser. Null contents throw NullPointerException at the !! below.
     */
    fun createTempFile(contents: String?): PsiFile {
        return PsiFileFactory.getInstance(project).createFileFromText(
            "temp." + DjangoTemplateFileType.defaultExtension,
            DjangoTemplateLanguage.INSTANCE,
            contents!!
        )
    }

    fun createFilterName(name: String): Jinja2FilterNameImpl {
        // The filter needs an operand to pipe from, so a dummy x is used;
        // createFilterName("upper") parses "{{ x|upper }}".
        val root:PsiFile = createTempFile("{{ x|" + name + " }}")
        return PsiTreeUtil.collectElementsOfType(root, Jinja2FilterNameImpl::class.java).iterator().next()
    }

    companion object {
        fun getInstance(project: Project): Jinja2TemplateElementGenerator {
            return project.getService(Jinja2TemplateElementGenerator::class.java)
        }
    }
}
