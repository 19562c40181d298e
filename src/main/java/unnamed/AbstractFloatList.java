/*
 * Base for random-access float lists; subclasses supply the float append.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractFloatList extends AbstractProtoList implements RandomAccess, ProtoList {
    public abstract void add(float f);
}
