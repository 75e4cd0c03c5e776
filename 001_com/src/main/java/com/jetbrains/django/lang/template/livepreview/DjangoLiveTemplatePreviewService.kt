/*
 * Finds the URL paths under which a Django template is served. It first finds the views that refer
 * to the template, then walks the URL endpoint index outward from each view. evaluateRoute runs
 * the whole search inside a smart read action. extractViewQNameFromTemplateReference turns each
 * reference into a view's qualified name, and buildUrlTree recursively links the route patterns
 * that name it, using each urls module's dotted name to find the next outer level. UrlTreeNode
 * holds the links, and traverse joins routes from the outermost level inward into full paths.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.django.DjangoUrlIndexEntryType
import com.jetbrains.django.endpoints.DjangoEndpointSpecification
import com.jetbrains.django.endpoints.DjangoUrlPathSpecification
import com.jetbrains.django.type
import com.jetbrains.django.model.DjangoTemplateManager
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModelUtil
import com.jetbrains.django.run.DjangoServerRunConfiguration
import com.jetbrains.django.util.DjangoCoreUtil
import com.jetbrains.extensions.qName
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.types.TypeEvalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Implements methods for finding live template preview controller/routes for a given template file.
 */
@Service(Service.Level.PROJECT)
internal class DjangoLiveTemplatePreviewService(val project: Project, val serviceScope: CoroutineScope) : Disposable {
  /**
   *  Asynchronously evaluates URLs that are pointing to any of the Django views that reference
   *  the template from [virtualFile].
   */
  suspend fun evaluateRoute(virtualFile: VirtualFile) = coroutineScope {
    // coroutineScope does not return until this async has finished, so the caller gets a Deferred
    // that is already complete; smartReadAction waits for indexing to end, which the index queries
    // in buildUrlTree need.
    async {
      smartReadAction(project) {
        val psiFile = VirtualFileUtil.findPsiFile(virtualFile, project)
        val ctx = TypeEvalContext.codeAnalysis(project, psiFile)
        // Collects the elements that refer to this template file, evaluated with the code-analysis
        // type context built above.
        val templateReferences = DjangoTemplateManager.getTemplateReferences(psiFile!!, null, ctx)
        val routeOrOffsets = templateReferences.flatMap {
          // Each reference gets its own root with an empty route, so a view with no matching URL
          // pattern traverses to a single empty string, which the filter below drops.
          val url = UrlTreeNode()
          // References outside any recognised view add nothing to the result.
          val qName = extractViewQNameFromTemplateReference(it) ?: return@flatMap emptyList()
          buildUrlTree(url, qName)
          url.traverse()
        }
        // Several references can lead to the same path, so distinct collapses duplicates after
        // parsing.
        routeOrOffsets.filter { !it.isEmpty() }.map { DjangoUrlPathSpecification.parsePath(it) }.distinct().toList()
      }
    }
  }

  /**
   * Extracts any of the either two common view representations: a function or a class,
   * containing the given [ref]. If the element is not part of either of the views,
   * `null` is returned.
   */
  private fun extractViewQNameFromTemplateReference(ref: NavigatablePsiElement): String? {
    // The enclosing class is checked before the function, so a reference inside a method yields
    // the class name, which suits class views routed via as_view; strict=false also accepts ref
    // being the class or function itself.
    PsiTreeUtil.getParentOfType(ref, PyClass::class.java, false)?.qualifiedName?.let { return it }
    PsiTreeUtil.getParentOfType(ref, PyFunction::class.java, false)?.qualifiedName?.let { return it }
    // Covers a template string passed inside a call such as SomeView.as_view(...) outside any
    // class or function; the callee's first child is the qualifier, and only a single resolved
    // class counts.
    if (ref is PyStringLiteralExpression) {
      val pycall = PsiTreeUtil.getParentOfType(ref, PyCallExpression::class.java, true)
      if (pycall?.callee?.name == "as_view") {
        val refExpr = pycall.callee!!.firstChild as? PyReferenceExpression ?: return null
        return PyUtil.multiResolveTopPriority(refExpr.reference).filterIsInstance<PyClass>().singleOrNull()?.qualifiedName
      }
    }
    return null
  }

  /**
   * Builds up a url tree collecting parents for an entity with [qName].
   */
  private fun buildUrlTree(parentNode: UrlTreeNode, qName: String) {
    // All DjangoEndpointSpecification index keys
    val allEndpoints = FileBasedIndex.getInstance().getAllKeys(DjangoEndpointSpecification.indexId, project)
    // Only OFFSET entries point at a view reference inside a urls file; other entry types are
    // skipped, and all keys are rescanned at every recursion level.
    for (offset in allEndpoints) {
      if (offset.type == DjangoUrlIndexEntryType.OFFSET) {
        FileBasedIndex.getInstance().processValues(
          DjangoEndpointSpecification.indexId, offset, null,
          { vf, route ->
            val file = PsiManager.getInstance(project).findFile(vf) as? PyFile ?: return@processValues true
            // Returning true from processValues keeps iterating, so an entry that cannot be
            // located is skipped rather than ending the search.
            val element = file.findElementAt(offset.offset) ?: return@processValues true
            // Dotted module name of this urls file, such as blog.urls; it becomes the qName of the
            // recursive call, so the next level looks for include calls naming this module.
            val fileQName = evaluateRelativePathStringFromAppRoot(file)
            // Either a reference expression or a call expression
            val viewRefExpression = PsiTreeUtil.getParentOfType(element, PyCallExpression::class.java, true,
                PyArgumentList::class.java)
                                    ?: PsiTreeUtil.getTopmostParentOfType(element, PyReferenceExpression::class.java)
            // The call search stops at an argument list, so an element inside include(...) or
            // X.as_view() finds that call, while a bare views.detail argument falls back to its
            // topmost reference expression.
            when (viewRefExpression) {
              is PyReferenceExpression -> {
                // A function view matches only when the reference resolves to exactly one function
                // with the same qualified name.
                val viewFunction = PyUtil.multiResolveTopPriority(viewRefExpression.reference).filterIsInstance<PyFunction>().singleOrNull()
                if (viewFunction?.qualifiedName != qName) {
                  return@processValues true
                }
                // The matched route becomes a child node, and the search recurses with this urls
                // module's name to find where it is included.
                val newNode = UrlTreeNode(route.route)
                parentNode.add(newNode)
                buildUrlTree(newNode, fileQName)
              }
              is PyCallExpression -> when (viewRefExpression.callee?.name) {
                "as_view" -> {
                  val refExpr = viewRefExpression.callee!!.firstChild as? PyReferenceExpression ?: return@processValues true
                  val viewClass = PyUtil.multiResolveTopPriority(refExpr.reference).filterIsInstance<PyClass>().singleOrNull()
                  if (viewClass?.qualifiedName != qName) {
                    return@processValues true
                  }
                  val newNode = UrlTreeNode(route.route)
                  parentNode.add(newNode)
                  buildUrlTree(newNode, fileQName)
                }
                "include" -> {
                  // The included module comes from the first positional argument or the arg
                  // keyword, and only a string literal is followed.
                  val strExpr = viewRefExpression.getArgument(0, "arg", PyStringLiteralExpression::class.java) ?: return@processValues true
                  val includeArgument = strExpr.stringValue ?: return@processValues true
                  // Only an exact match links the node, and a urls module that includes itself is
                  // skipped.
                  if (includeArgument != qName || fileQName == qName) return@processValues true
                  val newNode = UrlTreeNode(route.route)
                  parentNode.add(newNode)
                  buildUrlTree(newNode, fileQName)
                }
              }
              else -> {}
            }
            true
          },
          GlobalSearchScope.projectScope(project)
        )
      }
    }
  }

  override fun dispose() {}
  /**
   * Returns the first run configuration of a Django server whose process handler exists and has
   * not terminated, or null when there is none.
   */
  internal fun getRunningDjangoServerConfig(): DjangoServerRunConfiguration? {
    // Collect only running configurations
    val executionManager = ExecutionManagerImpl.getInstance(project)
    return ExecutionManagerImpl.getAllDescriptors(project)
      .associateWith { it.processHandler }
      .filterValues { it != null && !it.isProcessTerminated }
      .flatMap { (descriptor) -> executionManager.getConfigurations(descriptor) }
      .map { it.configuration }
      .filterIsInstance<DjangoServerRunConfiguration>()
      .firstOrNull()
  }

  /**
   * Segments blog and urls.py join to blog.urls.py and lose the suffix, giving blog.urls; without
   * a project root or a relative path, the file's qName is used instead.
   */
  private fun evaluateRelativePathStringFromAppRoot(file: PsiFile): String {
    val root = DjangoCoreUtil.getProjectRoot(file) ?: return file.qName.toString()
    return (DjangoUnnamedApplicationModelUtil.evaluateRelativePathFromAppRoot(file, root)?.joinToString(".")?.removeSuffix(".py")
            ?: file.qName).toString()
  }

  /**
   * A Url Tree is represented as a tree structure, granted by simple linking between each URL pattern.
   *
   * [route] - Django route from urls.py.
   * [subtrees] - parent nodes that are nodes of [route].
   */
  data class UrlTreeNode(val route: String = "", val subtrees: MutableList<UrlTreeNode> = mutableListOf()) {
    fun add(node: UrlTreeNode) {
      subtrees.add(node)
    }

    /**
     * Routes are joined innermost last: root "" with child detail/ whose child is app/ gives app/
     * + detail/ + "", that is app/detail/. A leaf returns only its own route.
     */
    fun traverse(): List<String> {
      if (subtrees.isEmpty()) {
        return listOf(route)
      }
      return subtrees.flatMap { child -> child.traverse().map { it + route } }
    }
  }
}
