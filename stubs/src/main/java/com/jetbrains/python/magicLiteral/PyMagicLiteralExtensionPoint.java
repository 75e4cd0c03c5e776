// Stand-in for the host Python plug-in's PyMagicLiteralExtensionPoint: string literals that name a symbol (registered as
// Pythonid.magicLiteral).
package com.jetbrains.python.magicLiteral;

import com.jetbrains.python.psi.StringLiteralExpression;

public interface PyMagicLiteralExtensionPoint {
  boolean isMagicLiteral(StringLiteralExpression element);

  String getLiteralType();
}
