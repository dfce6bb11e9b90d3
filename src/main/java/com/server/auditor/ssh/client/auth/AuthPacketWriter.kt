/*
 * Writes the token bytes through AuthPacket.writeEntry with 113, then bytes 116 and 8, then the
 * current 30-second step count as a long.
 */
package com.server.auditor.ssh.client.auth

import java.nio.ByteBuffer

internal class AuthPacketWriter(val authToken: String) : (ByteBuffer) -> Unit {
    override fun invoke(buffer: ByteBuffer) {
        with(buffer) {
            with(AuthPacket) {
                writeEntry(113, authToken.toByteArray())
            }
            // current time counted in 30-second steps
            put(116).put(8).putLong(System.currentTimeMillis() / 30000)
        }
    }
}
