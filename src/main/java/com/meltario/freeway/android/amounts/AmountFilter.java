/*
 * Turns a JSON array of reward amounts into AmountEntry objects, keeping only amounts that fall
 * inside optional ranges and under an optional cap. filter looks at the first element to choose
 * filterAmounts for arrays of objects or collectAmounts for arrays of plain numbers. Both methods
 * append to the list held in the amounts field and return that same list, so entries from earlier
 * calls on the same instance stay in it. A max of -1 means no cap.
 */
package com.meltario.freeway.android.amounts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmountFilter {

    /**
     * Holds one kept amount; value is always set, while code, name and data are filled only when
     * the source entry is a JSON object and mode is 1.
     */
    public static class AmountEntry {

        private Double amount;
        private String code;
        private String name;
        private long data;
        private Double value;

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }

        public Double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Code : " + code + " Name : " + name + " Amount : " + amount + " Data : " + data + " value : " + value;
        }

        public long getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        public void setData(long data) {
            this.data = data;
        }

        public void setValue(Double value) {
            this.value = value;
        }

    }

    /**
     * Shared result list: each filtering method appends here and returns it, so callers also see
     * results from earlier calls on this instance.
     */
    List<AmountEntry> amounts = new ArrayList<>();

    /**
     * For each range, reads every step-th element from index 0 and keeps it if its "amount" lies
     * between the range min and the range max capped by max. An amount that matches several ranges
     * is added once per range. Without ranges, each object whose amount does not exceed max is
     * kept.
     */
    public List<AmountEntry> filterAmounts(JSONArray rewardAmounts,
                                           JSONArray rewardAmountRanges,
                                           int min, int max, int mode) {
        if(rewardAmounts != null && rewardAmounts.length() > 0) {

            if(rewardAmountRanges != null && rewardAmountRanges.length() > 0) {
                for(int j=0; j < rewardAmountRanges.length(); j++) {
                    JSONObject rewardAmountRange = rewardAmountRanges.optJSONObject(j);

                    int amountFrom = rewardAmountRange.optInt("min");
                    // Caps the range top at max unless max is -1: a range max of 50 with max 30
                    // gives 30, and with max -1 it stays 50.
                    int amountTo = rewardAmountRange.optInt("max") > max && max != -1 ? max: rewardAmountRange.optInt("max");
                    // A missing or zero step becomes 1 so the loop always advances; step 2 reads
                    // indices 0, 2, 4 and so on, whatever the amount values are.
                    int step = Math.max(1, rewardAmountRange.optInt("step"));

                    for(int i=0; i<rewardAmounts.length(); i += step) {
                        JSONObject amount = rewardAmounts.optJSONObject(i);
                        // Elements that are not JSON objects are skipped.
                        if(amount == null)
                            continue;

                        double value = amount.optDouble("amount");
                        if(value >= amountFrom && value <= amountTo) {
                            AmountEntry amountEntry = new AmountEntry();
                            if(mode == 1) {
                                amountEntry.setCode(amount.optString("code"));
                                amountEntry.setName(amount.optString("name"));
                                amountEntry.setData(amount.optLong("data"));
                            }
                            amountEntry.setValue(value);
                            amounts.add(amountEntry);
                        }
                    }

                }
            }else{
                int style = mode;
                for (int i = 0; i < rewardAmounts.length(); i++) {
                    JSONObject amount = rewardAmounts.optJSONObject(i);
                    if(amount == null)
                        continue;

                    double value = amount.optDouble("amount");
                    // Unlike the range path, there is no lower bound here, and an element over the
                    // cap is skipped without ending the loop.
                    if (max != -1 && value > max) {
                        continue;
                    }else{
                        AmountEntry amountEntry = new AmountEntry();
                        if(style == 1) {
                            amountEntry.setCode(amount.optString("code"));
                            amountEntry.setName(amount.optString("name"));
                            amountEntry.setData(amount.optLong("data"));
                        }
                        amountEntry.setValue(amount.optDouble("amount"));
                        amounts.add(amountEntry);
                    }

                }
            }
        }

        return amounts;
    }


    // Amounts may be given as JSON objects or as plain numbers.
    public List<AmountEntry> filter(JSONArray rewardAmounts,
                                        JSONArray rewardAmountRanges,
                                        int min, int max, int mode) {
        // Only the first element decides: [{"amount":5}] goes to filterAmounts and [5, 10] to
        // collectAmounts. A null or empty array also goes to collectAmounts, which returns the
        // list unchanged.
        boolean isArrayOfObjects = rewardAmounts != null && rewardAmounts.length() > 0 && rewardAmounts.optJSONObject(0) != null;

        if(isArrayOfObjects) {
            return filterAmounts(rewardAmounts,
                    rewardAmountRanges, min, max, mode);

        }else{
            return collectAmounts(rewardAmounts,
                    rewardAmountRanges, min, max);
        }
    }


    /**
     * Does the same filtering for an array of plain numbers, but sets only value. The scan stops
     * at the first value read above the upper bound, so later values are not examined.
     */
    public List<AmountEntry> collectAmounts(JSONArray amounts,
                                                 JSONArray rewardAmountRanges,
                                                 int min, int max) {

        if(amounts == null || amounts.length() <= 0) {
            return this.amounts;
        }

        if(rewardAmountRanges != null && amounts != null && amounts.length() > 0 && rewardAmountRanges.length() > 0) {

            for(int j=0; j < rewardAmountRanges.length(); j++) {
                JSONObject amountRange = rewardAmountRanges.optJSONObject(j);

                int amountFrom = amountRange.optInt("min");
                int amountTo = amountRange.optInt("max") > max && max != -1 ? max: amountRange.optInt("max");
                int step = Math.max(1, amountRange.optInt("step"));

                // Reads the last element as an int. A range whose min exceeds it yields nothing,
                // because the check at the top of the loop breaks on the first pass.
                int lastValue = amounts.optInt(amounts.length() - 1);
                for(int i=0; i< amounts.length(); i += step) {
                    double value = amounts.optDouble(i);

                    if(amountFrom > lastValue)
                        break;

                    // Breaking rather than skipping means values after the first over-range one
                    // are never examined: with step 1, [5, 40, 20] and range 0..30 add only 5.
                    if(value > amountTo) {
                        break;
                    }else if(value >= amountFrom && value <= amountTo) {
                        AmountEntry amountEntry = new AmountEntry();
                        amountEntry.setValue(value);
                        this.amounts.add(amountEntry);
                    }
                }

            }
        }else{

            for (int i = 0; i < amounts.length(); i++) {
                double value = amounts.optDouble(i);
                // Stops at the first value above max: [5, 10, 20, 15] with max 12 yields 5 and 10,
                // and 15 is never reached.
                if (max != -1 && value > max) {
                    break;
                }else{
                    AmountEntry amountEntry = new AmountEntry();
                    amountEntry.setValue(value);
                    this.amounts.add(amountEntry);
                }

            }
        }


        return this.amounts;
    }

}
