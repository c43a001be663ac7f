/*
 * Produces the credentials a proxy connection carries. JavaSecureRequest packs an XML-like element
 * block into a hex string that is length-prefixed, XOR-masked and ended by a SHA-1 hash. The two
 * CSP methods sign a concatenation of request fields with SHA-1 and wrap token, date and signature
 * into a Base64 "basic" header. A static block derives each of two keys in two forms, a 32-byte
 * array for masking and a hex string of four bytes for signing, and setShouldUseFreewayXorKey
 * picks which pair all three builders use. The class also logs proxy connect failures and shows
 * them as a toast on the main thread.
 */
package com.meltario.freewaysdk.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.EligibilityManager;
import com.meltario.freewaysdk.android.NativeDataSink;
import com.meltario.freewaysdk.android.TimeKeeper;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkSettings;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;

public class MeltarioUtils {

    public static final String rLOgMessage = "3062226d0a2b5c57136d7d2521471b7600070c5e134f0f372b7329011716477c1b6d36183e72141b0c10724f026422043f5a132306367100005c1c053a624177012800520b5c2919387435240b2879741361170f18760c0822297105005d2a1129592124103979431906743a30621b77033b5b64224d142c38661f0e1c03447f0c70223c3a483507172d0c5d177d2a1634654c1805174352074c07082877312d16100d6e0d66320d3d65170e0d2c5f460f42082a34493127051000050162314a3a752923141205460f71323a3f482d6d257057570f5d10253d4a413a0f2901660866004b3c570b2f0d0300740d72142b34710c12262d404626421c072374007511386d010d5f003618634c0909726d55064c7d381d474c721d380c0e1b6d7d322c4a401b08396d7b0072352429721307057353452652140b2b590f691219047b047d0f2c30681b0b0c1343000a77101530714c2317050479194c1738395e1001083647030f4d71333f4a41151426430708631f1b35721b331700755d0f660b13345a3a250b16617e0561141b38481b3b0a2b797b174d2d2e3747393a26387542155c3237364813072110751d20770c393f5a292f15035750067426253964291106364700005c7d253d650f16133b535a12730c521d022972251779050670744432482e010c72575b0b062a1b39493215032d0d5b0e7636313c731f70022972770a0471523f58327608027e4c137774312b7500120a1361701a760f4a2a6141760c366d650a67320f335a141011026144015c7d2b1e47363822264c7e226407492f58171500295745165b08053a5d1f01083b57520404260530721733033b6178147471183600290400190d52214c0411346814260b067d7a21670c1836770b370e03756404062656377540150b056e621a7013442e752e150210474e12582d0f30480f1b032b4c44085d70052f62357b052a007022637408";

    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, Utils.decryptHexXor("284916362b2f5d5516412c1108"));
    /**
     * Supplies the fresh 4-byte mask that JavaSecureRequest draws for each request.
     */
    private static final Random random = new SecureRandom();

    private static String freewayKey = "";
    private static String customKey = "";

    /**
     * Read by all three builders to pick the key pair; true by default, so the freeway pair is
     * used until setShouldUseFreewayXorKey(false) is called.
     */
    private static boolean useFreewayKey = true;
    /**
     * Read only by JavaSecureRequest: when true, its Token element holds
     * SdkSettings.getProxyHost() instead of the stored auth token.
     */
    private static boolean useCustomAuthToken;

    /**
     * The masking loops index only 0 to 3, so only the leading four bytes of each array are ever
     * read.
     */
    private final static byte[] freewayKeyBytes;
    private final static byte[] customKeyBytes;

    static {
        int xorKeyA = Utils.getPrimaryCode();
        int xorKeyB = Utils.getSecondaryCode();

        // Only the first four bytes carry the key; the rest stay zero.
        ByteBuffer bufA = ByteBuffer.allocate(32);
        // ByteBuffer writes big-endian, so the most significant byte lands at index 0; for example
        // 0x01020304 gives bytes 01 02 03 04.
        bufA.putInt(xorKeyA);
        freewayKeyBytes = bufA.array();

        ByteBuffer bufB = ByteBuffer.allocate(32);
        bufB.putInt(xorKeyB);
        customKeyBytes = bufB.array();

        // 4-byte buffers used for hex output.
        bufA = ByteBuffer.allocate(4);
        bufA.putInt(xorKeyA);
        // This hex form is what the CSP signatures place before and after the signed fields.
        freewayKey = CommonUtils.toHex(bufA.array());

        bufB = ByteBuffer.allocate(4);
        bufB.putInt(xorKeyB);
        customKey = CommonUtils.toHex(bufB.array());
    }

    /**
     * Returns an object whose xmlData holds the full hex payload plus a version suffix, with
     * isBlocked left false. The uid selects the AppInfo for campaign and content ids, and appId
     * comes from preferences and is added only when it is 0 or more.
     */
    public static SecureRequestData JavaSecureRequest(String host, int port, boolean isUdp, int uid) {

        Logger.info(logTag, "", "should use Freeway key: " + useFreewayKey);

        byte[] XOR_KEY = useFreewayKey ? freewayKeyBytes : customKeyBytes;

        PreferenceStore preferenceStore = Injector.get(PreferenceStore.class);
        int appId = preferenceStore.getInt(PreferenceStore.SettingKey.APP_ID);
        String userAccount = EligibilityManager.cachedUserAccount;
        String data = null;

        SecureRequestData requestData = new SecureRequestData();

        StringBuilder sb = new StringBuilder().append("<scspsd>");
        Utils.appendElement(sb, "Token", useCustomAuthToken ? SdkSettings.getProxyHost() : preferenceStore.getString(PreferenceStore.SettingKey.AUTH_TOKEN));
        Utils.appendElement(sb, "Host", host);
        Utils.appendElement(sb, "Port", Integer.toString(port));
        if (isUdp) {
            Utils.appendElement(sb, "Mode", "UDP");
        }
        if (appId > -1) {
            Utils.appendElement(sb, "AppId", String.valueOf(appId));
        }

        // A null lookup falls back to ids of -1, which makes getAdditionalAppInfo return null and
        // drops the AInfo element.
        AppInfo appInfo = NativeDataSink.getAppInfo(uid);
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        AuthorizationInfo authInfo = new AuthorizationInfo();
        authInfo.setCampaignId(appInfo.getCampaignId());
        authInfo.setContentId(appInfo.getContentId());
        String additionalInfo = authInfo.getAdditionalAppInfo();

        Logger.info(logTag, "", "JavaSecureRequest => additionalAppInfo: " + additionalInfo);

        if(!TextUtils.isEmpty(additionalInfo)) {
            Utils.appendElement(sb, "AInfo", additionalInfo);
        }

        if(!TextUtils.isEmpty(userAccount)) {
            Utils.appendElement(sb, "UID", userAccount);
        }

        // The trailing newline is part of the data that gets encoded and masked.
        data = sb.append("</scspsd>").append('\n').toString();

        String logMsg = String.format("isUdp = %s, host = %s, port = %s, appId = %s, userid = %s, uid = %s", isUdp, host, port, appId, userAccount, uid);
        Logger.info(logTag, "", logMsg);

        // Base64.DEFAULT inserts line breaks into long output, and those bytes are masked along
        // with the rest; getBytes uses the platform default charset.
        byte[] encodedNewDataBytes = Base64.encodeToString(data.getBytes(), Base64.DEFAULT).getBytes();
        byte[] randomKey = new byte[4];
        random.nextBytes(randomKey);
        // Byte i is XORed with randomKey[i % 4], cycling through the mask; for example byte 5 uses
        // randomKey[1].
        for(int i=0; i<encodedNewDataBytes.length; i++) {
            encodedNewDataBytes[i] = (byte) (encodedNewDataBytes[i] ^ randomKey[i % 4]);
        }

        // The random key travels with the payload, XORed with the first four selected key bytes;
        // XOR with the same bytes restores it.
        byte[] xoredRandomKey = new byte[randomKey.length];
        for(int i=0; i<randomKey.length; i++)
        {
            xoredRandomKey[i] = randomKey[i];
            xoredRandomKey[i] = (byte) (xoredRandomKey[i] ^ XOR_KEY[i]);
        }

        byte[] dataArtifact;
        // length field, xored random key, payload and SHA-1 hash
        int dataArtifactLength = encodedNewDataBytes.length + 8 + 20;
        // For a 100-byte encoded payload the total is 100 + 8 + 20 = 128, and this total, hash
        // included, is what the length field stores.
        dataArtifact = new byte[dataArtifactLength];

        ByteBuffer dataArtifactBuffer = ByteBuffer.allocate(Integer.SIZE / 8);
        dataArtifactBuffer.putInt(dataArtifactLength);
        byte[] dataArtifactBufferBytes = dataArtifactBuffer.array();
        // The big-endian length is masked with the same leading key bytes as the random key.
        for(int i=0; i<dataArtifactBufferBytes.length; i++) {
            dataArtifactBufferBytes[i] = (byte) (dataArtifactBufferBytes[i] ^ XOR_KEY[i]);
        }
        ByteBuffer dataArtifactBufferWrap = ByteBuffer.wrap(dataArtifact);
        dataArtifactBufferWrap.put(dataArtifactBufferBytes);
        dataArtifactBufferWrap.put(xoredRandomKey);
        dataArtifactBufferWrap.put(encodedNewDataBytes);

        // Here position() is 8 plus the payload length, so the hash covers the length field, the
        // masked key and the payload but not its own 20 bytes, which the next put fills exactly to
        // the end of the array.
        byte[] hash = CommonUtils.sha1(dataArtifact, 0, dataArtifactBufferWrap.position());
        dataArtifactBufferWrap.put(hash, 0, 20);

        byte[] finalDataArray = dataArtifactBufferWrap.array();

        // The literal suffix version:v2 follows the hex with no separator.
        requestData.xmlData = CommonUtils.toHex(finalDataArray) + "version:v2";
        return requestData;
    }

    /**
     * Logs the failed target and, when an application context exists, posts a ToastRunnable
     * carrying the same message to mainHandler.
     */
    public static void ProxyConnectResult(String targetHost, int targetPort) {
        String msg = "Acmetel proxy connect fail: " + targetHost + ":" + targetPort;
        Logger.info(logTag, "", msg);
        Context context = AppContext.getContext();
        if (context != null) {
            // Post on the main thread.
            mainHandler.post(new ToastRunnable(context, msg));
        }
    }

    // Runs the check off the calling thread.
    public static void checkSignalStrength() {
        Logger.info(logTag, "", "Got call from native to check signal strength");
        // Each call starts its own new thread, and nothing limits how many run at once.
        new Thread(new SignalMonitorStarter()).start();
    }

    /**
     * Bound to the main looper when the class initializes, so the posted toast work runs on the UI
     * thread whichever thread reports the failure.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The token parameter is only logged; the signature and the Token element both use the stored
     * AUTH_TOKEN. The returned AuthorizationInfo carries this uid's ids together with the built
     * header.
     */
    public static AuthorizationInfo javaConnectCSPAuthorizationHeader(String targetAddress, int targetPort, String targetHost, String targetProtocol, int appId, String token, int uid) {

        Logger.info(logTag, "", "javaConnectCSPAuthorizationHeader => should use Freeway key: " + useFreewayKey);
        String xorKey = useFreewayKey ? freewayKey : customKey;

        PreferenceStore preferenceStore = Injector.get(PreferenceStore.class);
        String authToken = preferenceStore.getString(PreferenceStore.SettingKey.AUTH_TOKEN);
        // When the date is empty, both the signature and the Date element leave it out, so the
        // signed fields and the sent fields stay in step.
        String dateWithOffset = TimeKeeper.getInstance().now();

        String logMsg = String.format("javaConnectCSPAuthorizationHeader=> token: %s, date: %s, ip: %s, port: %s, host: %s, protocol: %s, appId: %s, userId: %s, uid: %s",
                "***", dateWithOffset, targetAddress, targetPort, targetHost, targetProtocol, appId, token, uid);
        Logger.info(logTag, "", logMsg);

        AppInfo appInfo = NativeDataSink.getAppInfo(uid);
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        AuthorizationInfo authInfo = new AuthorizationInfo();
        authInfo.setCampaignId(appInfo.getCampaignId());
        authInfo.setContentId(appInfo.getContentId());
        String additionalAppInfo = authInfo.getAdditionalAppInfo();

        Logger.info(logTag, "", "javaConnectCSPAuthorizationHeader => additionalAppInfo: " + additionalAppInfo);

        // The order must match exactly: key hex, token, date, address, port, host, protocol, appId
        // when 0 or more, additional info, then the key hex again. An appId of -1 contributes
        // nothing, and a null token or host is appended as the text null.
        String signatureSrc = new StringBuilder()
                .append(xorKey)
                .append(authToken)
                .append(TextUtils.isEmpty(dateWithOffset) ? "" : dateWithOffset)
                .append(targetAddress)
                .append(targetPort)
                .append(targetHost)
                .append(targetProtocol)
                .append(appId > -1 ? appId : "")
                .append(TextUtils.isEmpty(additionalAppInfo) ? "" : additionalAppInfo)
                .append(xorKey)
                .toString();

        String signature = CommonUtils.sha1Hex(signatureSrc);

        StringBuilder sigBuilder = new StringBuilder().append("<scspsd>");
        Utils.appendElement(sigBuilder, "Token", authToken);
        if (!TextUtils.isEmpty(dateWithOffset)) {
            Utils.appendElement(sigBuilder, "Date", dateWithOffset);
        }
        Utils.appendElement(sigBuilder, "Sig", signature);
        Utils.appendElement(sigBuilder, "UseOldUDPHeader", "true");
        // NO_WRAP keeps the Base64 on a single line, which a header value needs; getBytes uses the
        // platform default charset.
        String authHeader = "basic " + Base64.encodeToString(sigBuilder.append("</scspsd>").toString().getBytes(), Base64.NO_WRAP);
        Logger.info(logTag, "", "javaConnectCSPAuthorizationHeader => basic ***");

        authInfo.setAuthorizationHeader(authHeader);
        return authInfo;
    }

    /**
     * Uses the same scheme as javaConnectCSPAuthorizationHeader, except that no target address is
     * signed: the fields are key, token, date, host, port, protocol, appId, additional info, key.
     */
    public static AuthorizationInfo javaPostCSPAuthorizationHeader(String host, int port, String protocol, int appId, String token, int uid) {

        Logger.info(logTag, "", "should use Freeway key: " + useFreewayKey);
        String xorKey = useFreewayKey ? freewayKey : customKey;

        String additionalAppInfo;

        PreferenceStore preferenceStore = Injector.get(PreferenceStore.class);
        String authToken = preferenceStore.getString(PreferenceStore.SettingKey.AUTH_TOKEN);

        String dateWithOffset = TimeKeeper.getInstance().now();

        String logMsg = String.format("javaPostCSPAuthorizationHeader=> token: %s, date: %s, host: %s, port: %s, protocol: %s, appId: %s, userId: %s, uid: %s", "***", dateWithOffset, host, port, protocol, appId, token, uid);
        Logger.info(logTag, "", logMsg);

        AppInfo appInfo = NativeDataSink.getAppInfo(uid);
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        AuthorizationInfo authInfo = new AuthorizationInfo();
        authInfo.setCampaignId(appInfo.getCampaignId());
        authInfo.setContentId(appInfo.getContentId());
        additionalAppInfo = authInfo.getAdditionalAppInfo();

        Logger.info(logTag, "", "javaPostCSPAuthorizationHeader => additionalAppInfo: " + additionalAppInfo);

        String signatureSrc = new StringBuilder()
                .append(xorKey)
                .append(authToken)
                .append(TextUtils.isEmpty(dateWithOffset) ? "" : dateWithOffset)
                .append(host)
                .append(port)
                .append(protocol)
                .append(appId > -1 ? appId : "")
                .append(TextUtils.isEmpty(additionalAppInfo) ? "" : additionalAppInfo)
                .append(xorKey)
                .toString();

        String signature = CommonUtils.sha1Hex(signatureSrc);

        StringBuilder sigBuilder = new StringBuilder().append("<scspsd>");
        Utils.appendElement(sigBuilder, "Token", authToken);
        if (!TextUtils.isEmpty(dateWithOffset)) {
            Utils.appendElement(sigBuilder, "Date", dateWithOffset);
        }
        Utils.appendElement(sigBuilder, "Sig", signature);
        Utils.appendElement(sigBuilder, "UseOldUDPHeader", "true");
        String authHeader = "basic " + Base64.encodeToString(sigBuilder.append("</scspsd>").toString().getBytes(), Base64.NO_WRAP);
        Logger.info(logTag, "", "javaPostCSPAuthorizationHeader => basic ***");
        authInfo.setAuthorizationHeader(authHeader);
        return authInfo;
    }

    /**
     * Only JavaSecureRequest reads this flag; both CSP builders sign the stored AUTH_TOKEN
     * whatever its value.
     */
    public static void setCustomAuthToken(boolean useOurXor) {
        useCustomAuthToken = useOurXor;
    }

    public static void setShouldUseFreewayXorKey(boolean _useFreewayKey) {
        Logger.info(logTag, "", "set should use Freeway key: " + _useFreewayKey);
        useFreewayKey = _useFreewayKey;
    }

    /**
     * JavaSecureRequest sets only xmlData on the instances it returns.
     */
    public static class SecureRequestData {
        public String xmlData;
        public boolean isBlocked;
    }

}
