/*
 * Builds Django endpoint mappings from the Django URL file index. Each indexed route key is looked
 * up, and each stored offset leads to a view reference in a Python file. That reference is
 * resolved to a function or class view. A function view yields one mapping per HTTP method read
 * from its api_view decorator, and a class view yields one mapping per handler method found under
 * a supported name. Mappings are collected into a fresh list on each call, and no state is kept
 * between calls.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.django.DJANGO_URL_INDEX_ID
import com.jetbrains.django.DjangoUrlIndexEntryType
import com.jetbrains.django.RouteOrOffset
import com.jetbrains.django.type
import com.jetbrains.django.ref.DjangoViewPsiUtils
import com.jetbrains.python.endpoints.DjangoEndpointMapping
import com.jetbrains.python.endpoints.PyFunctionBasedEndpointSpecification
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.types.TypeEvalContext
import icons.PythonUltimateIcons
import java.util.Locale
import javax.swing.Icon

object DjangoEndpointSpecification: PyFunctionBasedEndpointSpecification<DjangoEndpointMapping> {
  override val frameworkName: String = "Django"

  override val frameworkIcon: Icon = PythonUltimateIcons.Django.DjangoLogo

  override val pathSpecification: FrameworkUrlPathSpecification = DjangoUrlPathSpecification

  override val indexId: ID<RouteOrOffset, RouteOrOffset> = DJANGO_URL_INDEX_ID

  /**
   * Class views are probed for lowercase methods with these names, and this set's iteration order
   * decides the order of their mappings.
   */
  private val supportedHttpMethodsInClassMembers = setOf("GET", "HEAD", "POST", "PUT", "DELETE", "PATCH", "OPTIONS", "TRACE")

  /**
   * Decorator methods outside this set are dropped, so ["get", "options"] yields only GET.
   */
  private val supportedHttpMethodsInDecorator = setOf("GET", "POST", "PUT", "DELETE", "PATCH")

  override fun getMappings(project: Project, searchScope: GlobalSearchScope): List<DjangoEndpointMapping> {
    val mappings = mutableListOf<DjangoEndpointMapping>()

    // For all routes
    FileBasedIndex.getInstance().getAllKeys(indexId, project).forEach { route ->
      // If offset then continue
      if (route.type != DjangoUrlIndexEntryType.ROUTE) {
        // todo: redirects?
        return@forEach
      }

      // The callback returns true in every branch, so a skipped file or offset never stops
      // processing of the remaining values for this route.
      FileBasedIndex.getInstance().processValues(indexId, route, null, { vf, offset ->
        // Get the file where the route is defined
        val file = PsiManager.getInstance(project).findFile(vf)

        if (file !is PyFile) {
          // todo: handle other cases
          return@processValues true
        }

        // Get the reference to the view
        val viewReference = DjangoViewPsiUtils.extractViewReferenceByOffset(file, offset.offset)

        if (viewReference == null) {
          // todo: handle other cases
          return@processValues true
        }

        val typeEvalContext = TypeEvalContext.codeAnalysis(project, file)
        val resolveContext = PyResolveContext.defaultContext(typeEvalContext)

        // If zero or several top-priority targets are functions or classes, the result is null and
        // the else branch adds nothing.
        val resolveResult = PyUtil.multiResolveTopPriority(viewReference.getReference(resolveContext)).singleOrNull { element ->
          element is PyFunction || element is PyClass
        }

        val httpMethodMappings = when(resolveResult) {
          is PyFunction -> extractHttpMethodsFromFunctionBasedView(resolveResult).map { httpMethod ->
            DjangoEndpointMapping(
                    route.route,
                    httpMethod,
                    SmartPointerManager.createPointer(resolveResult),
                    SmartPointerManager.createPointer(viewReference),
                    null
            )
          }
          is PyClass -> extractHttpMethodsFromClassBasedView(resolveResult, typeEvalContext).mapNotNull { method ->
            // todo: check non camel case
            val httpMethodName = method.name?.uppercase(Locale.ROOT)
            // A method without a name cannot give an HTTP method, so it produces no mapping.
            if (httpMethodName == null) {
              return@mapNotNull null
            }

            // Class views also keep a pointer to the class itself, while function views pass null
            // in that position.
            DjangoEndpointMapping(
                    route.route,
                    httpMethodName,
                    SmartPointerManager.createPointer(method),
                    SmartPointerManager.createPointer(viewReference),
                    SmartPointerManager.createPointer(resolveResult)
            )
          }
          else -> listOf()
        }

        mappings.addAll(httpMethodMappings)

        return@processValues true
      }, searchScope)
    }

    return mappings
  }

  internal fun extractHttpMethodsFromFunctionBasedView(view: PyFunction): Set<String> {
    // A view without the api_view decorator is treated as GET-only.
    val decorator = view.decoratorList?.findDecorator("api_view") ?: return setOf("GET")

    val decoratorArgs = decorator.arguments
    if (decoratorArgs.isEmpty()) {
      return setOf("GET")
    }

    // The http_method_names keyword wins over the first positional argument, so @api_view(["get",
    // "post"]) gives {"GET", "POST"}.
    val httpMethodList = decorator.argumentList?.getKeywordArgument("http_method_names")?.valueExpression
                         ?: decoratorArgs.firstOrNull()

    // Any argument that is not a list literal yields an empty set, and so no mappings for that
    // view.
    if (httpMethodList !is PyListLiteralExpression) {
      // TODO: handle range and slice operation
      return setOf()
    }

    // Elements with no string value are skipped before upper-casing and filtering.
    return httpMethodList.elements.mapNotNull(PyPsiUtils::strValue).map { it.uppercase(Locale.ROOT) }.filter {
      supportedHttpMethodsInDecorator.contains(it)
    }.toSet()
  }

  internal fun extractHttpMethodsFromClassBasedView(view: PyClass, context: TypeEvalContext): List<PyFunction> {
    // A class defining get and post resolves to those two functions, which getMappings upper-cases
    // to GET and POST.
    return supportedHttpMethodsInClassMembers.mapNotNull { methodName -> view.findMethodByName(methodName.lowercase(Locale.ROOT), true, context)
    }
  }
}
