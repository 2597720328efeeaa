/*
 * Converts ControlFrame objects to and from JSON. Decoding ignores unknown keys, and encoding
 * leaves out default values and nulls. decodeSseLine accepts one server-sent-events line and
 * returns null for blank or unparseable input. rawField reads a single top-level field without a
 * full decode.
 */
package com.galteza.rotationcore

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ControlFrameCodec {
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
        explicitNulls = false
    }

    /**
     * Throws on malformed JSON; only decodeSseLine catches this.
     */
    fun decode(text: String): ControlFrame = json.decodeFromString(ControlFrame.serializer(), text)

    fun decodeSseLine(line: String): ControlFrame? {
        val t = line.trim()
        if (t.isEmpty()) return null
        // substringAfter splits at the first colon, so "data: {...}" yields "{...}". A line
        // without the prefix is decoded as it stands.
        val payload = if (t.startsWith("data:")) t.substringAfter(":").trim() else t
        return runCatching { decode(payload) }.getOrNull()
    }

    fun encode(frame: ControlFrame): String =
        json.encodeToString(ControlFrame.serializer(), frame)

    fun rawField(text: String, field: String): String? {
        // Throws if text is not a JSON object, and jsonPrimitive throws if the field holds an
        // object or array.
        val obj = json.parseToJsonElement(text).jsonObject
        val el = obj[field]?.jsonPrimitive ?: return null
        // String values come back without quotes, and numbers come back as their text.
        return if (el is JsonNull) null else el.content
    }
}
