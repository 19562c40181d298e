package unnamed;

import java.security.SecureRandom;

public abstract class SecureBytes {
    public static final TypedThreadLocal SECURE_RANDOM_POOL = new TypedThreadLocal(7);

    /**
     * Returns count fresh bytes from the SecureRandom given by SECURE_RANDOM_POOL.get(); a
     * negative count throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        ((SecureRandom) SECURE_RANDOM_POOL.get()).nextBytes(bytes);
        return bytes;
    }
}
