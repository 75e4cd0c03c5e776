// Stand-in for the host Python plug-in's PyMagicLiteralExtensionPoint: only what this plug-in implements (string
// literals that name something, renamed with it).
package com.jetbrains.python.magicLiteral;

import com.jetbrains.python.psi.StringLiteralExpression;

public interface PyMagicLiteralExtensionPoint {
  boolean isMagicLiteral(StringLiteralExpression element);

  String getLiteralType();
}
