/*
 * Declares three String operations; RenameTask passes the typed name and the entry name to
 * translateWith.
 */
package unnamed;

public abstract interface StringResolver
{
  public abstract String translate(String paramString);

  public abstract String translateWith(String paramString1, String paramString2);

  public abstract String normalize(String paramString);
}
