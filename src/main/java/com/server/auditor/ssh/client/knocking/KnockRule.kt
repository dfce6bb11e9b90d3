package com.server.auditor.ssh.client.knocking

/**
 * One step of a knock sequence: a port with TCP or UDP, or a pause of [value] milliseconds.
 * Written as "22:TCP", "53:UDP" or "500:P", the form the saved expression keeps.
 */
class KnockRule(var value: Int, var type: ExecutionResult) {

    override fun toString(): String = when (type) {
        ExecutionResult.Pause -> "$value:P"
        else -> "$value:${type.name}"
    }

    companion object {
        /**
         * Reads a saved expression ("22:udp, 80,500:P"); a step without a type is TCP. A step that
         * is not a number or has an unknown type throws IllegalArgumentException.
         */
        @JvmStatic
        fun parse(expression: String): Array<KnockRule> =
            expression.replace(Regex("\\s"), "").split(",").filter { it.isNotEmpty() }.map { step ->
                val parts = step.split(":")
                val type = when (parts.getOrNull(1)?.uppercase()) {
                    null, "TCP" -> ExecutionResult.TCP
                    "UDP" -> ExecutionResult.UDP
                    "P" -> ExecutionResult.Pause
                    else -> throw IllegalArgumentException("Unknown knock type in $step")
                }
                KnockRule(parts[0].toInt(), type)
            }.toTypedArray()
    }
}
