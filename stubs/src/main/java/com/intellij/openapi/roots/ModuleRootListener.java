// Stand-in for the IDE host's ModuleRootListener: told when the modules' roots or SDKs change.
package com.intellij.openapi.roots;

import com.intellij.util.messages.Topic;

public interface ModuleRootListener {
  Topic<ModuleRootListener> TOPIC = Topic.create("module roots", ModuleRootListener.class);

  default void rootsChanged(ModuleRootEvent event) {
  }
}
