// Stand-in for the host Python plug-in's RenamePyElementProcessor: only what this plug-in calls or overrides.
package com.jetbrains.python.refactoring.rename;

import com.intellij.refactoring.rename.RenamePsiElementProcessor;

public abstract class RenamePyElementProcessor extends RenamePsiElementProcessor {
}
