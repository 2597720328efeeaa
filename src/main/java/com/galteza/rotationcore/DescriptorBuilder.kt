package com.galteza.rotationcore

import app.exitnode.support.SerializerOwner
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

/**
 * Fills a serializer descriptor's builder from [source]. Kind 1: the annotations of a
 * [SerializerOwner].
 */
class DescriptorBuilder(private val kind: Int, private val source: Any) : (ClassSerialDescriptorBuilder) -> Unit {
    override fun invoke(builder: ClassSerialDescriptorBuilder) {
        when (kind) {
            1 -> builder.annotations = (source as SerializerOwner).annotations
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
