// Stand-in for the IDE host's ModChooseAction: only what this plug-in calls (a popup of actions the user picks from).
package com.intellij.modcommand;

import java.util.List;

public record ModChooseAction(String title, List<? extends ModCommandAction> actions) implements ModCommand {
}
