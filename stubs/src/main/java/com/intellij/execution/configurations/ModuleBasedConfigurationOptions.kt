// Stand-in for the IDE host's ModuleBasedConfigurationOptions: the stored options of a module-based run configuration.
package com.intellij.execution.configurations

import com.intellij.openapi.components.BaseState

open class ModuleBasedConfigurationOptions : BaseState() {
  var module by string()
}
