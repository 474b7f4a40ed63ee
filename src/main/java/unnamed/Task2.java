/*
 * Runnable that also declares execute(), a second no-argument entry point.
 */
package unnamed;

public interface Task2 extends Runnable
{
    void execute();
}
