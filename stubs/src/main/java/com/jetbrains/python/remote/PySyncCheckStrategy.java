// Stand-in for the host Python plug-in's PySyncCheckStrategy: what a synchronisation check is asked about.
package com.jetbrains.python.remote;

public interface PySyncCheckStrategy {
}
