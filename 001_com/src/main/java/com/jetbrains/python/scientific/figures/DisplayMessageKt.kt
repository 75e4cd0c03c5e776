/*
 * Turns display JSON into Kotlin objects by reading fields straight from the parsed tree. parse
 * reads one whole message from the stream and splits it into its type string and body object.
 * getDisplayObjectFromMap pulls the four plot fields out of a JSON object.
 */
@file:JvmName("DisplayMessageKt")

package com.jetbrains.python.scientific.figures

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader

/**
 * Reads a {type, body} object from the reader, without using Gson deserializer.
 */
fun parse(reader: JsonReader): DisplayMessage {
  val jsonObject = JsonParser().parse(reader).asJsonObject
  // A missing "type" or "body", or a body that is not an object, makes this throw rather than
  // return a partial message.
  val type = jsonObject.getAsJsonPrimitive("type").asString
  val body = jsonObject.get("body").asJsonObject
  return DisplayMessage(type, body)
}

fun getDisplayObjectFromMap(jsonObject: JsonObject): MatplotlibDisplayObject {
  // All four keys are required; a missing key or a value of the wrong kind makes the call fail.
  val plotIndex = jsonObject.get("plot_index").asInt
  val imageWidth = jsonObject.get("image_width").asInt
  val imageBase64 = jsonObject.get("image_base64").asString
  val htmlString = jsonObject.get("html_string").asString

  return MatplotlibDisplayObject(plotIndex, imageWidth, imageBase64, htmlString)
}
