/*
 * Holds an array of option strings and a selected index that starts at -1.
 */
package unnamed;

public class OptionList {
  private String[] items = null;
  private int selectedIndex = -1;

  public OptionList(String[] items) {
    this.items = items;
  }
}
