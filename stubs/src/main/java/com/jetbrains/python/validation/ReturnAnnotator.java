// Stand-in for the host Python plug-in's ReturnAnnotator (its checks are not stood in for).
package com.jetbrains.python.validation;

public class ReturnAnnotator extends PyAnnotator {
}
