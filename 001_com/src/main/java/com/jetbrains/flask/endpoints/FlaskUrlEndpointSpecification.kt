/*
 * Describes Flask to the decorator-based endpoint support: its name, icon, application class, the
 * index key for route decorators and the path parser from FlaskUrlPathSpecification. Its own logic
 * only works out the HTTP methods of a route decorator.
 */
package com.jetbrains.flask.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.psi.stubs.StubIndexKey
import com.jetbrains.flask.FlaskUrlIndex
import com.jetbrains.python.endpoints.PyDecoratorBasedEndpointSpecification
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PySequenceExpression
import com.jetbrains.python.psi.impl.PyPsiUtils
import icons.PythonUltimateIcons
import javax.swing.Icon

internal object FlaskUrlEndpointSpecification : PyDecoratorBasedEndpointSpecification {
    override val frameworkName: String = "Flask"

    override val frameworkIcon: Icon = PythonUltimateIcons.Flask.FlaskLogo

    override val appDefinitions: List<String> = listOf("flask.app.Flask")

    override val pathSpecification: FrameworkUrlPathSpecification = FlaskUrlPathSpecification
    override val indexKey: StubIndexKey<String, PyDecorator> = FlaskUrlIndex.KEY


    private val defaultHttpMethod: List<String> = listOf("GET")
    /**
     * Reads the methods keyword: methods=["GET", "POST"] yields [GET, POST] and drops non-string
     * elements. A missing keyword, or a value that is not a sequence literal such as a variable,
     * falls back to GET.
     */
    override fun httpMethodsForDecorator(decorator: PyDecorator): List<String> {
        val methodsArgument = decorator.arguments.asSequence()
            .filterIsInstance<PyKeywordArgument>()
            .firstOrNull { it.name == "methods" }
            ?.valueExpression
        if (methodsArgument is PySequenceExpression) {
            return methodsArgument.elements.mapNotNull { PyPsiUtils.strValue(it) }
        }
        else {
            return defaultHttpMethod
        }
    }
}
