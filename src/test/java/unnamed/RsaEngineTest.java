package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** A licence is opened with the RSA engine: what one key of a pair seals, the other opens. */
@RunWith(MidpRunner.class)
public class RsaEngineTest {
    @Test
    public void eachKeyOfAPairOpensWhatTheOtherSealed() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives a 128-byte modulus.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
        RsaKeyData publicKey = new RsaKeyData(false, pub.getModulus(), pub.getPublicExponent());
        RsaKeyData privateKey = new RsaKeyData(true, priv.getModulus(), priv.getPrivateExponent());
        // 127 bytes stay below 2^1016, and the modulus is at least 2^1023, so the block is always
        // smaller than the modulus. The first byte is 1, not 0, so no leading byte is lost on the
        // way back.
        byte[] plain = new byte[127];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i + 1);
        }
        AsymmetricBlockCipher rsa = new RsaEngine();

        rsa.init(true, publicKey);
        byte[] sealed = rsa.processBlock(plain, 0, plain.length);
        // The output is always padded to the full modulus length.
        assertEquals(128, sealed.length);
        rsa.init(false, privateKey);
        // Decryption gives back the 127 bytes.
        assertArrayEquals(plain, rsa.processBlock(sealed, 0, sealed.length));

        // The licence's way (LicenseFile.decryptBlock): sealed with the private key, opened with
        // the public one, which gives a full 128-byte block.
        byte[] signed = rsa.processBlock(plain, 0, plain.length);
        rsa.init(true, publicKey);
        byte[] opened = rsa.processBlock(signed, 0, signed.length);
        // Taken as a full 128-byte block, the value is below 2^1016, so its first byte is 0.
        assertEquals(0, opened[0]);
        // Bytes 1 to 127 are the plain block.
        assertArrayEquals(plain, Arrays.copyOfRange(opened, 1, 128));
    }
}
