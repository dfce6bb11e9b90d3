package com.server.auditor.ssh.client.knocking

/** What one step of a knock sequence does: knock on a TCP or UDP port, or wait. */
enum class ExecutionResult {
    TCP,
    UDP,
    Pause
}
