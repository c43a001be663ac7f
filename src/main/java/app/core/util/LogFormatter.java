package app.core.util;

public class LogFormatter {

    private static String prefix;
    private static boolean filterEnabled = false;

    public static String getPrefix() {
        return prefix;
    }

    public static String buildTag(String tag) {
        // Depth 3 skips appendCaller, buildTag and the Logger method, so the suffix names the code
        // that called Logger.
        return appendCaller(tag, 3);
    }

    public static void setPrefix(String prefix) {
        LogFormatter.prefix = prefix;
    }

    public static String formatMessage(LogModule module, String message) {
        // Produces "[prefix][code][message]", and a null prefix prints as "null". shouldLog reads
        // the code back after the second '[', so codes must stay three characters and the prefix
        // must not contain '['.
        return "[" + getPrefix() + "][" + module.getCode() + "][" + message + "]";
    }

    public static boolean shouldLog(String tag) {

        if (!filterEnabled) {
            return true;
        }

        boolean shouldLog = true;

        // Starting at index 1 skips the leading bracket.
        int start = tag.indexOf("[", 1);
        String moduleCode = tag.substring(start+1, start+4);

        // A tag whose code matches no module is logged.
        for(LogModule moduleToLog: LogModule.values()) {

            if(moduleToLog.getCode().equals(moduleCode))
            {
                shouldLog = moduleToLog.isEnabled();
                break;
            }

        }
        return shouldLog;
    }

    public static String appendCaller(String logText, int depth) {
        StackTraceElement[] sTE = (new Exception()).getStackTrace();
        int depth1 = depth;
        String method = "UNKNOWN";
        int line = -1;
        if (sTE != null && sTE.length >= depth1) {
            line = sTE[depth1].getLineNumber();
            method = sTE[depth1].getMethodName();
        }
        return logText + "[" + method + "][" + line + "]";
    }

    public enum LogModule {

        PHONE_CLIENT("PHC", true),
        COMMON_UI("CLB", true),
        SPON_LIB("SLB", true),
        VPN_LIB("VLB", true),
        SDK_LIB("SDK", true),
        JUTIL("JLB", true);


        private String code;
        private boolean enabled;

        LogModule(String code, boolean enabled) {
            this.code = code;
            this.enabled = enabled;
        }

        public String getCode() {
            return code;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
