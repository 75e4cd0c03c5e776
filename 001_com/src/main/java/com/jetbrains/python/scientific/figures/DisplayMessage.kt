/*
 * Holds a message type tag and its JSON body, as parse builds it.
 */
package com.jetbrains.python.scientific.figures

import com.google.gson.JsonObject

class DisplayMessage(var type: String, var body: JsonObject)
