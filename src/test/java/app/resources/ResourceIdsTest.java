package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;

import com.meltario.freeway.android.common.CountryCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.resources2.StringIds;
import vms.com.vn.mobifonego.R;

/**
 * The app's resources resolve by the literal ids that the code passes (ResourceIds, StringIds,
 * DrawableIds), and hold what their callers rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private Context context;
    private Resources resources;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resources = context.getResources();
    }

    @Test
    public void stringsResolveByTheLiteralIds() {
        assertEquals("Freeway", resources.getString(ResourceIds.app_name));
        assertEquals("can_not_launch", resources.getResourceEntryName(ResourceIds.can_not_launch));
        assertEquals("dialog_heading_error", resources.getResourceEntryName(StringIds.dialog_heading_error));
        assertEquals(resources.getString(ResourceIds.validation_word_for_otp_code_message),
                resources.getString(StringIds.validation_word_for_otp_code_message));
        // A support-library string keeps its table id too.
        assertEquals("abc_action_bar_home_description",
                resources.getResourceEntryName(ResourceIds.abc_action_bar_home_description));
    }

    @Test
    public void formatStringsTakeTheArgumentsTheirCallersPass() {
        // ErrorReporter formats the cause with (api, status, reason).
        String cause = String.format(resources.getString(ResourceIds.error_cause_api_failure),
                "authenticate", 500, "timeout");
        assertTrue(cause, cause.contains("authenticate") && cause.contains("500") && cause.contains("timeout"));
        // OfferNotificationManager passes a percentage and an app name.
        String exhausted = String.format(resources.getString(ResourceIds.data_exhaust_message), 80, "Maps");
        assertTrue(exhausted, exhausted.contains("80%") && exhausted.contains("Maps"));
        // CPA_TIME passes package, measure, reward: each must reach the text.
        String reward = String.format(resources.getString(ResourceIds.use_reward_for_some_time_and_receive_data),
                "Maps", "10 minutes", "50 MB");
        assertTrue(reward, reward.contains("Maps") && reward.contains("10 minutes") && reward.contains("50 MB"));
        // MpccActivateFragment passes the terms URL through getString(id, args).
        assertTrue(resources.getString(ResourceIds.mcpp_tos_text, "http://tos.example/terms")
                .contains("href=\"http://tos.example/terms\""));
    }

    @Test
    public void drawablesResolveByTheLiteralIds() {
        assertEquals("shape_rounded_corner_green",
                resources.getResourceEntryName(DrawableIds.shape_rounded_corner_green));
        assertTrue(resources.getDrawable(DrawableIds.app_icon_transparent) instanceof BitmapDrawable);
        assertEquals("abc_btn_check_material", resources.getResourceEntryName(DrawableIds.abc_btn_check_material));
    }

    @Test
    public void tooltipArrowIsARotatedShapeLayer() {
        // Tooltip casts the arrow background this way to colour it.
        for (int id : new int[]{DrawableIds.triangle_top, DrawableIds.triangle_bottom,
                DrawableIds.triangle_left, DrawableIds.triangle_right}) {
            Drawable layer = ((LayerDrawable) resources.getDrawable(id)).findDrawableByLayerId(R.id.shape_id);
            assertTrue(((RotateDrawable) layer).getDrawable() instanceof GradientDrawable);
        }
        assertTrue(resources.getDrawable(DrawableIds.round_corner_bg) instanceof GradientDrawable);
    }

    @Test
    public void countryListGivesVietnamWithItsDiallingCode() {
        List<CountryCodes.Country> countries = CountryCodes.loadCountries(context);
        assertFalse(countries.isEmpty());
        CountryCodes.Country vietnam = null;
        for (CountryCodes.Country country : countries) {
            if (country.getIsoName().equalsIgnoreCase("VN")) {
                vietnam = country;
            }
        }
        assertEquals("Vietnam", vietnam.getName());
        // AuthenticateActivity strips the code from numbers and expects it to start with "+".
        assertEquals("+84", vietnam.getCode());
    }
}
