/*
 * Builds an Android send intent with addresses, subject and text. When attachments are given, it
 * switches to SEND_MULTIPLE and adds each existing file as a file URI. The intent is started only
 * when the global App object is also a MIDlet.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

class EmailSharer implements Sharer {
   EmailSharer() {
   }

   @Override
   public void share(Object invoker, android.content.Context context, String[] addresses, String subject, String text, String[] attachments) {
      // A null or empty attachments array selects the single SEND action.
      boolean multi = (attachments != null && attachments.length > 0);

      Intent intent = new Intent(multi ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND");
   
      intent.putExtra("android.intent.extra.EMAIL", addresses);

      intent.putExtra("android.intent.extra.SUBJECT", subject);

      intent.putExtra("android.intent.extra.TEXT", text);
   
      if (multi) {
         ArrayList<Parcelable> uris = new ArrayList<Parcelable>();

         for (int i = 0, n = attachments.length; i < n; i++) {
            String name = attachments[i];

            if (name.startsWith("file:///"))
               name = name.substring(7);
            else if (name.startsWith("file://"))
               name = name.substring(6);

            File file = new File(name);

            // Missing files are silently skipped, so the URI list may end up empty.
            if (file.exists())
               uris.add(Uri.fromFile(file));
         }

         intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);

         // Attachment mails use text/plain; plain mails use message/rfc822.
         intent.setType("text/plain");
      } else {
         intent.setType("message/rfc822");
      }

      Object app = AppHolder.getApp();

      // If the App is not a MIDlet, nothing is sent.
      if (app instanceof MIDlet)
         ((MIDlet)app).startActivity(intent);
   }

}
