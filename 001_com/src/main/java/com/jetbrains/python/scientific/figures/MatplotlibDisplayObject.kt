package com.jetbrains.python.scientific.figures

/**
 * Transfer object, that contains plotIndex, image width, image body and html to
 * represent plot
 */
class MatplotlibDisplayObject(var plotIndex: Int, var imageWidth: Int,
                              var imageBase64: String, var htmlString: String)
