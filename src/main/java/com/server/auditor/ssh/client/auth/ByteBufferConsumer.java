package com.server.auditor.ssh.client.auth;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Lambda that does nothing with the buffer besides checking it is not null.
final class ByteBufferConsumer extends Lambda implements Function1 {
	public static final ByteBufferConsumer INSTANCE = new ByteBufferConsumer();

	ByteBufferConsumer() {
		super(1);
	}

	/**
	 * Only the null check runs. The buffer is neither read nor changed, so its position and limit
	 * stay as the caller left them.
	 */
	public final void requireBuffer(ByteBuffer byteBuffer) {
		Intrinsics.checkParameterIsNotNull(byteBuffer, "$receiver");
	}

	@Override
	public Object invoke(Object buffer) {
		this.requireBuffer((ByteBuffer)buffer);
		return Unit.INSTANCE;
	}
}
