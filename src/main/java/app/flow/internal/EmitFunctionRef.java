/*
 * Function object that calls Emitter.emit with a value and a continuation, exposed as a shared
 * three-argument instance.
 */
package app.flow.internal;

import coroutines.Resumable;

import functions.Func3;

import runtime.FunctionRef;

import streams.Emitter;

public final class EmitFunctionRef extends FunctionRef implements Func3 {
  public static final EmitFunctionRef instance = new EmitFunctionRef();

  public EmitFunctionRef() {
    // Arity 3, owner class, name and JVM signature describe the referenced emit method.
    super(3, Emitter.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
  }

  @Override
  public final Object invoke(Object p1, Object p2, Object p3) {
    return ((Emitter) p1).emit(p2, (Resumable) p3);
  }
}
