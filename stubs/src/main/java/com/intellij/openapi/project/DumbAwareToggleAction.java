// Stand-in for the IDE host's DumbAwareToggleAction: a toggle action available while indexes are built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.ToggleAction;

public abstract class DumbAwareToggleAction extends ToggleAction implements DumbAware {
}
