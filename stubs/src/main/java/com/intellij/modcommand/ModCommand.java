// Stand-in for the IDE host's ModCommand: only what this plug-in calls (what an action does, as data the host
// carries out: nothing, a message, a choice of actions, a change of PSI).
package com.intellij.modcommand;

import java.util.function.Consumer;

public interface ModCommand {
  static ModCommand nop() {
    return new ModNothing();
  }

  /** A change made by the updater on writable copies (the stand-in keeps the updater; its PSI is read-only). */
  static ModCommand psiUpdate(ActionContext context, Consumer<ModPsiUpdater> updater) {
    return new ModPsiUpdate(context, updater);
  }

  /** Does nothing. */
  record ModNothing() implements ModCommand {
  }

  /** The updater of a PSI change, and where it was asked for. */
  record ModPsiUpdate(ActionContext context, Consumer<ModPsiUpdater> updater) implements ModCommand {
  }
}
