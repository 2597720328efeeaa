/*
 * Pins ControlFrameCodec's JSON behaviour: null fields are left out on encode, and unknown keys
 * are ignored on decode. SSE lines parse with or without the "data:" prefix, and give null for
 * blank lines, comment lines and bad JSON. rawField returns one top-level value as text.
 */
package com.galteza.rotationcore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ControlFrameCodecTest {
    private val c = ControlFrameCodec

    @Test fun encodeLeavesNullsOut() =
        assertEquals("""{"type":"HELLO","model":"m"}""", c.encode(ControlFrame("HELLO", model = "m")))

    @Test fun decodeIgnoresUnknownKeys() =
        assertEquals("t1", c.decode("""{"type":"WELCOME","zz":{"a":1},"tunnelId":"t1"}""").tunnelId)

    @Test fun decodeSseLine() {
        assertEquals("REJECT", c.decodeSseLine("""data: {"type":"REJECT"}""")?.type)
        // Bare JSON with surrounding spaces parses too; the "data:" prefix is optional.
        assertEquals("CONFIG", c.decodeSseLine(""" {"type":"CONFIG"} """)?.type)
        assertNull(c.decodeSseLine("  "))
        assertNull(c.decodeSseLine("data: {bad"))
        // A line starting with ":" is an SSE comment, such as a keepalive, and yields no frame.
        assertNull(c.decodeSseLine(": keepalive"))
    }

    @Test fun rawField() {
        val t = """{"type":"X","reason":"r","n":5,"z":null}"""
        assertEquals("r", c.rawField(t, "reason"))
        // A number comes back as its text, and a JSON null or a missing key as Kotlin null.
        assertEquals("5", c.rawField(t, "n"))
        assertNull(c.rawField(t, "z"))
        assertNull(c.rawField(t, "missing"))
    }
}
