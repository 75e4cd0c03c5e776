/*
 * Indexes route decorators by URL path so a path can be looked up to the decorators declaring it.
 * For `@app.get("/items")` the last name part `get` uppercases to `GET`, an HTTP method, so the
 * key is `/items`.
 */
package com.jetbrains.fastapi

import com.intellij.microservices.url.UrlConstants
import com.intellij.psi.stubs.StringStubIndexExtension
import com.intellij.psi.stubs.StubIndexKey
import com.jetbrains.python.PyCustomDecoratorIndexer
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.stubs.PyDecoratorStub

internal class FastApiUrlIndex : StringStubIndexExtension<PyDecorator>(), PyCustomDecoratorIndexer {
  override fun getKey(): StubIndexKey<String, PyDecorator> {
    return KEY
  }

  override fun traceKeyHashToVirtualFileMapping(): Boolean = true

  override fun getKeyForStub(decorator: PyDecoratorStub): String? {
    val qName = decorator.qualifiedName

    return when {
      qName.componentCount >= 2 && qName.lastComponent!!.uppercase() in UrlConstants.HTTP_METHODS -> {
        // A named path argument wins over the first positional one; literal text that contains no
        // slash yields no key.
        val route = decorator.getNamedArgumentLiteralText("path") ?: decorator.getPositionalArgumentLiteralText(0) ?: return null
        route.takeIf { '/' in it }
      }
      else -> null
    }
  }

  companion object {
    val KEY: StubIndexKey<String, PyDecorator> = StubIndexKey.createIndexKey("Python.url.fastapi")
  }
}
