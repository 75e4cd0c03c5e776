// Stand-in for the host Python plug-in's PydevConsoleCommunication: the IDE's side of a Python console.
package com.jetbrains.python.console;

public abstract class PydevConsoleCommunication {
}
