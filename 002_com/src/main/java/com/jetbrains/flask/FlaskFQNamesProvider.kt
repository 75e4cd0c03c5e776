/*
 * Supplies the fully qualified names under which the Flask application class is recognised, so the
 * Python name resolver can match it by either path.
 */
package com.jetbrains.flask

import com.jetbrains.python.nameResolver.FQNamesProvider

enum class FlaskFQNamesProvider(private val myNames: Array<String>,
                                private val isClass: Boolean = true) : FQNamesProvider {

  FLASK_CLASS(arrayOf("flask.Flask", "flask.app.Flask"));

  override fun getNames() = myNames

  override fun isClass() = isClass
  override fun alwaysCheckQualifiedName() = false
}
