/*
 * Declares a processing step with an id, name and description, as registered and looked up by
 * Task.
 */
package unnamed;

public interface Processable {
   Object process(Processable con);

   String getName();

   String getDescription();

   int getId();

}
