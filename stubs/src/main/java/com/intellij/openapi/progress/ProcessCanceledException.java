// Stand-in for the IDE host's ProcessCanceledException: the user cancelled what was running.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
