/*
 * Finds Django template tag and filter registrations among decorated Python functions in a module
 * and wraps any matches in a quick fix that adds a load tag. Each lookup asks the decorator stub
 * index for one decorator name and keeps only decorators whose registered name equals the wanted
 * one. Tags are checked against three decorator forms and filters against one.
 */
@file:JvmName("DjangoTagUtils")

package com.jetbrains.django.lang.template

import com.intellij.openapi.module.Module
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.django.lang.template.inspection.DjangoAddLoadTagQuickFix
import com.jetbrains.jinja2.template.psi.DjangoFilterName
import com.jetbrains.jinja2.template.psi.DjangoTagName
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.stubs.PyDecoratorStubIndex

fun findTagRegistrations(tagName: String, module: Module): List<PyDecorator> {
  // Each decorator form keeps the name at its own positional index, and a name keyword argument is
  // also accepted.
  val tagFromArgument = sequenceOf(
    getDecoratorRegistrations("register.simple_tag", 2, tagName, module),
    getDecoratorRegistrations("register.tag", 0, tagName, module),
    getDecoratorRegistrations("register.inclusion_tag", 3, tagName, module),
  )

  return tagFromArgument.flatten().toList()
}

fun proposeLoadFixForTag(tag: DjangoTagName, module: Module): DjangoAddLoadTagQuickFix? {
  return findTagRegistrations(tag.tagName, module).let {
    // An empty result gives null, so no fix is offered.
    if (it.isNotEmpty()) DjangoAddLoadTagQuickFix(tag, it) else null
  }
}


fun proposeLoadFixForFilter(filter: DjangoFilterName, module: Module): DjangoAddLoadTagQuickFix? {
  return getDecoratorRegistrations("register.filter", 0, filter.text, module).toList().let {
    if (it.isNotEmpty()) DjangoAddLoadTagQuickFix(filter, it) else null
  }
}

private fun getDecoratorRegistrations(registrationPattern: String, nameArgPosition: Int, tagName: String, module: Module): Sequence<PyDecorator> {
  // Passing false leaves test sources out of this scope, and the union below adds the module's
  // whole content back in.
  val moduleScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, false)
  val moduleSources = moduleScope.union(module.moduleContentScope)
  return PyDecoratorStubIndex.find(registrationPattern, module.project, moduleSources)
    .asSequence()
    .filter { tagNameFromPosition(nameArgPosition, it) == tagName }
}

/**
 * Retrieves tag name based on `tag` decorator in Python source
 */
private fun tagNameFromPosition(argPosition: Int, decorator: PyDecorator): String? {
  // Example: @register.filter('lower') gives 'lower'; without a string argument the decorated
  // function's name is used, and a null never equals the wanted name.
  return decorator.getArgument(argPosition, "name", PyStringLiteralExpression::class.java)
    ?.stringValue ?: decorator.target?.name
}
