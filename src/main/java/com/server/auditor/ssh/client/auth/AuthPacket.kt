package com.server.auditor.ssh.client.auth

import java.nio.ByteBuffer

/** The auth packet's entries: a tag byte, a length byte, then the value (as AuthPacketWriter writes the time step). */
internal object AuthPacket {
    fun ByteBuffer.writeEntry(tag: Int, value: ByteArray) {
        put(tag.toByte()).put(value.size.toByte()).put(value)
    }
}
