/*
 * Function reference to Emitter.emit with arity 3; its shared INSTANCE casts the first argument to
 * Emitter and passes on the value and the continuation.
 */
package unnamed;

public final class EmitFunction extends FunctionRef implements TriFunction {
    public static final EmitFunction INSTANCE = new EmitFunction(3, Emitter.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;");

    public EmitFunction(int arity, Class<?> cls, String name, String signature) {
        super(arity, cls, name, signature);
    }

    public final Object invoke(Object p0, Object p1, Object p2) {
        return ((Emitter) p0).emit(p1, (Continuation) p2);
    }
}
