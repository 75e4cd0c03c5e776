// Stand-in for the host Python plug-in's HighlightingAnnotator (its checks are not stood in for).
package com.jetbrains.python.validation;

public class HighlightingAnnotator extends PyAnnotator {
}
