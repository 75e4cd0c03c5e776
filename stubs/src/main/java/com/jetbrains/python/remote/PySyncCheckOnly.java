// Stand-in for the host Python plug-in's PySyncCheckOnly: only check whether synchronisation is possible.
package com.jetbrains.python.remote;

public class PySyncCheckOnly implements PySyncCheckStrategy {
}
