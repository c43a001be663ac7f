package com.meltario.freewaysdk.android;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

/**
 * Provides the auth token, parses the client config and builds the auth header
 * used for requests to the server
 */
public final class AuthManager {

    //region Members
    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, AuthManager.class.getSimpleName());

    private final String macAlgorithm = "HmacMD5"; //Concrete MAC algorithm identifier used by the Java Cryptography Architecture
    private final String charset = "UTF-8";

    private String token; //auth token needed when making any request to the server
    private String salt;
    private String key; //client specific key directly from the server
    private static AuthManager instance;
    //endregion

    //region Constructors
    private AuthManager()
    {
        this.salt = buildSalt();
    }

    /**
     * Thread-safe Singleton
     * @return singleton instance of AuthManager
     */
    public static AuthManager getInstance()
    {
        synchronized (AuthManager.class)
        {
            if (instance == null)
            {
                synchronized (AuthManager.class)
                {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    //endregion

    // Builds the salt from hidden string parts
    private String buildSalt()
    {
        String hidden_string_1 = "";
        String hidden_string_2 = "";
        String hidden_string_3 = "";
        String hidden_string_4 = "";
        String decrypted_string_1 = Utils.decryptHexXor(hidden_string_1);
        String decrypted_string_2 = Utils.decryptHexXor(hidden_string_2);
        String decrypted_string_3 = Utils.decryptHexXor(hidden_string_3);
        String decrypted_key = Utils.decryptHexXor(hidden_string_4);
        String decrypted_string_4 = Utils.decryptBase64Xor(decrypted_string_1, decrypted_key);
        String decrypted_string_5 = Utils.decryptBase64Xor(decrypted_string_2, decrypted_key);
        String decrypted_string_6 = Utils.decryptBase64Xor(decrypted_string_3, decrypted_key);
        return decrypted_string_4 + decrypted_string_5 + decrypted_string_6;
    }

    /**
     * Called when the client config is missing; currently does nothing
     */
    private void resetState(boolean logout)
    {
    }

    //region Getters
    /**
     * Get auth token
     * @return auth token
     */
    public String getToken()
    {
        return token;
    }
    //endregion

    //region Setters
    /**
     * Updates the internal values for Token and Key from the client config.
     * Invalid components keep their previous values.
     * @param configData data to parse
     */
    private ErrorCode applyClientConfig(JSONObject configData)
    {
        ErrorCode ret = ErrorCode.UNKNOWN;
        String tempToken = null;
        String tempKey = null;

        if (configData == null || configData.isNull("clientConfig"))
        {
            resetState(true);
            return ret;
        }

        JSONObject clientConfig = configData.optJSONObject("clientConfig");
        if (clientConfig == null)
        {
            resetState(true);
            return ret;
        }

        if (!clientConfig.isNull("v4Blob"))
        {
            String v4Blob = clientConfig.optString("v4Blob");
            if (!TextUtils.isEmpty(v4Blob))
            {
                try
                {
                    //Decrypt token and data from v4Blob using the salt as private key
                    RsaDecryptor.Builder decryptBuilder = new RsaDecryptor.Builder();
                    decryptBuilder.setPrivateKey(salt);
                    RsaDecryptor decryptor = decryptBuilder.build();
                    String decryptedTokenTimestamp = decryptor.decryptText(v4Blob);
                    JSONObject jDecryptedV4Blob = new JSONObject(decryptedTokenTimestamp);

                    tempToken = jDecryptedV4Blob.optString("Token");
                    tempKey = jDecryptedV4Blob.optString("Key");
                    if (!TextUtils.isEmpty(tempKey))
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        BufferedReader bufferedReader;
                        try (StringReader stringReader = new StringReader(tempKey))
                        {
                            bufferedReader = new BufferedReader(stringReader);
                            String line;
                            while ((line = bufferedReader.readLine()) != null)
                            {
                                stringBuilder.append(line);
                            }
                        }

                        tempKey = stringBuilder.toString();
                        bufferedReader.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        //Invalid data means use the previous token and key
        token = TextUtils.isEmpty(tempToken) ? token : tempToken;
        key = TextUtils.isEmpty(tempKey) ? key : tempKey;

        if (!TextUtils.isEmpty(tempToken) && !TextUtils.isEmpty(tempKey))
        {
            ret = ErrorCode.NONE;
        }

        return ret;
    }
    //endregion

    //region Helpers

    public ErrorCode parseClientConfig(JSONObject configData)
    {
        return applyClientConfig(configData);
    }

    /**
     * Generate the auth header string needed for the api requests
     * @param authResponse response holding the instance id and session data
     * @param domain requested domain
     * @return string auth header or null if could not be generated
     */
    public String buildAuthHeader(VerizonEligibilityHandler.AuthResponse authResponse, String domain) {
        if (authResponse == null || TextUtils.isEmpty(authResponse.instanceId)) {
            return null;
        }
        String authHeader = "";
        try
        {
            //decrypt instanceId with the client key
            RsaDecryptor.Builder decryptBuilder = new RsaDecryptor.Builder();
            decryptBuilder.setPrivateKey(key);
            RsaDecryptor decryptor = decryptBuilder.build();
            String instanceIdDecrypted = decryptor.decryptText(authResponse.instanceId); //throws Exception here

            byte[] decoded = Base64.decode(instanceIdDecrypted, Base64.DEFAULT); //may throw IllegalArgumentException

            //generate hashed domain using session token
            String hashedDomainWithSessionToken = hmacDomain(domain, authResponse.sessionToken); //may throw InvalidKeyException and UnsupportedEncodingException

            Logger.info(TAG, authHeader, "hashedDomainWithSessionToken " + hashedDomainWithSessionToken);

            String userName = String.format("", authResponse.sessionVer, authResponse.sessionId, hashedDomainWithSessionToken);
            Logger.info(TAG, authHeader, "userName " + userName);

            //final auth header = userName bytes + decoded instanceId
            byte[] finalHeader = concatBytes(userName.getBytes(charset), decoded); //may throw UnsupportedEncodingException
            //base64 string without line wraps
            String b64String = Base64.encodeToString(finalHeader, Base64.NO_WRAP); //may throw NullPointerException if finalHeader is null - should never happen


            authHeader = authHeader.concat(b64String);
            Logger.info(TAG, "", "Auth header generated");
        }
        catch (IllegalArgumentException e) {
            Logger.logException(e);
            return null;
        } catch (NullPointerException e) {
            Logger.logException(e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
            return null;
        } catch (InvalidKeySpecException e) {
            Logger.logException(e);
            return null;
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
            return null;
        } catch (InvalidKeyException e) {
            Logger.logException(e);
            return null;
        } catch (IllegalBlockSizeException e) {
            Logger.logException(e);
            return null;
        } catch (BadPaddingException e) {
            Logger.logException(e);
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.logException(e);
            return null;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
            return null;
        } catch (NoSuchProviderException e) {
            Logger.logException(e);
            return null;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
        return authHeader;
    }

    /**
     * Concatenate two byte arrays to get a final byte array
     * @param first first array
     * @param second second array
     * @return final array
     */
    private byte[] concatBytes(byte[] first, byte[] second) {
        byte[] finalArray = new byte[first.length + second.length];
        for (int i=0; i<finalArray.length; i++) {
            finalArray[i] = i<first.length?first[i]:second[i-first.length];
        }
        return finalArray;
    }

    /**
     * Hashes the domain with a key
     * @param domain requested domain
     * @param keyString key - this is the session token in our case
     * @return hashed domain
     * @throws UnsupportedEncodingException thrown we cannot extract specified charset
     * @throws InvalidKeyException thrown if cannot get the Mac Key
     * @throws NoSuchAlgorithmException thrown is cannot find the Mac algorithm
     */
    private String hmacDomain(String domain, String keyString) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Logger.info(TAG, "", String.format("getHashedDomainWithSessionToken -> domain[%s]", domain));
        Mac mac = Mac.getInstance(macAlgorithm); //may throw NoSuchAlgorithmException

        SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes(charset), macAlgorithm); //may throw UnsupportedEncodingException

        mac.init(keySpec); //may throw InvalidKeyException
        byte[] hashedBytes = mac.doFinal(domain.getBytes("ASCII"));

        return Utils.toHex(hashedBytes);
    }

    //endregion
}
