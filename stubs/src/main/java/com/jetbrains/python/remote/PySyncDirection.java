// Stand-in for the host Python plug-in's PySyncDirection: which way project files are copied.
package com.jetbrains.python.remote;

public enum PySyncDirection { LOCAL_TO_REMOTE, REMOTE_TO_LOCAL }
