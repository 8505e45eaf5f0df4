package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/** Remove ads: the purchase goes through Play Billing, which finds no store here, so it answers unpaid and the ads stay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class DeleteAdJobTest {

    @Test
    public void purchaseWithNoStoreAnswersUnpaidAndTheAdsStay() throws Exception {
        DeleteAdActivity screen = Robolectric.buildActivity(DeleteAdActivity.class, new Intent()).setup().get();
        run(2000);
        String unavailable = screen.getString(R.string.purchase_googleplay_verup);
        assertEquals(unavailable, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(screen.getString(R.string.remove_ad_price) + "-", ((TextView) screen.findViewById(R.id.priceText)).getText().toString());
        assertFalse(screen.findViewById(R.id.purchaseBtn).isEnabled());

        ShadowAlertDialog.reset();
        screen.findViewById(R.id.purchaseBtn).performClick();   // even a forced tap finds no store to buy from
        run(2000);
        assertEquals(screen.getString(R.string.purchase_fatal_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SettingsV4.getInstance().getDeleteAdFlag());   // so every ad area keeps its ad (AdFlowTest)
    }

    @Test
    public void boughtBeforeShowsAsBoughtAndStartUpKeepsItWhileTheStoreCannotBeAsked() throws Exception {
        SettingsV4.getInstance().setDeleteAdFlag(true);   // bought on an earlier run
        SettingsV4.getInstance().save();
        DeleteAdActivity screen = Robolectric.buildActivity(DeleteAdActivity.class, new Intent()).setup().get();
        run(500);
        assertEquals(screen.getString(R.string.remove_ad_purchased), ((TextView) screen.findViewById(R.id.priceText)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.purchaseBtn).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppLaunch.start(AppLaunch.launcherIntent());   // the start-up refund check asks the store, which cannot answer
        run(2000);
        assertTrue(SettingsV4.getInstance().getDeleteAdFlag());
    }
}
