/*
 * Derives AES keys from a password and a salt with PBKDF2 over HMAC-SHA1 at 100 iterations; both
 * methods are static and use no Activity state.
 */
package workout.fitness.health.stats;

import android.app.Activity;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyDerivation extends Activity {
    public static SecretKey deriveKey(String password, int keySize, String keyDerivationSalt) {
        // The String salt becomes bytes in the platform default charset.
        return deriveKey(password, keySize, keyDerivationSalt.getBytes());
    }

    public static SecretKey deriveKey(String password, int keySize, byte[] keyDerivationSalt) {
        // keySize is in bytes and PBEKeySpec takes bits, so 32 becomes 256.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), keyDerivationSalt, 100, keySize * 8);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
            SecretKey key = new SecretKeySpec(keyBytes, "AES");
            return key;
        } catch (Exception e) {
            throw new RuntimeException("Deal with exceptions properly!", e);
        }
    }
}
