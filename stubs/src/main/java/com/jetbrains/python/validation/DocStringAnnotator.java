// Stand-in for the host Python plug-in's DocStringAnnotator (its checks are not stood in for).
package com.jetbrains.python.validation;

public class DocStringAnnotator extends PyAnnotator {
}
