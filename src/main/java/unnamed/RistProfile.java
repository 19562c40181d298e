package unnamed;

/** The RIST profile of a connection; Connection.ristProfile stores its ordinal. */
public enum RistProfile {
    SIMPLE, MAIN
}
