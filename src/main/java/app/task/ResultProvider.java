/*
 * Pairs a resolve method with the Supplier callback it receives.
 */
package app.task;

public interface ResultProvider
{
    Object resolve(Supplier supplier);

    interface Supplier
    {
        Object get();
    }
}
