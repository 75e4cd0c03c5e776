package com.jetbrains.flask

import com.intellij.psi.stubs.StringStubIndexExtension
import com.intellij.psi.stubs.StubIndexKey
import com.jetbrains.python.PyCustomDecoratorIndexer
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.stubs.PyDecoratorStub

/**
 * Routes of Flask applications and blueprints: decorators like `@app.route('/x/<int:id>')`, keyed by the route.
 */
internal class FlaskUrlIndex : StringStubIndexExtension<PyDecorator>(), PyCustomDecoratorIndexer {
  override fun getKey(): StubIndexKey<String, PyDecorator> {
    return KEY
  }

  /**
   * The index also records which files hold each route key.
   */
  override fun traceKeyHashToVirtualFileMapping(): Boolean = true

  override fun getKeyForStub(decorator: PyDecoratorStub): String? {
    // A decorator without a qualified name is never indexed.
    val qName = decorator.qualifiedName ?: return null

    return when {
      // A qualifier is required, so "app.route" and "bp.route" are indexed but a bare "route" is not.
      qName.componentCount >= 2 && qName.lastComponent == "route" ->
        decorator.getPositionalArgumentLiteralText(0) ?: decorator.getNamedArgumentLiteralText("rule")
      else -> null
    }
  }

  companion object {
    val KEY: StubIndexKey<String, PyDecorator> = StubIndexKey.createIndexKey("Python.url.flask")
  }
}
