// Stand-in for the host Python plug-in's TargetWithVariant: a run target and what it names.
package com.jetbrains.python.run.targetBasedConfiguration

interface TargetWithVariant {
  var target: String?
  var targetType: PyRunTargetVariant
}
