/*
 * Plain mutable holder of string settings, plus a policy that starts at Priority.DEFAULT.
 */
package unnamed;

public final class Config {

    public String name;
    public String value;
    public String host;
    public String path;
    public String token;
    public String label;
    public Priority policy = Priority.DEFAULT;
}
