package unnamed;

/** The RTMP auth scheme of a CDN; Connection.auth stores its ordinal. */
public enum Priority {
    DEFAULT, LLNW, PERISCOPE, RTMP, AKAMAI
}
