package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.server.StandInServer.Call;
import stubs.server.StandInServer.Reply;

/**
 * Part of the server stand-in (see StandInServer): the fixed hosts that the code names for
 * content. cdn.example (FeaturedImageUrlResolver: images.json and the images it lists, from
 * data/images.json; any file of data/cdn/ with its Content-Length, e.g. the catalogue's icons and
 * the sponsored app downloads of download.AppDownloader), www.triposo.com (TriposoManager: points of interest near a
 * place, from data/places.json), roam.acmetel.example (MpccActivationHandler: the operator's
 * redirect to its roaming-pack portal, whose config.js points back here, and the portal's
 * subscriptions API, packs from data/roaming.json), whatismyip.akamai.com (the SDK's
 * PublicIpHelper) and the short-link hosts links.example / invite-links.example.
 */
final class ContentHosts {

    /** The host names stubs/hosts maps to 127.0.0.1 (and the TLS key's names). */
    static final String[] FIXED_HOSTS = {
            "apis.cm.carrier-a.example", "apis.cm.carrier-b.example",
            "fedapis.cm.carrier-a.example", "fedapis.cm.carrier-b.example",
            "apis.sdk.example", "apis.test.sdk.example",
            "sdkapis.cm.carrierone.example", "sdkapis.cm.carriertwo.example",
            "cdn.example", "www.triposo.com", "roam.acmetel.example", "whatismyip.akamai.com",
            "links.example", "invite-links.example"};

    private final StandInServer server;
    private final Map<String, String> roamingTokens = new HashMap<>();
    private final Map<String, Set<String>> activePacks = new HashMap<>();
    private final Map<String, Double> roamingBalances = new HashMap<>();

    ContentHosts(StandInServer server) {
        this.server = server;
    }

    /** The answer of a content host, or null when the request is for the web API. */
    synchronized Reply route(Call call) {
        switch (call.host) {
            case "whatismyip.akamai.com":
                return Reply.text(200, "text/plain", call.remoteAddress);
            case "cdn.example":
                return cdn(call);
            case "www.triposo.com":
                return pointsOfInterest(call);
            case "links.example":
            case "invite-links.example":
                return shortLink(call);
            case "roam.acmetel.example":
                if (call.path.equals("/") || call.path.isEmpty()) {
                    return operatorRedirect(call);
                }
                break;
            default:
                break;
        }
        return call.path.startsWith("/roam/") ? roamingPortal(call) : null;
    }

    private Reply cdn(Call call) {
        if (call.path.equals("/images.json")) {
            StandInServer.DataFile images = server.dataFile("images.json");
            return images == null ? notFound(call) : Reply.text(200, "application/json", images.text);
        }
        File file = new File(new File(server.dataDir(), "cdn"), call.path);
        if (call.path.contains("..") || !file.isFile()) {
            return notFound(call);
        }
        try {
            String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                    : Files.probeContentType(file.toPath());
            return Reply.bytes(type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * local_highlights.json: the points of data/places.json within max_distance metres of
     * latitude/longitude that carry one of tag_labels, nearest first, grouped by tag.
     */
    @SuppressWarnings("unchecked")
    private Reply pointsOfInterest(Call call) {
        if (!call.path.endsWith("/local_highlights.json")) {
            return notFound(call);
        }
        double lat = Api.number(call.param("latitude"), Double.NaN);
        double lon = Api.number(call.param("longitude"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return Reply.error(400, "latitude and longitude are required.", 0);
        }
        double maxDistance = Api.number(call.param("max_distance"), 5000);
        Set<String> labels = new LinkedHashSet<>(List.of(String.valueOf(call.param("tag_labels")).split("\\|")));
        Map<String, Object> data = server.data("places.json");
        Map<String, Object> tagNames = data.get("tags") instanceof Map ? (Map<String, Object>) data.get("tags") : new HashMap<>();
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Object item : Api.list(data.get("pois"))) {
            Map<String, Object> poi = new LinkedHashMap<>((Map<String, Object>) item);
            Map<String, Object> where = (Map<String, Object>) poi.getOrDefault("coordinates", new HashMap<>());
            double distance = distanceMeters(lat, lon, Api.number(where.get("latitude"), 0), Api.number(where.get("longitude"), 0));
            List<Object> poiLabels = Api.list(poi.remove("tag_labels"));
            poiLabels.retainAll(labels);
            if (distance <= maxDistance && !poiLabels.isEmpty()) {
                poi.put("distance", Math.round(distance));
                poi.put("tag_labels", poiLabels);
                pois.add(poi);
            }
        }
        pois.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
        List<Object> divisions = new ArrayList<>();
        for (String label : labels) {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> poi : pois) {
                if (((List<Object>) poi.get("tag_labels")).contains(label)) {
                    ids.add(poi.get("id"));
                }
            }
            if (!ids.isEmpty()) {
                divisions.add(Json.object("tag_name", tagNames.getOrDefault(label, label), "tag_label", label, "poi_ids", ids));
            }
        }
        pois.forEach(poi -> poi.remove("tag_labels"));
        return Reply.ok("results", List.of(Json.object("poi_division", divisions, "pois", pois))).plain();
    }

    /** links.example/<name> goes where client.json's shortLinks say; invite-links.example/?link= to its link. */
    private Reply shortLink(Call call) {
        Object target = call.host.equals("invite-links.example") ? call.param("link")
                : ((Map<?, ?>) server.data("client.json").getOrDefault("shortLinks", new HashMap<>())).get(call.path.substring(1));
        if (target == null) {
            return notFound(call);
        }
        return Reply.text(302, "text/plain", "").header("Location", target.toString());
    }

    /**
     * The operator's redirect that MpccActivationHandler follows by hand: a 302 to the roaming
     * portal, whose query names the subscriber (here, by the caller's address).
     */
    private Reply operatorRedirect(Call call) {
        String location = call.scheme + "://" + call.authority + "/roam/portal/index.html?m=s&sub=" + call.remoteAddress;
        return Reply.text(302, "text/plain", "").header("Location", location);
    }

    /**
     * The roaming portal: config.js names the server URL; subscriptions/usage gives a token for
     * the subscriber named in "msg"; active and available list packs; activate adds one. Answers
     * carry the portal's result codes (MpccActivationHandler.MpccError): 0 success, 53 token
     * expired, 55 invalid subscriber, 1001030 invalid plan, 1001032 already subscribed, 1001033
     * insufficient balance.
     */
    @SuppressWarnings("unchecked")
    private Reply roamingPortal(Call call) {
        if (call.path.equals("/roam/portal/config.js")) {
            return Reply.text(200, "application/javascript",
                    "var config = {\n  serverUrl : \"" + call.scheme + "://" + call.authority + "/roam\"\n};\n");
        }
        String operation = call.path.substring(call.path.lastIndexOf('/') + 1);
        Map<String, Object> data = server.data("roaming.json");
        if (operation.equals("usage")) {
            String message = String.valueOf(call.param("msg"));
            int at = message.indexOf("sub=");
            if (at < 0) {
                return Reply.ok("code", 55).plain();
            }
            String subscriber = message.substring(at + 4).split("&")[0];
            String token = UUID.randomUUID().toString();
            roamingTokens.put(token, subscriber);
            roamingBalances.putIfAbsent(subscriber, Api.number(data.get("subscriberBalance"), 0));
            return Reply.ok("code", 0, "token", token).plain();
        }
        String subscriber = roamingTokens.get(call.param("token"));
        if (subscriber == null) {
            return Reply.ok("code", 53).plain();
        }
        Set<String> active = activePacks.computeIfAbsent(subscriber, key -> new LinkedHashSet<>());
        Map<String, Map<String, Object>> packs = new LinkedHashMap<>();
        for (Object item : Api.list(data.get("packs"))) {
            Map<String, Object> pack = (Map<String, Object>) item;
            packs.put(String.valueOf(pack.get("packageCode")), pack);
        }
        switch (operation) {
            case "active":
            case "available":
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> pack : packs.values()) {
                    if (active.contains(String.valueOf(pack.get("packageCode"))) == operation.equals("active")) {
                        list.add(Json.object("packageCode", pack.get("packageCode"), "info", "<name>" + pack.get("name")
                                + "</name><price>" + pack.get("price") + "</price><validity>" + pack.get("validity") + "</validity>"));
                    }
                }
                return Reply.ok("code", 0, "list", list).plain();
            case "activate":
                String code = String.valueOf(call.param("packageCode"));
                Map<String, Object> pack = packs.get(code);
                if (pack == null) {
                    return Reply.ok("code", 1001030).plain();
                }
                if (active.contains(code)) {
                    return Reply.ok("code", 1001032).plain();
                }
                double price = "free".equalsIgnoreCase(String.valueOf(pack.get("price"))) ? 0 : Api.number(pack.get("price"), 0);
                if (price > roamingBalances.get(subscriber)) {
                    return Reply.ok("code", 1001033).plain();
                }
                roamingBalances.put(subscriber, roamingBalances.get(subscriber) - price);
                active.add(code);
                return Reply.ok("code", 0, "packageCode", code).plain();
            default:
                return notFound(call);
        }
    }

    private static Reply notFound(Call call) {
        return Reply.error(404, "Not found: " + call.host + call.path, 0).plain();
    }

    /** Great-circle distance in metres. */
    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
