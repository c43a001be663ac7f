/*
 * Decrypts Base64 text with an RSA private key. A Builder supplies the key and defaults for
 * transformation, provider, key algorithm and charset. The constructor strips markers from the key
 * text, Base64-decodes it, optionally prepends a header, and parses the result as PKCS#8.
 * decryptText splits the ciphertext into 256-byte blocks and joins the decrypted strings. The
 * settings live on the shared CipherAlgorithm enum constant, so the last decryptor built decides
 * the key, transformation and provider for every instance in the process.
 */
package com.meltario.freewaysdk.android;

import android.text.TextUtils;
import android.util.Base64;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaDecryptor {
    private static final String LOG_TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.SDK_LIB, RsaDecryptor.class.getSimpleName());
    private final String privateKey;
    private final String keyAlgorithm;
    private final String charset;
    private final CipherAlgorithm algorithm;

    /**
     * Case-insensitive substring match against each constant name, defaulting to RSA. For example,
     * "RSA/ECB" lowercases to "rsa/ecb", which contains "rsa". An empty or null name keeps the
     * default.
     */
    private CipherAlgorithm findAlgorithm(String keyAlgorithm) {
        CipherAlgorithm algorithm = CipherAlgorithm.RSA;

        if (!TextUtils.isEmpty(keyAlgorithm)) {
            for (CipherAlgorithm cipherAlgorithm : CipherAlgorithm
                    .values()) {
                if (keyAlgorithm.toLowerCase(Locale.ENGLISH)
                        .contains(cipherAlgorithm.name()
                                .toLowerCase(Locale.ENGLISH))) {
                    algorithm = cipherAlgorithm;
                    break;
                }
            }
        }

        return algorithm;
    }

    // Builds a string from the bytes up to the last non-zero byte.
    private String trimNulls(byte[] bytes) {
        // Null gives null and an all-zero array gives an empty string. For example, {65, 66, 0, 0}
        // stops at index 1 and gives "AB".
        if (bytes == null) {
            return null;
        }
        int i;
        for (i = bytes.length - 1; i >= 0; --i) {
            if (bytes[i] != 0) {
                break;
            }
        }

        if (i < 0) {
            return "";
        }

        // Decoded with the platform default charset, not the builder's charset.
        return new String(bytes, 0, i + 1);
    }

    private RsaDecryptor(Builder builder) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        this.privateKey = builder.privateKey;
        this.keyAlgorithm = builder.keyAlgorithm;
        this.charset = builder.charset;
        // Settings go onto the enum constant, not onto this object, so building another decryptor
        // replaces them.
        CipherAlgorithm algorithm = findAlgorithm(keyAlgorithm);
        algorithm.setTransformation(builder.transformation);
        algorithm.setProvider(builder.provider);
        PrivateKey decryptionKey = null;
        String encodedKey = this.privateKey;
        String decodeKey = Utils.decryptHexXor("");
        // With an empty or null key, no key is parsed and the algorithm keeps a null key;
        // decryptBytes then throws NullPointerException.
        if (!TextUtils.isEmpty(encodedKey)) {
            boolean needsHeader = encodedKey.contains(Utils.decryptBase64Xor(Utils.decryptHexXor(""), decodeKey));
            // The choice of marker is remembered, because it decides below whether a header is
            // added after decoding.
            if (needsHeader) {
                encodedKey = encodedKey.replaceAll(Utils.decryptBase64Xor(Utils.decryptHexXor(""), decodeKey), "");
            } else {
                encodedKey = encodedKey.replaceAll(Utils.decryptBase64Xor(Utils.decryptHexXor(""), decodeKey), "");
            }

            encodedKey = encodedKey.replaceAll("", "");
            // The builder's charset turns the text into bytes before decoding; an unknown charset
            // throws UnsupportedEncodingException.
            byte[] keyBytes = Base64.decode(encodedKey.getBytes(this.charset), Base64.DEFAULT);

            if (needsHeader) {
                keyBytes = addKeyHeader(keyBytes);
            }

            PKCS8EncodedKeySpec keySpecPKCS8 = new PKCS8EncodedKeySpec(keyBytes);
            // Uses the builder's key algorithm, which defaults to "RSA"; a malformed key fails
            // here with InvalidKeySpecException.
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            decryptionKey = keyFactory.generatePrivate(keySpecPKCS8);
        }

        // setKey also fixes the block size used by decryptText.
        algorithm.setKey(decryptionKey);
        this.algorithm = algorithm;
    }

    public String decryptText(String textToDecrypt) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null is rejected explicitly; other text goes straight to Base64 decoding.
        if (textToDecrypt == null) {
            throw new NullPointerException("Text to decrypt can't be null");
        }
        byte[] decodedBytes = Base64.decode(textToDecrypt, Base64.DEFAULT);
        String result = "";
        // setKey sets this to 256, so after construction the chunked path runs; -1, the enum's
        // initial value, would mean one decrypt of the whole input.
        int maxDecryptionSize = algorithm.getDecryptionMaxSize();
        if (maxDecryptionSize != -1) {
            ByteBuffer buffer = ByteBuffer.wrap(decodedBytes);
            while (buffer.position() < buffer.limit()) {
                // For example, 300 decoded bytes give a 256-byte chunk and then a 44-byte chunk,
                // and each is decrypted on its own.
                int chunkSize = Math.min(buffer.remaining(), maxDecryptionSize);
                if (chunkSize == 0) {
                    break;
                }
                byte[] chunk = new byte[chunkSize];
                buffer.get(chunk, 0, chunk.length);
                // Each chunk is trimmed of trailing zero bytes before the strings are joined.
                result += decryptBytes(chunk);
            }
        } else {
            result += decryptBytes(decodedBytes);
        }

        return result;
    }

    // Prepends a fixed 26-byte header and writes the total and key lengths into it.
    private byte[] addKeyHeader(byte[] rawKeyBytes) {
        // The result is 26 bytes longer than the raw key. For example, a 1192-byte key gives 1218
        // bytes.
        byte[] keyBytes = new byte[rawKeyBytes.length + 26];
        System.arraycopy(Base64.decode("", Base64.DEFAULT), 0,
                keyBytes, 0, 26);
        // Each length is copied as exactly two bytes of its two's-complement form. The value must
        // therefore need exactly two bytes, between 128 and 32767. For example, 1218 - 4 = 1214
        // gives the bytes 0x04 and 0xBE.
        System.arraycopy(BigInteger.valueOf(keyBytes.length - 4).toByteArray(),
                0, keyBytes, 2, 2);
        System.arraycopy(BigInteger.valueOf(rawKeyBytes.length).toByteArray(),
                0, keyBytes, 24, 2);
        System.arraycopy(rawKeyBytes, 0, keyBytes, 26, rawKeyBytes.length);

        return keyBytes;

    }

    public String decryptBytes(byte[] bytesToDecrypt) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Checked before any Cipher work, so a missing key fails fast with a message.
        if (algorithm.getKey() == null) {
            throw new NullPointerException("Null Decryption Key.");
        }
        Cipher cipher;
        // The default provider is "AndroidOpenSSL". If it is not installed, getInstance throws
        // NoSuchProviderException instead of falling back.
        if (!TextUtils.isEmpty(algorithm.getProvider())) {
            cipher = Cipher.getInstance(
                    algorithm.getTransformation(), algorithm.getProvider());
        } else {
            cipher = Cipher.getInstance(algorithm.getTransformation());
        }
        // A new Cipher is created and initialised on every call, so no cipher state carries over
        // between chunks.
        cipher.init(Cipher.DECRYPT_MODE, algorithm.getKey());
        return trimNulls(cipher.doFinal(bytesToDecrypt));
    }

    /**
     * Only the private key can be changed; transformation, provider, key algorithm and charset
     * keep the defaults set in the constructor.
     */
    public static class Builder {
        private String privateKey;
        private String transformation;
        private String provider;
        private String keyAlgorithm;
        private String charset;

        public Builder() {
            transformation = "RSA/ECB/PKCS1Padding";
            provider = "AndroidOpenSSL";
            keyAlgorithm = "RSA";
            charset = "UTF-8";
        }

        public Builder setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
            return this;
        }

        /**
         * Parsing happens here, so key errors surface from build() rather than at decryption.
         */
        public RsaDecryptor build() throws
                UnsupportedEncodingException, NoSuchAlgorithmException,
                InvalidKeySpecException {
            return new RsaDecryptor(this);
        }
    }

    /**
     * Holds the mutable settings for each algorithm. Because enum constants are single instances,
     * these fields are process-wide.
     */
    private enum CipherAlgorithm {
        RSA;

        private String transformation;
        private String provider;
        private Key key;
        private int mMaxAllowedSize;
        private int mDecryptionMaxAllowedSize;

        /**
         * -1 means no size has been computed yet.
         */
        CipherAlgorithm() {
            mMaxAllowedSize = -1;
            mDecryptionMaxAllowedSize = -1;
        }

        public Key getKey() {
            return key;
        }

        public int getDecryptionMaxSize() {
            return mDecryptionMaxAllowedSize;
        }

        public String getProvider() {
            return provider;
        }

        private void setProvider(String provider) {
            this.provider = provider;
        }

        private void setTransformation(String transformation) {
            this.transformation = transformation;
        }

        private void updateMaxSize(Key key) {
            if (this == RSA) {
                // Only RSA gets a block size, and it is fixed at 256 whatever key is passed.
                mDecryptionMaxAllowedSize = computeMaxSize();
            }

            Logger.info(LOG_TAG, "",
                    "------------- mDecryptionMaxAllowedSize ----------- = " + mDecryptionMaxAllowedSize);
        }

        private void setKey(Key key) {
            this.key = key;
            updateMaxSize(key);
        }

        public String getTransformation() {
            // An empty or null transformation falls back to the constant name, "RSA".
            return TextUtils.isEmpty(transformation) ? this.name() : transformation;
        }

        private int computeMaxSize() {
            return 256;
        }
    }

}
