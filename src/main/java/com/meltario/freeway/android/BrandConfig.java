package com.meltario.freeway.android;

import android.content.Context;

import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import vms.com.vn.mobifonego.R;

import com.clevertap.android.sdk.l;

/**
 * Holds the build's brand and derives brand-specific settings from it. Brand is chosen once, when
 * the class loads.
 */
public class BrandConfig
{
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, BrandConfig.class.getSimpleName());
    public static Brand brand = Brand.MELTARIO;
    private static BrandConfig.BuildType buildType;

    // Selects the brand matching the configured flavor name.
    static
    {
        // Only the VODACOM_DATAPASS check uses the display name; the others compare the constant
        // name, ignoring case. If nothing matches, brand stays MELTARIO.
        if (Brand.MOBIFONEGO.name().equalsIgnoreCase("brandalpha"))
            brand = Brand.MOBIFONEGO;
        else if (Brand.ROAMFREE.name().equalsIgnoreCase("brandalpha"))
            brand = Brand.ROAMFREE;
        else if (Brand.ZRONET.name().equalsIgnoreCase("brandalpha"))
            brand = Brand.ZRONET;
        else if (Brand.VODACOM_DATAPASS.getDisplayName().equalsIgnoreCase("brandalpha"))
            brand = Brand.VODACOM_DATAPASS;
        else if (Brand.MYDATA.name().equalsIgnoreCase("brandalpha"))
            brand = Brand.MYDATA;
    }

    public static Brand getBrand()
    {
        return brand;
    }

    public static void initialize(PreferenceHelper preferences)
    {
        // The brand-specific call runs first. After it, every brand sets clevertapEnabled and
        // refreshes the token.
        switch (getBrand())
        {
            case MOBIFONEGO:
                l.a("YOUR_CLEVERTAP_ACCOUNT_ID_A", "YOUR_CLEVERTAP_TOKEN_A");
                break;
            case ZRONET:
                l.a("", "");
                break;
            case ROAMFREE:
                l.a("", "");
                break;
            case VODACOM_DATAPASS:
                l.a("", "");
                break;
            case MYDATA:
                l.a("YOUR_CLEVERTAP_ACCOUNT_ID_B", "YOUR_CLEVERTAP_TOKEN_B");
                break;
            default:
                l.a("", "");
                break;
        }
        AppUtils.clevertapEnabled = true;
        FcmTokenService.refreshToken(AppContext.getContext());
    }

    public static boolean isNotMobifonego()
    {
        boolean bool = true;
        switch (getBrand())
        {
            case MOBIFONEGO:
                bool = false;
                break;
            default:
                break;
        }
        return bool;
    }

    public static boolean isRoamfree()
    {
        return brand == Brand.ROAMFREE;
    }

    public static boolean isMyData()
    {
        return brand == Brand.MYDATA;
    }

    public static boolean isMobifonego()
    {
        return brand == Brand.MOBIFONEGO;
    }

    /**
     * Brands that show the intro pages even without subscriptions: the main brand and Roamfree.
     */
    public static boolean isIntroBrand()
    {
        return isMeltario() || isRoamfree();
    }

    public static boolean isVodacomDatapass()
    {
        return brand == Brand.VODACOM_DATAPASS;
    }

    /**
     * The Vietnamese brands write dates day first with a two-digit year (dd/MM/yy).
     */
    public static boolean usesShortDayFirstDates()
    {
        return brand == Brand.MOBIFONEGO || brand == Brand.MYDATA;
    }

    /**
     * VODACOM_DATAPASS writes dates day first with the full year (dd/MM/yyyy).
     */
    public static boolean usesFullYearDayFirstDates()
    {
        return brand == Brand.VODACOM_DATAPASS;
    }

    /**
     * MOBIFONEGO sells its in-app offers through the operator's billing, not the store's.
     */
    public static boolean isCarrierBilling()
    {
        return brand == Brand.MOBIFONEGO;
    }

    /**
     * MYDATA buys with the user's registered account and an SMS code, and shows each product's
     * offer code in the offer's directions.
     */
    public static boolean isRegisteredBillingBrand()
    {
        return brand == Brand.MYDATA;
    }

    public static boolean isOfferCodeFlow()
    {
        return brand == Brand.MYDATA;
    }

    /**
     * Only the two operator-billed brands show the offer text line.
     */
    public static boolean hidesOfferText()
    {
        return brand != Brand.MOBIFONEGO && brand != Brand.MYDATA;
    }

    /**
     * ROAMFREE draws its overlays and its browser's notices on white with red text.
     */
    public static boolean useWhiteBackground()
    {
        return brand == Brand.ROAMFREE;
    }

    /**
     * ROAMFREE's browser does not hold a user without sponsorship to an offer's link lists.
     */
    public static boolean isUnrestrictedBrand()
    {
        return brand == Brand.ROAMFREE;
    }

    /**
     * True for MELTARIO and for any constant not listed below.
     */
    public static boolean isMeltario()
    {
        boolean bool = true;
        switch (getBrand())
        {
            case MOBIFONEGO:
            case ZRONET:
            case ROAMFREE:
            case VODACOM_DATAPASS:
            case MYDATA:
                bool = false;
                break;
            default:
                break;
        }
        return bool;
    }

    /**
     * Returns an empty string for ZRONET, ROAMFREE, VODACOM_DATAPASS and MELTARIO. Null is
     * returned only for a constant not listed.
     */
    public static String getShortLink()
    {
        String str = "";
        switch (getBrand())
        {
            case MOBIFONEGO:
                str = "https://links.example/brand-alpha";
                break;
            case ZRONET:
            case ROAMFREE:
            case VODACOM_DATAPASS:
            case MELTARIO:
                break;
            case MYDATA:
                str = "https://links.example/brand-epsilon";
                break;
            default:
                str = null;
                break;
        }
        return str;
    }

    /**
     * Each operator brand checks only in its own country, matched ignoring case, and a null code
     * gives false. MELTARIO always gives true.
     */
    public static boolean shouldCheckAutoDetectNumber(String isoCountryCode)
    {
        Brand localBrand = getBrand();
        Logger.info(logTag, "shouldCheckAutoDetectNumber => Brand Name : " + localBrand + ",isoCode : " + isoCountryCode);
        boolean bool = true;
        switch (localBrand)
        {
            case MOBIFONEGO:
            case MYDATA:
                bool = "VN".equalsIgnoreCase(isoCountryCode);
                break;
            case ZRONET:
                bool = "GH".equalsIgnoreCase(isoCountryCode);
                break;
            case ROAMFREE:
                bool = "PH".equalsIgnoreCase(isoCountryCode);
                break;
            case VODACOM_DATAPASS:
                bool = "ZA".equalsIgnoreCase(isoCountryCode);
                break;
            default:
                break;
        }
        return bool;
    }

    /**
     * Null when no build type could be resolved, which happens if the first call gets a null
     * context.
     */
    public static String getVariantValue(Context paramContext)
    {
        String str = null;
        AppVariant localAppVariant = resolveVariant(paramContext);
        if (localAppVariant != null)
            str = localAppVariant.getKeyValue();
        return str;
    }

    public static String getConfigValue(PreferenceHelper preferences)
    {
        return EndpointConfig.getAppId();
    }

    /**
     * buildType is read from resources once, on the first call that has a context, and is cached
     * after that. The logged isDevelopment flag is true only on that first reading.
     */
    private static BrandConfig.AppVariant resolveVariant(Context context)
    {
        boolean bool;
        if ((context != null) && (buildType == null))
        {
            bool = context.getResources().getBoolean(R.bool.is_development);
            buildType = bool ? BuildType.DEV : BuildType.PROD;
        }
        else
        {
            bool = false;
        }
        AppVariant localAppVariant;
        if (buildType != null)
        {
            switch (brand)
            {
                case MOBIFONEGO:
                    localAppVariant = buildType == BuildType.DEV ? AppVariant.MOBIFONEGODEV : AppVariant.MOBIFONEGO;
                    break;
                case ZRONET:
                    localAppVariant = buildType == BuildType.DEV ? AppVariant.ZRONETDEV : AppVariant.ZRONET;
                    break;
                case ROAMFREE:
                    localAppVariant = buildType == BuildType.DEV ? AppVariant.ROAMFREEDEV : AppVariant.ROAMFREE;
                    break;
                case VODACOM_DATAPASS:
                    localAppVariant = buildType == BuildType.DEV ? AppVariant.VODACOM_DATAPASS_DEV : AppVariant.VODACOM_DATAPASS;
                    break;
                case MYDATA:
                    localAppVariant = buildType == BuildType.DEV ? AppVariant.MYDATADEV : AppVariant.MYDATA;
                    break;
                default:
                    localAppVariant = buildType == BuildType.DEV ? AppVariant.FREEWAYDEV : AppVariant.FREEWAY;
                    break;
            }
        }
        else
        {
            localAppVariant = null;
        }
        Logger.info(logTag, "Brand Name: " + brand + " , Build Type: " + buildType + " , Build Name: " + localAppVariant + " , isDevelopment: " + bool);
        return localAppVariant;
    }

    /**
     * displayName is separate from the constant name; the static block compares against the name
     * for every brand except VODACOM_DATAPASS.
     */
    public static enum Brand
    {
        MELTARIO("BrandMain"),
        MOBIFONEGO("BrandAlpha"),
        ZRONET("BrandBeta"),
        ROAMFREE("BrandGamma"),
        VODACOM_DATAPASS("BrandDelta"),
        MYDATA("BrandEpsilon");

        String displayName;

        private Brand(String name)
        {
            this.displayName = name;
        }

        public String getDisplayName()
        {
            return this.displayName;
        }
    }

    // Values are stored encoded and decoded when the enum loads.
    public static enum AppVariant
    {
        FREEWAYDEV("185f156c37385a422c5b2c1e55560a272136554f6d542b19095f11266a255140"),
        FREEWAY("185f156c37385a422c5b2c1e55560a272136554f6d542b19095f1126"),
        MOBIFONEGODEV("0d5d0b6c272e5918355b6b10145211242b2f51512c1b21180d"),
        MOBIFONEGO("0d5d0b6c272e5918355b6b10145211242b2f51512c"),
        ROAMFREEDEV("0b5856212b2c1a452e5437095562172329074653261b21180d"),
        ROAMFREE("0b5856212b2c1a452e543709556217232907465326"),
        ZRONETDEV("1c5856212b2c1a4c315a2b180f1e1c2732"),
        ZRONET("1c5856212b2c1a4c315a2b180f"),
        VODACOM_DATAPASS_DEV("015156212b6f425927542612161e1c233020445730466b191e46"),
        VODACOM_DATAPASS("015156212b6f425927542612161e1c23302044573046"),
        MYDATADEV("185f156c322851423750295316491c2330201a522643"),
        MYDATA("185f156c322851423750295316491c233020");

        private String keyValue;

        /**
         * Decoding runs for every constant when the enum first loads, so AppUtils.decryptString
         * must be usable by then.
         */
        private AppVariant(String hash)
        {
            this.keyValue = AppUtils.decryptString(hash);
        }

        public String getKeyValue()
        {
            return this.keyValue;
        }
    }

    private static enum BuildType
    {
        DEV,
        PROD
    }
}
