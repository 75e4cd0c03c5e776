// Stand-in for the host Python plug-in's DocStringFormat: the docstring formats a project can be set to.
package com.jetbrains.python.documentation.docstrings;

public enum DocStringFormat {
  PLAIN, EPYTEXT, REST, NUMPY, GOOGLE
}
