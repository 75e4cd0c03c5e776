// Stand-in for the host Python plug-in's UnsupportedFeatures (its checks are not stood in for).
package com.jetbrains.python.validation;

public class UnsupportedFeatures extends PyAnnotator {
}
