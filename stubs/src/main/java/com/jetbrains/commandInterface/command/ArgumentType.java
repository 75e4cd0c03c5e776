// Stand-in for the host Python plug-in's command-console ArgumentType: only what this plug-in calls.
package com.jetbrains.commandInterface.command;

public enum ArgumentType {
  INTEGER, STRING
}
