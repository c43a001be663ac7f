/*
 * Static, process-wide registry of carrier types. setOperatorList parses a bracketed,
 * comma-separated code list into allowedTypes, but only when the list text changes. After
 * markPendingRefresh, the next pollType copies allowedTypes into activeTypes and then hands types
 * out one at a time, with NONE meaning the queue is empty. containsType and isQueueEmpty read
 * allowedTypes, while peekType and hasActiveTypes read activeTypes.
 */
package com.meltario.freewaysdk.android;

import android.text.TextUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CarrierRegistry {

    /**
     * Carrier types keyed by the numeric codes the operator list uses; NONE's -1 marks that no
     * type is available.
     */
    public enum CarrierType {
        NONE(-1),
        ATT(1),
        GENERIC(2),
        VERIZON(1003),
        FREEWAY_CONNECTOR(1004);

        private int code;

        CarrierType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over values(). An unknown code such as 7 gets null, not NONE, and
         * parseOperatorList relies on that to skip it.
         */
        public static CarrierType fromCode(int code) {
            for (CarrierType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Types from the last accepted operator list, in first-seen order and without duplicates.
     */
    private static Queue<CarrierType> allowedTypes = new ConcurrentLinkedQueue<>();
    /**
     * Working queue that pollType drains. It is replaced as a whole on refresh rather than
     * refilled, so once emptied it stays empty until the next markPendingRefresh.
     */
    private static Queue<CarrierType> activeTypes = new ConcurrentLinkedQueue<>();
    private static boolean pendingRefresh = false;
    private static String lastOperatorList;

    /**
     * Applies a pending refresh first, then removes and returns the head. With allowed codes [1,
     * 2], successive calls yield the types for 1 and 2, then NONE until another refresh.
     */
    public static CarrierType pollType() {
        if (pendingRefresh) {
            refreshActiveTypes();
        }

        CarrierType typeToReturn = (activeTypes == null) ? null : activeTypes.poll();
        return (typeToReturn == null) ? CarrierType.NONE : typeToReturn;
    }

    /**
     * Parses a list of carrier codes such as "[1, 2]" into the queue of allowed CarrierTypes.
     * Unknown codes and entries that are not numbers are skipped.
     */
    private static void parseOperatorList(String operatorList) {
        // Cleared even when the new list is empty, so an empty list leaves no allowed types.
        allowedTypes.clear();
        if (!TextUtils.isEmpty(operatorList)) {
            // Example: "[1, 1004, x, 1]" splits into "1", " 1004", " x", " 1". After trimming, "x"
            // fails to parse and is logged, and the second 1 is skipped as a duplicate, leaving
            // two types.
            String[] operators = operatorList.replace("[", "")
                .replace("]","").split(",");
            if (operators != null && operators.length > 0){
                for (int index = 0; index < operators.length; index++) {
                    String strOperator = operators[index].trim();
                    if (!TextUtils.isEmpty(strOperator)) {
                        try {
                            Integer opcode = Integer.parseInt(strOperator);
                            if (opcode != null) {
                                CarrierType carrierType = CarrierType.fromCode(opcode);
                                // Don't add duplicates to the queue
                                if (carrierType != null && !allowedTypes.contains(carrierType)) {
                                    allowedTypes.add(carrierType);
                                }
                            }
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike pollType, this does not apply a pending refresh, so right after markPendingRefresh it
     * still reports the old queue.
     */
    public static CarrierType peekType() {
        CarrierType typeToReturn = (activeTypes == null) ? null : activeTypes.peek();
        return (typeToReturn == null) ? CarrierType.NONE : typeToReturn;
    }

    public static void markPendingRefresh() {
        pendingRefresh = true;
    }

    public static boolean hasActiveTypes() {
        return activeTypes != null && activeTypes.size() > 0;
    }

    /**
     * Copies the allowed types into the queue that carrier types are taken from.
     */
    private static void refreshActiveTypes() {
        // The flag is checked again here, so a call without a pending request leaves the current
        // queue untouched.
        if (pendingRefresh) {
            // The new queue is built from the elements of allowedTypes at this moment, so later
            // parses do not change a queue that is already being polled.
            activeTypes = new ConcurrentLinkedQueue<>(allowedTypes);
            pendingRefresh = false;
        }
    }

    /**
     * Returns true and reparses only when the text differs from the last accepted list. Null and
     * empty count as equal, so clearing an already empty list returns false. activeTypes is not
     * touched; that needs markPendingRefresh.
     */
    public static boolean setOperatorList(String operatorList) {
        boolean result = false;

        result = !sameOrBothEmpty(operatorList, lastOperatorList);

        if (result) {
            lastOperatorList = operatorList;
            parseOperatorList(lastOperatorList);
        }
        return result;
    }

    /**
     * True when both strings are null or empty, or both hold the same non-empty text.
     */
    private static boolean sameOrBothEmpty(String str1, String str2) {
        return ((TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2))
            || (!TextUtils.isEmpty(str1) && str1.equals(str2)));
    }

    public static boolean containsType(CarrierType carrierType) {
        return carrierType != null && allowedTypes != null && allowedTypes.contains(carrierType);
    }

    public static boolean isQueueEmpty() {
        return allowedTypes == null || allowedTypes.isEmpty();
    }
}
