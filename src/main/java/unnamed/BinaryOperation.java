/*
 * Function object that takes two arguments and returns one result.
 */
package unnamed;

public interface BinaryOperation extends FunctionBase {
    Object invoke(Object first, Object second);
}
