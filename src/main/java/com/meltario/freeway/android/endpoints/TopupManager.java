/*
 * Holds topup operators and their allowed amounts, parsed by load() into a lazily created
 * singleton. Operators are parsed first because each topup type's zone comes from the operator
 * whose id matches it, and AmountFilter checks every amount list against min and max limits read
 * from preferences. Two JSON shapes are accepted: a "topups" array keyed by topup type and
 * operator, or a flat object whose amounts are stored under "-1". Until load() runs with non-null
 * JSON, the getters return empty lists and findTopupKey returns null.
 */
package com.meltario.freeway.android.endpoints;

import android.text.TextUtils;

import app.binding.Injector;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.amounts.AmountFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupManager {

    private static TopupManager instance;

    public static TopupManager getInstance() {
        if (instance == null) {
            instance = new TopupManager();
        }
        return instance;
    }

    private List<Operator> operators = null;
    /**
     * Merged amounts per topup type, sorted ascending; the key "-1" holds the flat-shape list.
     */
    private Map<String, List<AmountFilter.AmountEntry>> denominationsByTopup = null;
    /**
     * For each topup type, each operator key's own filtered amounts, in filter order.
     */
    private Map<String, Map<String, List<AmountFilter.AmountEntry>>> denominationsByTopupAndOperator = null;
    /**
     * Stays -1 until loadLimits() reads the stored limits at the start of each load().
     */
    private int minTopup = -1;
    private int maxTopup = -1;
    private PreferenceHelper settings = Injector.get(PreferenceHelper.class);
    private boolean loaded = false;

    private void loadLimits() {
        minTopup = settings.getInt(PreferenceHelper.PrefKey.MIN_TOPUP, true);
        maxTopup = settings.getInt(PreferenceHelper.PrefKey.MAX_TOPUP, true);
    }

    public void load(JSONObject json) {
        // Limits are refreshed even when json is null, though nothing else changes then.
        loadLimits();
        if (json != null) {
            denominationsByTopup = new HashMap<>();
            denominationsByTopupAndOperator = new HashMap<>();

            // Runs before the topups block because getOperatorType() looks up zones in this list;
            // if the key is absent, the list from an earlier load is kept.
            if (json.has("operators")) {
                JSONArray operatorJson = json.optJSONArray("operators");
                operators = new ArrayList<>();
                for (int i = 0; i < operatorJson.length(); i++) {
                    operators.add(new Operator(operatorJson.optJSONObject(i)));
                }
            }

            if (json.has("topups")) {
                JSONArray topupTypes = json.optJSONArray("topups");
                for (int i = 0; i < topupTypes.length(); i++) {
                    JSONObject topupJson = topupTypes.optJSONObject(i);
                    // Only the first key of each entry is used, e.g.
                    // {"tz1":{"opA":{...},"opB":{...}}} gives topup type "tz1" with operators opA
                    // and opB.
                    String key = (String)topupJson.keys().next();
                    JSONObject denominationJson = topupJson.optJSONObject(key);
                    if (denominationJson != null) {
                        int zone = getOperatorType(key);
                        List<AmountFilter.AmountEntry> amounts = new ArrayList<>();
                        Map<String, List<AmountFilter.AmountEntry>> operatorAmounts = new HashMap<>();
                        for (Iterator<String> opKeys = denominationJson.keys(); opKeys.hasNext();) {
                            String opKey = opKeys.next();
                            JSONObject amountsJson = denominationJson.optJSONObject(opKey);
                            List<AmountFilter.AmountEntry> operatorAmountsList = parseDenominations(amountsJson, zone);
                            amounts.addAll(operatorAmountsList);
                            operatorAmounts.put(opKey, operatorAmountsList);
                        }
                        // Only the merged list is sorted; per-operator lists keep AmountFilter's
                        // order.
                        Collections.sort(amounts, new DenominationComparator());
                        denominationsByTopup.put(key, amounts);
                        denominationsByTopupAndOperator.put(key, operatorAmounts);
                    }
                }
            } else {
                // Without a "topups" array, the whole object is one denomination block with zone
                // 0.
                List<AmountFilter.AmountEntry> amounts = parseDenominations(json, 0);
                denominationsByTopup.put("-1", amounts);
            }
            loaded = true;
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the type of the operator whose id equals key ignoring case (the last such one if
     * several match), or 0 when none match or no operators are loaded.
     */
    private int getOperatorType(String key) {
        int type = 0;
        if (operators != null && operators.size() > 0) {
            for (Operator operator : operators) {
                if (operator.getId().equalsIgnoreCase(key)) {
                    type = operator.getType();
                }
            }
        }
        return type;
    }

    /**
     * Returns the operator key whose amounts under the given topup type contain exactly this
     * value, or null. The break only leaves the inner loop, so when several operators carry the
     * amount, the one iterated last in the HashMap wins.
     */
    public String findTopupKey(String topupType, double amount) {
        String foundOperator = null;
        if (denominationsByTopupAndOperator != null) {
            Map<String, List<AmountFilter.AmountEntry>> denominations = denominationsByTopupAndOperator.get(topupType);
            if (denominations != null) {
                for (Map.Entry<String, List<AmountFilter.AmountEntry>> entry : denominations.entrySet()) {
                    for (AmountFilter.AmountEntry value: entry.getValue()) {
                        if (value != null && value.getValue().doubleValue() == amount) {
                            foundOperator = entry.getKey();
                            break;
                        }
                    }
                }
            }
        }
        return foundOperator;
    }

    public List<Operator> getOperators() {
        List<Operator> ops = new ArrayList<>();
        if (operators != null) {
            ops.addAll(operators);
        }
        return ops;
    }

    /**
     * An empty or null type maps to "-1", the key used by the flat JSON shape.
     */
    public List<AmountFilter.AmountEntry> getDenominations(String topupType) {
        if (TextUtils.isEmpty(topupType)) {
            topupType = "-1";
        }
        List<AmountFilter.AmountEntry> tempCopy = new ArrayList<>();
        if (denominationsByTopup != null && denominationsByTopup.get(topupType) != null) {
            tempCopy.addAll(denominationsByTopup.get(topupType));
        }
        return tempCopy;
    }

    /**
     * Absent "denominations" or "ranges" arrays reach AmountFilter as null; the current min, max
     * and zone are passed along.
     */
    private List<AmountFilter.AmountEntry> parseDenominations(JSONObject json, int zone) {
        List<AmountFilter.AmountEntry> denominations = new ArrayList<>();
        JSONArray amountList = json.optJSONArray("denominations");
        JSONArray amountRanges = json.optJSONArray("ranges");

        AmountFilter filter = new AmountFilter();
        denominations = filter.filter(amountList, amountRanges, minTopup, maxTopup, zone);

        return denominations;
    }

    public static class Operator {
        private String id = "";
        private String name = "";
        private int type = 0;

        public Operator() {
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /**
         * Missing fields fall back to "" and 0 through optString and optInt.
         */
        public Operator(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            type = json.optInt("type");
        }
    }

    /**
     * Orders entries ascending by their numeric value.
     */
    class DenominationComparator implements Comparator<AmountFilter.AmountEntry> {
        @Override
        public int compare(AmountFilter.AmountEntry o1, AmountFilter.AmountEntry o2) {
            return o1.getValue().compareTo(o2.getValue());
        }
    }
}
