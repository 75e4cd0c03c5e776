// Stand-in for the IDE host's IndexNotReadyException: indexes are being built (never here).
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException {
}
