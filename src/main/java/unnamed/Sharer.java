/*
 * Declares sharing text and attachments to addresses, as EmailSharer does.
 */
package unnamed;

public interface Sharer {
   void share(Object ref, android.content.Context ctx, String[] to, String subject, String text,
         String[] attachments);

}
