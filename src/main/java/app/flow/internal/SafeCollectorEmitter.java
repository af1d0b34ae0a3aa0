package app.flow.internal;

import core.NoValue;

import coroutines.Resumable;

import functions.Func3;

import streams.Emitter;

/**
 * Typed view of the EmitFunctionRef singleton as a three-argument emit function.
 */
public final class SafeCollectorEmitter {
   public static final Func3<Emitter<Object>, Object, Resumable<? super NoValue>, Object> emitFunction = (Func3) EmitFunctionRef.instance;
}
