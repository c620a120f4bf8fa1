/*
 * Stand-in for the "Crypto" security provider of older Android, which this host (the JVM under
 * Robolectric) lacks. It offers SecureRandom.SHA1PRNG only, handing on to the JDK's own SHA1PRNG:
 * seeded before its first use, that gives the same bytes for the same seed, as the old one did.
 * It is registered for the JVM by stubs/crypto.security (surefire's argLine).
 */
package crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG that hands on to the JDK's SUN SHA1PRNG");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    public static class Sha1Prng extends SecureRandomSpi {

        private final SecureRandom random;

        public Sha1Prng() throws NoSuchAlgorithmException, NoSuchProviderException {
            random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }
}
