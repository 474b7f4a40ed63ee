/*
 * Provides helpers for 20-byte keys. Keys are repeat-padded to 20 bytes, packed into five
 * little-endian 32-bit words and back, and reduced to an XOR checksum. getKey loads a stored hex
 * key or derives one from a device id and stores it. Subclasses XOR the packed words with
 * constants and unpack the result.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CryptoBase {
   /**
    * Reads key[0..19] little-endian: bytes 01 02 03 04 give word 0x04030201. A shorter array
    * throws ArrayIndexOutOfBoundsException, so callers normalize first.
    */
   public static int[] toIntArray(byte[] key) {
      int[] retVal = new int[5];

      for (int i = 0; i < retVal.length; i++) {
         retVal[i] = 0;

         for (int j = 0; j < 4; j++)
            retVal[i] = (retVal[i] ^ ((key[(i * 4) + j] & 0xff) << (j * 8)));
      }

      return retVal;
   }

   /**
    * Inverse of toIntArray: word 0x04030201 yields bytes 01 02 03 04, and the output is four times
    * the word count long.
    */
   public static byte[] toByteArray(int[] key) {
      byte[] retVal = new byte[key.length * 4];

      for (int i = 0; i < retVal.length; i++)
         retVal[i] = 0;

      for (int i = 0; i < key.length; i++) {
         retVal[(i * 4) + 0] = (byte)(retVal[(i * 4) + 0] ^ ((key[i] >>> 0)));

         retVal[(i * 4) + 1] = (byte)(retVal[(i * 4) + 1] ^ ((key[i] >>> 8)));

         retVal[(i * 4) + 2] = (byte)(retVal[(i * 4) + 2] ^ ((key[i] >>> 16)));

         retVal[(i * 4) + 3] = (byte)(retVal[(i * 4) + 3] ^ ((key[i] >>> 24)));
      }

      return retVal;
   }

   /**
    * XORs the five words, so swapping two equal-length key blocks leaves the result unchanged.
    */
   public static int checksum(byte[] key) {
      int[] iKey = CryptoBase.toIntArray(CryptoBase.normalizeKey(key));

      int retVal = 0;

      for (int i = 0; i < iKey.length; i++)
         retVal ^= iKey[i];

      return retVal;
   }

   /**
    * Repeats the key cyclically to 20 bytes and truncates longer keys; an 8-byte key becomes bytes
    * 0-7, 0-7, 0-3. An exactly-20 array is returned as is, and an empty key throws
    * ArithmeticException from i % 0.
    */
   public static byte[] normalizeKey(byte[] key) {
      if (key.length != 20) {
         int keyLen = key.length;

         byte[] newKey = new byte[20];

         for (int i = 0; i < newKey.length; i++)
            newKey[i] = key[i % keyLen];

         key = newKey;
      }

      return key;
   }

   /**
    * Null or blank input becomes "xxxxx", and shorter strings are repeated to exactly minLen:
    * "abc" with 7 gives "abcabca". Longer strings are returned unchanged.
    */
   private static String padString(String s, int minLen) {
      if (s == null || s.trim().length() == 0)
         s = "xxxxx";

      String retVal = null;

      if (s.length() < minLen) {
         StringBuffer sb = new StringBuffer();

         int n = s.length();

         for (int i = 0; i < minLen; i++) {
            int idx = i % n;

            char chr = s.charAt(idx);

            sb.append(chr);
         }

         retVal = sb.toString();
      } else
         retVal = s;

      return retVal;
   }

   /**
    * Takes the first 20 characters and keeps only the low 8 bits of each.
    */
   public static byte[] stringToKey(String k) {
      k = CryptoBase.padString(k, 20);

      byte[] retVal = new byte[20];

      for (int i = 0; i < retVal.length; i++)
         retVal[i] = (byte)k.charAt(i);

      return retVal;
   }

   /**
    * Reuses an existing DataOutputStream instead of wrapping it again.
    */
   public static DataOutputStream wrapOutput(OutputStream out) {
      if (out instanceof DataOutputStream)
         return (DataOutputStream)out;

      return new DataOutputStream(out);
   }

   public static DataInputStream wrapInput(InputStream in) {
      if (in instanceof DataInputStream)
         return (DataInputStream)in;

      return new DataInputStream(in);
   }

   /**
    * The "DeviceID" option takes precedence over the Bluetooth device id.
    */
   private static String deviceKey() {
      App app = AppHolder.getApp();

      String retVal = app.readOption("DeviceID");

      if (retVal == null)
         retVal = BluetoothHelper.getInstance().getDeviceId2();

      return retVal;
   }

   /**
    * Doubles the string until it has at least 20 characters, then keeps the first 20: "abcdefgh"
    * grows to 32 characters and yields its first 20 as bytes.
    */
   private static byte[] keyFromString(String str) {
      byte[] retVal = null;

      if (str != null) {
         int len = str.length();

         while (len < 20) {
            str = str + str;

            len = str.length();
         }

         byte[] key = new byte[(len <= 20) ? len : 20];

         for (int i = 0; i < key.length; i++)
            key[i] = (byte)str.charAt(i);

         key = CryptoBase.normalizeKey(key);

         retVal = key;
      }

      return retVal;
   }

   /**
    * The first successful call derives the key from the device id and stores it as hex under
    * "PROP0002"; later calls decode that stored value.
    */
   public static byte[] getKey() {
      byte[] retVal = null;

      try {
         Settings2 s = Settings2.getInstance();

         String key = s.get("PROP0002");

         if (key != null) {
            retVal = StringUtil.hexToBytes(key);
         } else {
            String devKey = CryptoBase.deviceKey();

            // Ids shorter than two characters are treated as missing.
            if (devKey != null && devKey.length() < 2)
               devKey = null;

            if (devKey == null)
               throw new Exception("no device id found!");

            retVal = CryptoBase.keyFromString(devKey);

            Settings2.getInstance().set("PROP0002", StringUtil.toHexString(retVal));
         }
      } catch (Throwable t) {
         // Any failure becomes a checked Exception carrying a user-facing message about enabling
         // Bluetooth on first start. It is thrown undeclared through sneakyThrow.
         throw CryptoBase.sneakyThrow(new Exception("0119 Trailview ben\u00f6tigt beim ersten Start eingeschaltenes Bluetooth.\nBitte schalte Bluetooth ein und starte dann erneut.*" + t));
      }

      return retVal;
   }

   /** Throws a checked exception without declaring it. */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the checked throwable leaves without a throws clause; the
      // method never returns normally.
      throw (T) thrown;
   }

}
