package stubs.server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.DataFile;
import stubs.server.StandInServer.Refusal;
import stubs.server.StandInServer.Reply;

/**
 * Part of the server stand-in (see StandInServer): the web API that the app, its VPN library and
 * its SDK call, answered from the state kept here and from the data files (client.json,
 * topups.json, weather.json, catalog.json). A request goes to the handler named by the last
 * segment of its path, whatever the prefix (/scspsd/v2/, /scspsd/v3/, /mydata/v1/,
 * /external/mydata/, the VPN's or the SDK's base path); the federated hosts (fedapis.*) have
 * their own two handlers. A token that names no user is refused with 401, which the app takes as
 * an invalid token.
 */
final class Api {

    private interface Handler {
        Reply handle(Call call);
    }

    private final StandInServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByGuid = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<Integer, Purchase> purchases = new LinkedHashMap<>();
    private final Map<String, Integer> packageIds = new HashMap<>();
    private final List<Object> events = new ArrayList<>();
    private int nextUserId = 1001;
    private int nextClaimId = 1;
    private int nextTopupId = 1;
    private int nextPurchaseId = 1;
    private long nextSessionId = 1;
    private DataFile indexedCatalogue;
    private Map<Integer, Map<String, Object>> catalogueCampaigns = new HashMap<>();
    private Map<String, Integer> cataloguePackages = new HashMap<>();

    Api(StandInServer server) {
        this.server = server;
        // The app's web API (endpoints.WebApiClient, RequestFactory).
        routes.put("authenticate", this::authenticate);
        routes.put("authenticateExternal", this::authenticate);
        routes.put("verifyCode", this::verifyCode);
        routes.put("checkCountrySupport", this::checkCountrySupport);
        routes.put("getContentCatalogue", this::getContentCatalogue);
        routes.put("claimCampaign", this::claimCampaign);
        routes.put("claimReward", this::claimReward);
        routes.put("conversion", this::conversion);
        routes.put("getRewardStatus", this::getRewardStatus);
        routes.put("campaignCompletionCallback", this::campaignCompletionCallback);
        routes.put("promoRewardConversionCallback", this::promoRewardConversionCallback);
        routes.put("setFavorite", this::setFavorite);
        routes.put("contentRequest", this::contentRequest);
        routes.put("setMetadata", this::setMetadata);
        routes.put("setUserdata", this::setUserdata);
        routes.put("setUsageStats", this::usageStats);
        routes.put("setSessionState", this::setSessionState);
        routes.put("logEvent", this::logEvent);
        routes.put("getTopupDenominations", this::getTopupDenominations);
        routes.put("topup", this::topup);
        routes.put("getTopupStatus", this::getTopupStatus);
        routes.put("subscribeMCP", this::subscribeMcp);
        routes.put("mydataSubscribeOtp", this::subscribeWithOtp);
        routes.put("subscribeMydataRequest", this::subscribeWithOtp);
        routes.put("verifySubscriptionMCP", this::verifySubscriptionMcp);
        routes.put("purchaseSubscription", this::purchaseSubscription);
        routes.put("verifySubscription", this::verifySubscription);
        routes.put("reset", this::reset);
        routes.put("weather", this::weather);
        // The VPN library (vpn.webapi.WebApiClient); setSessionState and setUsageStats as above.
        routes.put("setManifest", this::setManifest);
        routes.put("getPackageIds", this::getPackageIds);
        routes.put("usageUpdates", this::usageStats);
        routes.put("setNativeUsage", this::usageStats);
        // The SDK (freewaysdk web.WebRequests). Its URL builder is not in the first commit: these
        // path names are the api names its callers log; stats upload path assumed "uploadStats".
        routes.put("checkEligibility", this::checkEligibility);
        routes.put("verifyManifest", this::verifyManifest);
        routes.put("sdAuthorizeAppv2", this::sdAuthorizeApp);
        routes.put("uploadStats", this::usageStats);
    }

    synchronized Reply route(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        Handler handler = routes.get(name);
        if (call.host.startsWith("fedapis.")) {
            handler = name.equals("authenticate") ? this::federatedAuthenticate
                    : name.equals("verifyCode") ? this::federatedVerifyCode : null;
        }
        Reply reply;
        try {
            checkAppVersion(call.param("appVersion"));
            reply = handler == null ? Reply.error(404, "No such endpoint: " + call.path, 0) : handler.handle(call);
        } catch (Refusal refusal) {
            reply = refusal.reply;
        }
        if (reply.json != null && !reply.plain) {
            reply.json.put("serverTime", StandInServer.iso(StandInServer.now()));
        }
        return reply;
    }

    /**
     * A request that carries an appVersion below client.json's minAppVersion is answered 308, which
     * the app takes as a forced upgrade; with no minimum, none is.
     */
    private void checkAppVersion(String appVersion) {
        String minimum = String.valueOf(server.data("client.json").getOrDefault("minAppVersion", ""));
        if (!isEmpty(appVersion) && !isEmpty(minimum) && compareVersions(appVersion, minimum) < 0) {
            throw new Refusal(Reply.error(308, "This version of the app is no longer supported. Please upgrade.", 0));
        }
    }

    /** Dotted versions compared part by part as numbers: "2.0" < "2.0.1" < "2.10". */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(i < left.length ? (int) number(digits(left[i]), 0) : 0,
                    i < right.length ? (int) number(digits(right[i]), 0) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    // ---- registration and sign-in ----

    /**
     * authenticate / authenticateExternal / external/mydata/authenticate. A phone number gets an
     * SMS code (no userId in the answer, so the app asks for it), unless this device already
     * verified that number. A userGUID (MyData, from the federated verification) signs in at once.
     */
    private Reply authenticate(Call call) {
        String guid = call.param("userGUID");
        if (!isEmpty(guid)) {
            User user = usersByGuid.get(guid);
            if (user == null) {
                return Reply.error(403, "This user is not known. Verify the phone number first.", 0);
            }
            bindDevice(user, call);
            return registration(user);
        }
        String countryCode = digits(call.param("countryCode"));
        String phone = digits(call.param("phoneNumber"));
        if (phone.isEmpty() || countryCode.isEmpty()) {
            return Reply.error(400, "A phone number and a country code are required.", 0);
        }
        User user = userFor(countryCode, phone);
        String device = call.param("deviceSecret");
        if (user.token != null && !isEmpty(device) && device.equals(user.deviceSecret)) {
            return registration(user);
        }
        sendCode(countryCode, phone);
        return Reply.ok("phoneNumber", phone, "countryCode", countryCode, "codeLength", codeLength());
    }

    /** verifyCode: the code sent for this number signs the user in; any other is refused. */
    private Reply verifyCode(Call call) {
        String countryCode = digits(call.param("countryCode"));
        String phone = digits(call.param("phoneNumber"));
        checkCode(countryCode, phone, call.param("code"));
        User user = userFor(countryCode, phone);
        bindDevice(user, call);
        return registration(user);
    }

    /** Federated authenticate: sends the code by SMS; any answer body means success. */
    private Reply federatedAuthenticate(Call call) {
        String countryCode = digits(call.param("countryCode"));
        String phone = digits(call.param("phoneNumber"));
        if (phone.isEmpty() || countryCode.isEmpty()) {
            return Reply.error(400, "A phone number and a country code are required.", 0);
        }
        userFor(countryCode, phone);
        sendCode(countryCode, phone);
        return Reply.ok("phoneNumber", phone, "countryCode", countryCode, "codeLength", codeLength());
    }

    /** Federated verifyCode: the right code gives the user's GUID for authenticateExternal. */
    private Reply federatedVerifyCode(Call call) {
        String countryCode = digits(call.param("countryCode"));
        String phone = digits(call.param("phoneNumber"));
        checkCode(countryCode, phone, call.param("code"));
        User user = userFor(countryCode, phone);
        if (user.guid == null) {
            user.guid = UUID.randomUUID().toString();
            usersByGuid.put(user.guid, user);
        }
        return Reply.ok("userGUID", user.guid, "isTestUser", user.testUser);
    }

    private void sendCode(String countryCode, String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < codeLength(); i++) {
            code.append(random.nextInt(10));
        }
        pendingCodes.put(countryCode + phone, code.toString());
        server.sendSms(countryCode + phone, code.toString(), "Your Freeway verification code is " + code);
    }

    /** A wrong or unknown code: 401 with errorCode 2, which the verification screen shows. */
    private void checkCode(String countryCode, String phone, String code) {
        String expected = pendingCodes.get(countryCode + phone);
        if (expected == null || !expected.equals(code)) {
            throw new Refusal(Reply.error(401, "The verification code is not valid.", 2));
        }
        pendingCodes.remove(countryCode + phone);
    }

    private int codeLength() {
        return (int) number(server.data("client.json").get("codeLength"), 4);
    }

    private User userFor(String countryCode, String phone) {
        User user = usersByPhone.get(countryCode + phone);
        if (user == null) {
            user = new User(nextUserId++);
            user.countryCode = countryCode;
            user.phone = phone;
            for (Object prefix : list(server.data("client.json").get("testNumberPrefixes"))) {
                user.testUser |= phone.startsWith(String.valueOf(prefix));
            }
            users.put(user.id, user);
            usersByPhone.put(countryCode + phone, user);
        }
        return user;
    }

    /** Binds the user to the calling device with a new token; the old token stops working. */
    private void bindDevice(User user, Call call) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = "tok-" + UUID.randomUUID().toString().replace("-", "");
        user.deviceSecret = call.param("deviceSecret");
        usersByToken.put(user.token, user);
        touch(user);
    }

    /** The answer RegistrationResponseHandler and CountrySupportTracker.processEligibility read. */
    private Reply registration(User user) {
        Map<String, Object> config = server.data("client.json");
        Map<String, Object> answer = Json.object(
                "userId", user.id,
                "token", user.token,
                "customerId", customerId(user),
                "isTestUser", user.testUser,
                "isNewUser", user.newUser,
                "isSubscriptionSupported", Boolean.TRUE.equals(config.get("isSubscriptionSupported")),
                "isCountrySupported", countrySupported(user),
                "eligibilityLogicType", list(config.get("eligibilityLogicType")),
                "clientConfig", config.getOrDefault("clientConfig", new LinkedHashMap<>()));
        if (user.profile != null) {
            answer.put("profile", user.profile);
        }
        // The top-up limits, currency and data rate (price of a MB), which the app keeps as text.
        String[][] settings = {{"minTopup", "minTopup"}, {"maxTopup", "maxTopup"}, {"currency", "currency"},
                {"dataRate", "dataRatePerMb"}};
        for (String[] setting : settings) {
            Object value = config.get(setting[1]);
            if (value != null) {
                answer.put(setting[0], value instanceof Number ? money(((Number) value).doubleValue()) : value.toString());
            }
        }
        double bonus = number(config.get("installBonus"), 0);
        if (user.newUser && bonus > 0) {
            user.balance += bonus;
            answer.put("installBonus", String.format(String.valueOf(config.get("installBonusMessage")), money(bonus)));
        }
        user.newUser = false;
        return Reply.json(200, answer);
    }

    private boolean countrySupported(User user) {
        List<Object> countries = list(server.data("client.json").get("supportedCountryCodes"));
        return user == null || countries.isEmpty() || countries.contains(user.countryCode);
    }

    /** checkCountrySupport: the caller's country against client.json, and the client config. */
    private Reply checkCountrySupport(Call call) {
        Map<String, Object> config = server.data("client.json");
        return Reply.ok("isCountrySupported", countrySupported(caller(call)),
                "eligibilityLogicType", list(config.get("eligibilityLogicType")),
                "clientConfig", config.getOrDefault("clientConfig", new LinkedHashMap<>()));
    }

    /** reset: clears the user's earnings, claims, favourites, top-ups and usage. */
    private Reply reset(Call call) {
        User user = requireCaller(call);
        user.balance = 0;
        user.claims.clear();
        user.favorites.clear();
        user.topups.clear();
        user.usage.clear();
        user.downlinkBytes = 0;
        user.uplinkBytes = 0;
        touch(user);
        return Reply.ok("id", String.valueOf(user.id), "customerId", customerId(user));
    }

    private static String customerId(User user) {
        return user.phone != null ? "+" + user.countryCode + user.phone : user.guid;
    }

    // ---- catalogue, claims and rewards ----

    /**
     * getContentCatalogue: data/catalog.json with the caller's own state merged in (see
     * mergeUserState); 304 with no body when the request's If-Modified-Since is not older than
     * the file and the caller's state has not changed in or after that second (the app sends the
     * time it took its last answer). In the file, ${baseUrl} stands for this API's URL (e.g.
     * "http://127.0.0.1:8080/scspsd/v3/") and ${token} for the caller's token, so that a
     * campaign's conversionUrl can point at this server's conversion handler.
     */
    private Reply getContentCatalogue(Call call) {
        User user = caller(call);
        DataFile catalogue = server.dataFile("catalog.json");
        if (catalogue == null) {
            return Reply.error(503, "The catalogue is not available.", 0);
        }
        long changed = user == null ? 0 : lastChange(user);
        long since = parseTime(call.headers.getFirst("If-Modified-Since"));
        if (since >= 0 && catalogue.modified / 1000 <= since / 1000 && changed / 1000 < since / 1000) {
            return Reply.text(304, "application/json", null);
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String text = catalogue.text.replace("${baseUrl}", call.baseUrl())
                .replace("${token}", user == null ? "" : user.token);
        if (user != null && catalogue.json instanceof Map) {
            Map<String, Object> json = Json.parseObject(text);
            mergeUserState(json, user, call);
            text = Json.write(json);
        }
        return Reply.text(200, "application/json", text)
                .header("Last-Modified", http.format(Math.max(catalogue.modified, changed)));
    }

    /**
     * The caller's state, in the keys endpoints.CatalogData.Campaign reads: a claimed offer is
     * "claimed", ending at its claim time plus the shorter of duration and expiresAfter; a claimed
     * reward is "pending" until earned ("rewardedOn" for PARTIAL, "completed" for COMPLETED) or
     * past its expiresAfter ("rewardExpired"); a subscription is "purchased", and "subscribed"
     * until it ends; the user's favourite apps are "favorite". Each top-up follows as an entry of
     * type TOPUPS, pending until it completes.
     */
    @SuppressWarnings("unchecked")
    private void mergeUserState(Map<String, Object> catalogue, User user, Call call) {
        long now = StandInServer.now();
        List<Object> campaigns = list(catalogue.get("campaigns"));
        for (Object item : campaigns) {
            Map<String, Object> campaign = item instanceof Map ? (Map<String, Object>) item : new HashMap<>();
            int id = (int) number(campaign.get("id"), -1);
            Claim claim = user.claims.get(id);
            if (claim != null) {
                String status = status(claim);
                campaign.put("claimId", claim.claimId);
                campaign.put("claimedOn", StandInServer.iso(claim.claimedOn));
                long expiresAfter = (long) number(campaign.get("expiresAfter"), -1);
                if (claim.reward) {
                    campaign.put("pending", "PENDING".equals(status));
                    campaign.put("rewardExpired", "EXPIRED".equals(status));
                    if (expiresAfter >= 0) {
                        campaign.put("endTime", StandInServer.iso(claim.claimedOn + expiresAfter * 1000));
                    }
                    campaign.putIfAbsent("conversionUrl", call.baseUrl() + "conversion?claimId=" + claim.claimId);
                } else {
                    campaign.put("claimed", true);
                    long duration = (long) number(campaign.get("duration"), -1);
                    long lasts = duration < 0 || (expiresAfter >= 0 && expiresAfter < duration) ? expiresAfter : duration;
                    if (lasts >= 0) {
                        campaign.put("endTime", StandInServer.iso(claim.claimedOn + lasts * 1000));
                    }
                }
                if ("PARTIAL".equals(status)) {
                    campaign.put("rewardedOn", StandInServer.iso(claim.completedOn));
                } else if ("COMPLETED".equals(status)) {
                    campaign.put("completed", true);
                    campaign.put("completedOn", StandInServer.iso(claim.completedOn));
                }
            }
            Purchase purchase = null;
            for (Purchase each : purchases.values()) {
                if (each.ownerId == user.id && each.campaignId == id && "ACTIVE".equals(each.status)) {
                    purchase = each;
                }
            }
            if (purchase != null) {
                campaign.put("purchased", true);
                campaign.put("subscribed", purchase.expiringOn > now);
                campaign.put("purchaseId", purchase.id);
                campaign.put("purchasedOn", StandInServer.iso(purchase.purchasedOn));
                campaign.put("endTime", StandInServer.iso(purchase.expiringOn));
                if (purchase.productId != null) {
                    campaign.put("appStoreProductId", purchase.productId);
                }
            }
            for (Object content : list(campaign.get("contents"))) {
                if (content instanceof Map && user.favorites.contains((int) number(((Map<String, Object>) content).get("id"), -1))) {
                    ((Map<String, Object>) content).put("favorite", true);
                }
            }
        }
        long processing = topupProcessingMillis();
        for (Topup topup : user.topups) {
            boolean done = now - topup.created >= processing;
            Map<String, Object> entry = Json.object("id", topup.id, "type", "TOPUPS", "amount", topup.amount,
                    "claimId", topup.byCode ? 1 : 0, "rewardedOn", StandInServer.iso(topup.created),
                    "pending", !done, "completed", done);
            if (done) {
                entry.put("completedOn", StandInServer.iso(topup.created + processing));
            }
            campaigns.add(entry);
        }
        catalogue.put("campaigns", campaigns);
    }

    /**
     * When the caller's state as the catalogue shows it last changed: a change made here, or a
     * top-up, subscription or reward claim that has since completed, ended or expired.
     */
    private long lastChange(User user) {
        long now = StandInServer.now();
        List<Long> times = new ArrayList<>();
        for (Topup topup : user.topups) {
            times.add(topup.created + topupProcessingMillis());
        }
        for (Purchase purchase : purchases.values()) {
            if (purchase.ownerId == user.id && "ACTIVE".equals(purchase.status)) {
                times.add(purchase.expiringOn);
            }
        }
        for (Claim claim : user.claims.values()) {
            if ("PENDING".equals(claim.status)) {
                times.add(rewardExpiry(claim));
            }
        }
        long last = user.changed;
        for (long time : times) {
            if (time <= now && time > last) {
                last = time;
            }
        }
        return last;
    }

    private static void touch(User user) {
        user.changed = StandInServer.now();
    }

    /** claimCampaign: a claim of a campaign in the catalogue; 410 when it is not there. */
    private Reply claimCampaign(Call call) {
        User user = requireCaller(call);
        int campaignId = (int) number(call.param("id"), -1);
        Map<String, Object> campaign = campaign(campaignId);
        Claim claim = claim(user, campaignId, call, "CLAIMED");
        Map<String, Object> answer = Json.object("id", campaignId, "claimId", claim.claimId,
                "claimedOn", StandInServer.iso(claim.claimedOn));
        if (campaign.get("expiresAfter") instanceof Number) {
            answer.put("expiresAfter", campaign.get("expiresAfter"));
        }
        return Reply.json(200, answer);
    }

    /**
     * claimReward: a pending reward for a campaign in the catalogue, with the conversionUrl the
     * app calls when the reward's condition is met (see conversion).
     */
    private Reply claimReward(Call call) {
        User user = requireCaller(call);
        int campaignId = (int) number(call.param("id"), -1);
        Map<String, Object> campaign = campaign(campaignId);
        Claim earlier = user.claims.get(campaignId);
        if (earlier != null && "COMPLETED".equals(earlier.status)) {
            return Reply.error(409, "This reward has already been earned.", 0);
        }
        Claim claim = claim(user, campaignId, call, "PENDING");
        Map<String, Object> answer = Json.object("id", campaignId, "claimId", claim.claimId,
                "claimedOn", StandInServer.iso(claim.claimedOn),
                "balance", money(user.balance),
                "rewardUrl", campaign.getOrDefault("rewardUrl", ""),
                "conversionUrl", call.baseUrl() + "conversion?claimId=" + claim.claimId);
        if (campaign.get("expiresAfter") instanceof Number) {
            answer.put("expiresAfter", campaign.get("expiresAfter"));
        }
        return Reply.json(200, answer);
    }

    /**
     * The conversionUrl handed out by claimReward (by claimId), or a catalogue campaign's (by
     * campaignId and token): completes the claim and credits its reward amount (status=PARTIAL,
     * sent for sponsored rewards, marks it earned, its sponsored data starting now); 410 for an
     * expired reward.
     */
    private Reply conversion(Call call) {
        int claimId = (int) number(call.param("claimId"), -1);
        int campaignId = (int) number(call.param("campaignId"), -1);
        User caller = caller(call);
        for (User user : users.values()) {
            for (Claim claim : user.claims.values()) {
                if (claim.claimId != claimId && (user != caller || claim.campaignId != campaignId)) {
                    continue;
                }
                if ("EXPIRED".equals(status(claim))) {
                    return Reply.error(410, "This reward has expired.", 0);
                }
                if ("PARTIAL".equalsIgnoreCase(call.param("status"))) {
                    if (!"PARTIAL".equals(claim.status) && !"COMPLETED".equals(claim.status)) {
                        claim.status = "PARTIAL";
                        claim.completedOn = StandInServer.now();
                        touch(user);
                    }
                } else if (!"COMPLETED".equals(claim.status)) {
                    claim.status = "COMPLETED";
                    claim.completedOn = StandInServer.now();
                    user.balance += rewardAmount(catalogueCampaigns().get(claim.campaignId));
                    touch(user);
                }
                return Reply.ok("claimId", claim.claimId, "status", claim.status, "balance", money(user.balance));
            }
        }
        return Reply.error(404, "No such claim.", 0);
    }

    /**
     * getRewardStatus: the caller's claim of each campaign id in "ids", in the statuses
     * CatalogManager.handleRewardsResponse reads: COMPLETED (with completedOn), PARTIAL (earned
     * at completedOn), EXPIRED; else PENDING, CLAIMED or NOT_CLAIMED.
     */
    private Reply getRewardStatus(Call call) {
        User user = requireCaller(call);
        List<Object> rewards = new ArrayList<>();
        for (int id : ids(call.param("ids"))) {
            Claim claim = user.claims.get(id);
            rewards.add(claim == null ? Json.object("id", id, "status", "NOT_CLAIMED") : claim.toJson(status(claim)));
        }
        return Reply.ok("rewards", rewards, "balance", money(user.balance));
    }

    /** campaignCompletionCallback: status 1 and completedOn for a claim of the caller, else 2. */
    private Reply campaignCompletionCallback(Call call) {
        User user = requireCaller(call);
        int claimId = (int) number(call.param("claimId"), -1);
        for (Claim claim : user.claims.values()) {
            if (claim.claimId == claimId) {
                if (claim.completedOn == 0) {
                    claim.completedOn = StandInServer.now();
                }
                claim.status = "COMPLETED";
                touch(user);
                return Reply.ok("status", 1, "claimId", claimId, "completedOn", StandInServer.iso(claim.completedOn));
            }
        }
        return Reply.ok("status", 2, "claimId", claimId);
    }

    /** promoRewardConversionCallback: converts earned bytes to balance at client.json's dataRatePerMb. */
    private Reply promoRewardConversionCallback(Call call) {
        User user = requireCaller(call);
        long earning = (long) number(call.param("earning"), -1);
        if (earning < 0) {
            return Reply.error(400, "earning must be a number of bytes.", 0);
        }
        double credit = earning / 1048576.0 * number(server.data("client.json").get("dataRatePerMb"), 0);
        user.balance += credit;
        return Reply.ok("adapter", call.param("adapter"), "earning", earning, "credited", money(credit),
                "balance", money(user.balance));
    }

    private Claim claim(User user, int campaignId, Call call, String status) {
        Claim claim = user.claims.get(campaignId);
        int claimId = (int) number(call.param("claimId"), 0);
        if (claim == null || claimId != claim.claimId) {
            claim = new Claim(nextClaimId++, campaignId, status);
            user.claims.put(campaignId, claim);
            touch(user);
        }
        claim.unsignedApp = "true".equals(call.param("isUnsignedApp"));
        return claim;
    }

    /** A claim's status; a reward still PENDING when its campaign's expiresAfter has passed is EXPIRED. */
    private String status(Claim claim) {
        return "PENDING".equals(claim.status) && rewardExpiry(claim) <= StandInServer.now() ? "EXPIRED" : claim.status;
    }

    private long rewardExpiry(Claim claim) {
        Map<String, Object> campaign = catalogueCampaigns().get(claim.campaignId);
        Object expiresAfter = campaign == null ? null : campaign.get("expiresAfter");
        return expiresAfter instanceof Number ? claim.claimedOn + ((Number) expiresAfter).longValue() * 1000 : Long.MAX_VALUE;
    }

    private long topupProcessingMillis() {
        return (long) (number(server.data("topups.json").get("processingSeconds"), 0) * 1000);
    }

    private Map<String, Object> campaign(int campaignId) {
        Map<String, Object> campaign = catalogueCampaigns().get(campaignId);
        if (campaign == null) {
            throw new Refusal(Reply.error(410, "This offer is no longer available.", 0));
        }
        return campaign;
    }

    private double rewardAmount(Map<String, Object> campaign) {
        for (String key : new String[]{"rewardAmount", "reward", "amount"}) {
            if (campaign != null && campaign.get(key) instanceof Number) {
                return ((Number) campaign.get(key)).doubleValue();
            }
        }
        return number(server.data("client.json").get("rewardAmount"), 0);
    }

    /**
     * Indexes catalog.json whatever its layout: a campaign is an object with a numeric "id" in an
     * array whose key names campaigns; a content is an object with a "packageName" and an id.
     */
    private Map<Integer, Map<String, Object>> catalogueCampaigns() {
        DataFile catalogue = server.dataFile("catalog.json");
        if (catalogue != indexedCatalogue) {
            indexedCatalogue = catalogue;
            catalogueCampaigns = new HashMap<>();
            cataloguePackages = new HashMap<>();
            index(catalogue == null ? null : catalogue.json, false);
        }
        return catalogueCampaigns;
    }

    @SuppressWarnings("unchecked")
    private void index(Object node, boolean inCampaigns) {
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            Object id = map.containsKey("id") ? map.get("id") : map.get("contentId");
            if (inCampaigns && map.get("id") instanceof Number) {
                catalogueCampaigns.putIfAbsent(((Number) map.get("id")).intValue(), map);
            }
            if (map.get("packageName") instanceof String && id instanceof Number) {
                cataloguePackages.putIfAbsent((String) map.get("packageName"), ((Number) id).intValue());
            }
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                boolean campaigns = entry.getKey().toLowerCase(Locale.ROOT).contains("campaign")
                        && entry.getValue() instanceof List;
                index(entry.getValue(), campaigns);
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                index(item, inCampaigns);
            }
        }
    }

    // ---- favourites, requests, metadata, usage, events ----

    /** setFavorite: adds or removes a content id from the caller's favourites. */
    private Reply setFavorite(Call call) {
        User user = requireCaller(call);
        int contentId = (int) number(call.param("contentId"), -1);
        if (contentId < 0) {
            return Reply.error(400, "contentId is required.", 0);
        }
        if ("true".equals(call.param("favoriteStatus"))) {
            user.favorites.add(contentId);
        } else {
            user.favorites.remove(contentId);
        }
        touch(user);
        return Reply.ok("contentId", contentId, "favoriteStatus", user.favorites.contains(contentId),
                "favorites", new ArrayList<>(user.favorites));
    }

    /** contentRequest: records the caller's request for an app. */
    private Reply contentRequest(Call call) {
        User user = requireCaller(call);
        String name = call.param("contentName");
        if (isEmpty(name)) {
            return Reply.error(400, "contentName is required.", 0);
        }
        user.contentRequests.add(Json.object("contentName", name, "contentUrl", call.param("contentUrl")));
        return Reply.ok("requestId", user.contentRequests.size(), "contentName", name);
    }

    /**
     * setMetadata: keeps the device and operator metadata; a "profile" becomes the user's profile,
     * which the answer is (the app stores it as USER_PROFILE) and later registrations return.
     */
    @SuppressWarnings("unchecked")
    private Reply setMetadata(Call call) {
        User user = requireCaller(call);
        user.metadata.putAll(call.json);
        user.metadata.remove("token");
        if (call.json.get("profile") instanceof Map) {
            user.profile = new LinkedHashMap<>((Map<String, Object>) call.json.get("profile"));
        }
        return Reply.json(200, user.profile == null ? new LinkedHashMap<>() : new LinkedHashMap<>(user.profile)).plain();
    }

    /** setUserdata: merges the "data" object into the caller's user data. */
    @SuppressWarnings("unchecked")
    private Reply setUserdata(Call call) {
        User user = requireCaller(call);
        if (!(call.json.get("data") instanceof Map)) {
            return Reply.error(400, "data must be an object.", 0);
        }
        user.userdata.putAll((Map<String, Object>) call.json.get("data"));
        return Reply.ok("data", user.userdata);
    }

    /**
     * setUsageStats (app and VPN), usageUpdates, setNativeUsage and the SDK's stats upload: keeps
     * the report and adds its byte counts to the caller's totals.
     */
    private Reply usageStats(Call call) {
        User user = requireCaller(call);
        Map<String, Object> report = new LinkedHashMap<>(call.json);
        report.remove("token");
        report.remove("accessToken");
        user.usage.add(report);
        long[] totals = new long[2];
        addBytes(report, totals);
        user.downlinkBytes += totals[0];
        user.uplinkBytes += totals[1];
        return Reply.ok("reports", user.usage.size(), "downlinkBytes", user.downlinkBytes, "uplinkBytes", user.uplinkBytes);
    }

    private void addBytes(Object node, long[] totals) {
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                String key = String.valueOf(entry.getKey());
                if (entry.getValue() instanceof Number && (key.equals("downlinkBytes") || key.equals("inBytes"))) {
                    totals[0] += ((Number) entry.getValue()).longValue();
                } else if (entry.getValue() instanceof Number && (key.equals("uplinkBytes") || key.equals("outBytes"))) {
                    totals[1] += ((Number) entry.getValue()).longValue();
                } else {
                    addBytes(entry.getValue(), totals);
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<?>) node) {
                addBytes(item, totals);
            }
        }
    }

    /** setSessionState (app and VPN): START or STOP. */
    private Reply setSessionState(Call call) {
        User user = requireCaller(call);
        String state = call.param("state");
        if (!"START".equals(state) && !"STOP".equals(state)) {
            return Reply.error(400, "state must be START or STOP.", 0);
        }
        user.sessionState = state;
        user.sessionChanges++;
        return Reply.ok("state", state, "changes", user.sessionChanges);
    }

    /** logEvent: keeps the events, with the caller's id when a token came with them. */
    private Reply logEvent(Call call) {
        User user = caller(call);
        server.recordEventUpload(call.body);
        List<Object> batch = call.json.get("events") instanceof List ? list(call.json.get("events"))
                : List.of(call.json);
        for (Object event : batch) {
            events.add(Json.object("userId", user == null ? null : user.id, "event", event));
        }
        return Reply.ok("accepted", batch.size(), "total", events.size());
    }

    // ---- top-ups ----

    /** getTopupDenominations: topups.json's operators and products, for one operator when "id" is given. */
    @SuppressWarnings("unchecked")
    private Reply getTopupDenominations(Call call) {
        caller(call);
        Map<String, Object> data = server.data("topups.json");
        String operator = call.param("id");
        List<Object> operators = new ArrayList<>();
        for (Object item : list(data.get("operators"))) {
            if (isEmpty(operator) || operator.equals(String.valueOf(((Map<String, Object>) item).get("id")))) {
                operators.add(item);
            }
        }
        List<Object> topups = new ArrayList<>();
        for (Object item : list(data.get("topups"))) {
            if (isEmpty(operator) || ((Map<String, Object>) item).containsKey(operator)) {
                topups.add(item);
            }
        }
        return Reply.ok("operators", operators, "topups", topups);
    }

    /**
     * topup: spends the caller's balance on a product of topups.json (operator "id", product
     * "type"), for an amount among the denominations it offers (see offers); a product marked
     * "pin" answers with a PIN and its instructions.
     */
    @SuppressWarnings("unchecked")
    private Reply topup(Call call) {
        User user = requireCaller(call);
        Map<String, Object> product = null;
        for (Object item : list(server.data("topups.json").get("topups"))) {
            Object products = ((Map<String, Object>) item).get(String.valueOf(call.param("id")));
            if (products instanceof Map && ((Map<String, Object>) products).get(call.param("type")) instanceof Map) {
                product = (Map<String, Object>) ((Map<String, Object>) products).get(call.param("type"));
            }
        }
        if (product == null) {
            return Reply.error(400, "This top-up is not offered.", 0);
        }
        String amountText = String.valueOf(call.param("amount")).replaceAll("[^0-9.]", "");
        double amount = amountText.isEmpty() ? -1 : Double.parseDouble(amountText);
        if (!offers(product, amount, call.param("shortCode"))) {
            return Reply.error(400, "This amount can't be topped up.", 0);
        }
        if (amount > user.balance + 1e-9) {
            return Reply.error(400, "Your balance is too low for this top-up.", 0);
        }
        user.balance -= amount;
        Topup topup = new Topup(nextTopupId++, amount, !isEmpty(call.param("shortCode")));
        user.topups.add(topup);
        touch(user);
        Map<String, Object> answer = Json.object("topupId", topup.id, "status", "PENDING",
                "balance", money(user.balance), "redeemedOn", StandInServer.iso(topup.created));
        if (Boolean.TRUE.equals(product.get("pin"))) {
            StringBuilder pin = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                pin.append(random.nextInt(10));
            }
            answer.put("pin", pin.toString());
            answer.put("instructions", String.valueOf(product.get("instructions")).replace("{pin}", pin));
        }
        return Reply.json(200, answer);
    }

    /**
     * The amounts a product offers, as the app reads them (amounts.AmountFilter): its
     * denominations; when it has ranges, those from min to max of a range at every step-th
     * position of the list (step 1: each one).
     */
    @SuppressWarnings("unchecked")
    private boolean offers(Map<String, Object> product, double amount, String code) {
        if (amount <= 0) {
            return false;
        }
        List<Object> denominations = list(product.get("denominations"));
        List<Object> ranges = list(product.get("ranges"));
        for (int i = 0; i < denominations.size(); i++) {
            Object item = denominations.get(i);
            Object value = item instanceof Map ? ((Map<String, Object>) item).get("amount") : item;
            boolean codeMatches = isEmpty(code) || (item instanceof Map && code.equals(((Map<String, Object>) item).get("code")));
            if (!(value instanceof Number) || ((Number) value).doubleValue() != amount || !codeMatches) {
                continue;
            }
            boolean inRange = ranges.isEmpty();
            for (Object each : ranges) {
                Map<String, Object> range = (Map<String, Object>) each;
                int step = (int) number(range.get("step"), 1);
                inRange |= step > 0 && i % step == 0 && amount >= number(range.get("min"), 0)
                        && amount <= number(range.get("max"), 0);
            }
            if (inRange) {
                return true;
            }
        }
        return false;
    }

    /** getTopupStatus: PENDING until topups.json's processingSeconds have passed, then COMPLETED. */
    private Reply getTopupStatus(Call call) {
        User user = requireCaller(call);
        long processing = topupProcessingMillis();
        List<Object> answers = new ArrayList<>();
        for (int id : ids(call.param("ids"))) {
            Topup found = null;
            for (Topup topup : user.topups) {
                found = topup.id == id ? topup : found;
            }
            if (found == null) {
                answers.add(Json.object("topupId", id, "status", "ERROR"));
            } else if (StandInServer.now() - found.created < processing) {
                answers.add(Json.object("topupId", id, "status", "PENDING", "amount", found.amount,
                        "redeemedOn", StandInServer.iso(found.created)));
            } else {
                answers.add(Json.object("topupId", id, "status", "COMPLETED", "amount", found.amount,
                        "redeemedOn", StandInServer.iso(found.created),
                        "completedOn", StandInServer.iso(found.created + processing)));
            }
        }
        return Reply.ok("balance", money(user.balance), "topups", answers);
    }

    // ---- subscriptions ----

    /** subscribeMCP: the operator bills the caller for a campaign in the catalogue. */
    private Reply subscribeMcp(Call call) {
        User user = requireCaller(call);
        int campaignId = (int) number(call.param("id"), -1);
        campaign(campaignId);
        if (isEmpty(call.param("serviceId"))) {
            return Reply.error(400, "serviceId is required.", 0);
        }
        for (Purchase purchase : purchases.values()) {
            if (purchase.ownerId == user.id && purchase.campaignId == campaignId && "ACTIVE".equals(purchase.status)
                    && purchase.expiringOn > StandInServer.now()) {
                return Reply.error(409, "You already have this subscription.", 0);
            }
        }
        Purchase purchase = newPurchase(user, campaignId, "ACTIVE", call.param("serviceId"));
        return Reply.json(200, purchase.toJson());
    }

    /**
     * mydataSubscribeOtp / subscribeMydataRequest: without "otp", opens a pending subscription and
     * sends its code by SMS; with "otp", the right code activates it and a wrong one gets 403.
     */
    private Reply subscribeWithOtp(Call call) {
        User user = requireCaller(call);
        int campaignId = (int) number(call.param("id"), -1);
        campaign(campaignId);
        String otp = call.param("otp");
        Purchase pending = null;
        for (Purchase purchase : purchases.values()) {
            if (purchase.ownerId == user.id && purchase.campaignId == campaignId && "PENDING".equals(purchase.status)) {
                pending = purchase;
            }
        }
        if (isEmpty(otp)) {
            if (pending == null) {
                pending = newPurchase(user, campaignId, "PENDING", null);
            }
            pending.productId = call.param("serviceId");
            pending.otp = String.format("%04d", random.nextInt(10000));
            server.sendSms(user.countryCode + user.phone, pending.otp, "Your Freeway subscription code is " + pending.otp);
            return Reply.json(200, pending.toJson());
        }
        if (pending == null) {
            return Reply.error(400, "No subscription is waiting for a code.", 0);
        }
        if (!otp.equals(pending.otp)) {
            return Reply.error(403, "The subscription code is not valid.", 0);
        }
        pending.status = "ACTIVE";
        touch(user);
        pending.purchasedOn = StandInServer.now();
        pending.expiringOn = pending.purchasedOn + subscriptionMillis(pending);
        return Reply.json(200, pending.toJson());
    }

    /** verifySubscriptionMCP: each purchase id in "subscriptionIds" as valid, pending, paused or invalid. */
    private Reply verifySubscriptionMcp(Call call) {
        User user = requireCaller(call);
        Map<String, Object> answer = Json.object("valid", new ArrayList<>(), "pending", new ArrayList<>(),
                "paused", new ArrayList<>(), "invalid", new ArrayList<>());
        for (int id : ids(call.param("subscriptionIds"))) {
            classify(user, id, answer);
        }
        return Reply.json(200, answer);
    }

    /** verifySubscription: the same for the store purchases in "activeSubscriptionIds". */
    private Reply verifySubscription(Call call) {
        User user = requireCaller(call);
        Map<String, Object> answer = Json.object("valid", new ArrayList<>(), "pending", new ArrayList<>(),
                "paused", new ArrayList<>(), "invalid", new ArrayList<>());
        for (int id : ids(call.param("activeSubscriptionIds"))) {
            classify(user, id, answer);
        }
        return Reply.json(200, answer);
    }

    /** Invalid codes are BundleErrorCode's: 100 not found, 101 expired, 103 moved to another user. */
    @SuppressWarnings("unchecked")
    private void classify(User user, int purchaseId, Map<String, Object> answer) {
        Purchase purchase = purchases.get(purchaseId);
        Map<String, Object> entry;
        String group;
        if (purchase == null) {
            group = "invalid";
            entry = Json.object("purchaseId", purchaseId, "code", 100, "message", "This subscription was not found.");
        } else if (purchase.ownerId != user.id) {
            group = "invalid";
            entry = Json.object("purchaseId", purchaseId, "code", 103, "message", "This subscription moved to another account.",
                    "transferredToUserId", purchase.ownerId);
        } else if ("PENDING".equals(purchase.status)) {
            group = "pending";
            entry = purchase.toJson();
        } else if (purchase.expiringOn <= StandInServer.now()) {
            group = "invalid";
            entry = Json.object("purchaseId", purchaseId, "code", 101, "message", "This subscription has expired.");
        } else {
            group = "valid";
            entry = purchase.toJson();
        }
        ((List<Object>) answer.get(group)).add(entry);
    }

    /**
     * purchaseSubscription: records a store purchase by its receipt's purchase token. A token
     * already held by another user moves to the caller (code 103 and the previous user).
     */
    @SuppressWarnings("unchecked")
    private Reply purchaseSubscription(Call call) {
        User user = requireCaller(call);
        int campaignId = (int) number(call.param("id"), -1);
        campaign(campaignId);
        Object receiptValue = call.json.get("receipt");
        Map<String, Object> receipt = receiptValue instanceof Map ? (Map<String, Object>) receiptValue
                : receiptValue instanceof String ? Json.parseObject((String) receiptValue) : new LinkedHashMap<>();
        Object token = receipt.containsKey("purchaseToken") ? receipt.get("purchaseToken") : receipt.get("orderId");
        if (token == null) {
            return Reply.error(400, "The receipt has no purchase token.", 0);
        }
        if (receipt.get("purchaseState") instanceof Number && ((Number) receipt.get("purchaseState")).intValue() != 0) {
            return Reply.error(400, "The purchase is not completed.", 0);
        }
        for (Purchase purchase : purchases.values()) {
            if (token.equals(purchase.receiptToken)) {
                Map<String, Object> answer = purchase.toJson();
                if (purchase.ownerId != user.id) {
                    answer.put("previousUserId", purchase.ownerId);
                    answer.put("code", 103);
                    touch(users.get(purchase.ownerId));
                    purchase.ownerId = user.id;
                    touch(user);
                    purchase.shareCount++;
                    answer.put("shareCount", purchase.shareCount);
                }
                return Reply.json(200, answer);
            }
        }
        Purchase purchase = newPurchase(user, campaignId, "ACTIVE",
                receipt.get("productId") == null ? null : String.valueOf(receipt.get("productId")));
        purchase.receiptToken = token;
        return Reply.json(200, purchase.toJson());
    }

    private Purchase newPurchase(User user, int campaignId, String status, String productId) {
        Purchase purchase = new Purchase(nextPurchaseId++, campaignId, user.id, status);
        purchase.productId = productId;
        purchase.expiringOn = purchase.purchasedOn + subscriptionMillis(purchase);
        purchases.put(purchase.id, purchase);
        touch(user);
        return purchase;
    }

    /** The bought product's "days" in the catalogue, or else client.json's subscriptionDays. */
    @SuppressWarnings("unchecked")
    private long subscriptionMillis(Purchase purchase) {
        double days = number(server.data("client.json").get("subscriptionDays"), 30);
        for (Object product : list(campaign(purchase.campaignId).get("products"))) {
            if (product instanceof Map && String.valueOf(((Map<String, Object>) product).get("productId")).equals(purchase.productId)) {
                days = number(((Map<String, Object>) product).get("days"), days);
            }
        }
        return (long) (days * 86400000L);
    }

    // ---- weather ----

    /** weather: a forecast from today on, for weather.json's place nearest to lat/long. */
    @SuppressWarnings("unchecked")
    private Reply weather(Call call) {
        requireCaller(call);
        double lat = number(call.param("lat"), Double.NaN);
        double lon = number(call.param("long"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return Reply.error(400, "lat and long are required.", 0);
        }
        Map<String, Object> data = server.data("weather.json");
        Map<String, Object> nearest = null;
        double best = Double.MAX_VALUE;
        for (Object item : list(data.get("places"))) {
            Map<String, Object> place = (Map<String, Object>) item;
            double distance = ContentHosts.distanceMeters(lat, lon, number(place.get("lat"), 0), number(place.get("long"), 0));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        if (nearest == null) {
            return Reply.error(404, "No weather for this place.", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(String.valueOf(data.getOrDefault("dateFormat", "yyyy-MM-dd HH:mm:ss")), Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long noon = StandInServer.now() / 86400000L * 86400000L + 43200000L;
        List<Object> days = list(nearest.get("days"));
        List<Object> forecast = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            Map<String, Object> day = (Map<String, Object>) days.get(i);
            double tempF = number(day.get("tempF"), 0);
            long time = noon + i * 86400000L;
            forecast.add(Json.object("td", time / 1000, "tdText", format.format(time),
                    "tempF", Json.object("temp", tempF),
                    "tempC", Json.object("temp", Math.round((tempF - 32) * 50 / 9.0) / 10.0),
                    "weatherIcon", day.get("icon")));
        }
        return Reply.ok("weatherForecast", forecast, "location", Json.object(
                "country", nearest.get("country"), "state", nearest.get("state"), "city", nearest.get("city"),
                "display", nearest.get("city") + ", " + nearest.get("country"), "countryCode", nearest.get("countryCode")));
    }

    // ---- VPN library and SDK ----

    /**
     * setManifest: the first call per user asks for a verification, later calls answer verified.
     * A device with no signed-in user yet (the SDK's check during sign-up) is not eligible (403).
     */
    private Reply setManifest(Call call) {
        if (call.token() == null) {
            return Reply.error(403, "No signed-in user to verify the manifest for.", 0);
        }
        User user = requireCaller(call);
        if (!user.manifestSet) {
            user.manifestSet = true;
            return Reply.ok("verifyManifest", true);
        }
        return Reply.ok("isVerified", true);
    }

    /** verifyManifest (SDK): verified once the manifest was set. */
    private Reply verifyManifest(Call call) {
        User user = requireCaller(call);
        return user.manifestSet ? Reply.ok("isVerified", true) : Reply.ok("verifyManifest", true);
    }

    /** getPackageIds: an id for each package name, the catalogue's content id where it has one. */
    private Reply getPackageIds(Call call) {
        requireCaller(call);
        String names = String.valueOf(call.param("packageNames"));
        List<Object> packages = names.trim().startsWith("[") ? list(Json.parse(names))
                : new ArrayList<>(List.of((Object[]) names.split(",")));
        catalogueCampaigns();
        Map<String, Object> ids = new LinkedHashMap<>();
        for (Object item : packages) {
            String name = String.valueOf(item).trim();
            Integer id = cataloguePackages.get(name);
            if (id == null) {
                id = packageIds.computeIfAbsent(name, key -> 50001 + packageIds.size());
            }
            ids.put(name, id);
        }
        return Reply.ok("packageIds", ids);
    }

    /**
     * checkEligibility (SDK): the caller's operator from client.json's "operators", found by the
     * request's operatorId or mcc/mnc, else the first one of the caller's country.
     */
    @SuppressWarnings("unchecked")
    private Reply checkEligibility(Call call) {
        User user = requireCaller(call);
        Map<String, Object> config = server.data("client.json");
        Map<String, Object> operator = null;
        for (Object item : list(config.get("operators"))) {
            Map<String, Object> candidate = (Map<String, Object>) item;
            boolean byId = call.param("operatorId") != null
                    && call.param("operatorId").equals(String.valueOf(candidate.get("operatorId")));
            boolean byCode = call.param("mcc") != null && call.param("mcc").equals(candidate.get("mcc"))
                    && String.valueOf(call.param("mnc")).equals(candidate.get("mnc"));
            boolean byCountry = call.param("operatorId") == null && call.param("mcc") == null
                    && user.countryCode != null && user.countryCode.equals(candidate.get("countryCode"));
            if (operator == null && (byId || byCode || byCountry)) {
                operator = candidate;
            }
        }
        if (operator == null || !countrySupported(user)) {
            return Reply.ok("isEligible", false, "operatorId", -1, "type", "NOT_SUPPORTED", "mode", "PRODUCTION");
        }
        return Reply.ok("isEligible", !"NOT_SUPPORTED".equals(operator.get("type")),
                "operatorId", operator.get("operatorId"), "type", operator.get("type"),
                "mode", operator.getOrDefault("mode", "PRODUCTION"),
                "operatorProxyEndpoints", config.getOrDefault("operatorProxyEndpoints", new LinkedHashMap<>()));
    }

    /** sdAuthorizeAppv2 (SDK): a proxy session for each request that carries a campaign token. */
    @SuppressWarnings("unchecked")
    private Reply sdAuthorizeApp(Call call) {
        Map<String, Object> proxy = (Map<String, Object>) server.data("client.json")
                .getOrDefault("authorizedProxy", new LinkedHashMap<>());
        List<Object> answers = new ArrayList<>();
        for (Object item : list(call.json.get("sdAuthReq"))) {
            Map<String, Object> request = (Map<String, Object>) item;
            boolean authorized = !isEmpty((String) request.get("campaignToken"));
            Map<String, Object> answer = Json.object("reqId", number(request.get("reqId"), 0),
                    "authRespCode", authorized ? 1200 : 1401);
            if (authorized) {
                answer.put("instanceId", UUID.randomUUID().toString());
                answer.put("httpsProxyIP", proxy.get("host"));
                answer.put("sdPort", proxy.get("port"));
                answer.put("revalidateBefore", StandInServer.now() / 1000 + 3600);
                answer.put("sessionVer", 1);
                answer.put("sessionId", nextSessionId++);
                answer.put("sessionToken", UUID.randomUUID().toString().replace("-", ""));
            }
            answers.add(answer);
        }
        return Reply.ok("statusCode", 200, "sdAuthResp", answers);
    }

    // ---- helpers ----

    /** The user the request's token names: null with no token, 401 for a token of no user. */
    private User caller(Call call) {
        String token = call.token();
        if (token == null) {
            return null;
        }
        User user = usersByToken.get(token);
        if (user == null) {
            throw new Refusal(Reply.error(401, "The access token is not valid.", 0));
        }
        return user;
    }

    private User requireCaller(Call call) {
        User user = caller(call);
        if (user == null) {
            throw new Refusal(Reply.error(401, "An access token is required.", 0));
        }
        return user;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static double number(Object value, double fallback) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? fallback : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    /** The ids in a list, a JSON array or any text of numbers ("12,13", "[12, 13]"). */
    private static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String part : String.valueOf(text).split("\\D+")) {
            if (!part.isEmpty()) {
                ids.add(Integer.parseInt(part));
            }
        }
        return ids;
    }

    /** A balance as the app stores it: a plain decimal string. */
    private static String money(double value) {
        return java.math.BigDecimal.valueOf(Math.round(value * 10000) / 10000.0).stripTrailingZeros().toPlainString();
    }

    /** If-Modified-Since as the app sends it ("yyyy-MM-dd HH:mm:ss" GMT or epoch millis) or HTTP dates. */
    private static long parseTime(String text) {
        if (isEmpty(text)) {
            return -1;
        }
        if (text.trim().matches("\\d+")) {
            return Long.parseLong(text.trim());
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "EEE, dd MMM yyyy HH:mm:ss zzz"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return -1;
    }

    private static final class User {
        final int id;
        String countryCode;
        String phone;
        String guid;
        String token;
        String deviceSecret;
        boolean testUser;
        boolean newUser = true;
        boolean manifestSet;
        /** When the state the catalogue shows last changed here. */
        long changed;
        double balance;
        long downlinkBytes;
        long uplinkBytes;
        String sessionState;
        int sessionChanges;
        Map<String, Object> profile;
        final Map<String, Object> metadata = new LinkedHashMap<>();
        final Map<String, Object> userdata = new LinkedHashMap<>();
        final Map<Integer, Claim> claims = new LinkedHashMap<>();
        final TreeSet<Integer> favorites = new TreeSet<>();
        final List<Topup> topups = new ArrayList<>();
        final List<Object> usage = new ArrayList<>();
        final List<Object> contentRequests = new ArrayList<>();

        User(int id) {
            this.id = id;
        }
    }

    private static final class Claim {
        final int claimId;
        final int campaignId;
        final long claimedOn = StandInServer.now();
        /** A reward's claim (claimReward), not an offer's (claimCampaign). */
        final boolean reward;
        String status;
        long completedOn;
        boolean unsignedApp;

        Claim(int claimId, int campaignId, String status) {
            this.claimId = claimId;
            this.campaignId = campaignId;
            this.status = status;
            this.reward = "PENDING".equals(status);
        }

        Map<String, Object> toJson(String status) {
            return Json.object("id", campaignId, "claimId", claimId, "status", status,
                    "claimedOn", StandInServer.iso(claimedOn),
                    "completedOn", completedOn == 0 ? null : StandInServer.iso(completedOn),
                    "isUnsignedApp", unsignedApp);
        }
    }

    private static final class Topup {
        final int id;
        final double amount;
        /** Picked by its denomination's code, which the app takes for a data top-up. */
        final boolean byCode;
        final long created = StandInServer.now();

        Topup(int id, double amount, boolean byCode) {
            this.id = id;
            this.amount = amount;
            this.byCode = byCode;
        }
    }

    private static final class Purchase {
        final int id;
        final int campaignId;
        int ownerId;
        String status;
        long purchasedOn = StandInServer.now();
        long expiringOn;
        int shareCount = 1;
        final int originalOwnerId;
        String otp;
        Object receiptToken;
        /** The product bought: the request's serviceId, or the receipt's productId. */
        String productId;

        Purchase(int id, int campaignId, int ownerId, String status) {
            this.id = id;
            this.campaignId = campaignId;
            this.ownerId = ownerId;
            this.originalOwnerId = ownerId;
            this.status = status;
        }

        Map<String, Object> toJson() {
            return Json.object("purchaseId", id, "id", campaignId, "status", status,
                    "purchasedOn", StandInServer.iso(purchasedOn), "expiringOn", StandInServer.iso(expiringOn),
                    "shareCount", shareCount, "originalPurchaseUserId", originalOwnerId);
        }
    }
}
