// Stand-in for the IDE host's TemplateStringLiteral: a string literal of a template language (a string literal
// expression, as the template PSI's callers look for one).
package com.jetbrains.python.templateLanguages.psi;

public interface TemplateStringLiteral extends com.jetbrains.python.psi.StringLiteralExpression {
}
