// Stand-in for the host Python plug-in's BuildoutCfgFile: a parsed buildout.cfg (only the type this plug-in names).
package com.jetbrains.python.buildout.config.psi.impl;

public class BuildoutCfgFile {
}
