/*
 * Turns Flask route strings into URL path segments by plugging a custom segment extractor into the
 * shared parser, with query parameters left unparsed; the path context comes from the default
 * specification.
 */
package com.jetbrains.flask.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlPath.PathSegment.Exact
import com.intellij.microservices.url.UrlPath.PathSegment.Variable
import com.intellij.microservices.url.references.DefaultFrameworkUrlPathSpecification
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement

internal object FlaskUrlPathSpecification : FrameworkUrlPathSpecification() {
    override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
        return DefaultFrameworkUrlPathSpecification.getUrlPathContext(declaration)
    }

    override fun getParser(): UrlPksParser = UrlPksParser(customPathSegmentExtractor = ::extractFlaskVariable, parseQueryParameters = false)

    /**
     * "<int:user_id>" becomes Variable(user_id) and "<name>" becomes Variable(name), while "users"
     * or an unclosed "<id" stays Exact; substringAfterLast returns the whole text when there is no
     * colon.
     */
    private fun extractFlaskVariable(segment: String): PathSegment {
        if (segment.startsWith("<") && segment.endsWith(">")) {
            // strip the angle brackets, then drop an optional "converter:" prefix
            val variableWithConverter = segment.removeSurrounding("<", ">")
            return Variable(variableWithConverter.substringAfterLast(':'))
        }
        else {
            return Exact(segment)
        }
    }
}
