package com.jetbrains.flask.codeInsight

import com.intellij.psi.util.QualifiedName

/**
 * Qualified names Flask code insight looks for.
 */
object FlaskNames {
  /** The namespace Flask extensions are imported from: `flask.ext.<name>`. */
  @JvmField
  val FLASK_EXT: QualifiedName = QualifiedName.fromComponents("flask", "ext")
}
