/*
 * Callback that receives one text message through onMessage.
 */
package unnamed;

public interface TextListener{
  public void onMessage(String text);
}
