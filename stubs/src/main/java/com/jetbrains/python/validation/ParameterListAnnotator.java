// Stand-in for the host Python plug-in's ParameterListAnnotator (its checks are not stood in for).
package com.jetbrains.python.validation;

public class ParameterListAnnotator extends PyAnnotator {
}
