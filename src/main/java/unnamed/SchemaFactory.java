/*
 * Reports for each class whether a schema can be made, and creates it.
 */
package unnamed;

public interface SchemaFactory {
    MessageSchemaInfo createSchema(Class<?> cls);

    boolean isSupported(Class<?> cls);
}
