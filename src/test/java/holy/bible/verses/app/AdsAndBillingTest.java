/*
 * Robolectric tests that drive MainActivity through Device. They cover a remove-ads purchase that
 * first fails and then succeeds in Adapty's test store, a restore of an owned purchase, the
 * interstitial interval, the app-open ad skipped after an ad click, and the exit sheet with its
 * native ad. Ad and purchase state is read from statics such as Config.AdsRemoved, App.lastAdTime
 * and FullScreenAd.showing.
 */
package holy.bible.verses.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.adapty.Adapty;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.bottomsheets.BSExitFragment;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;

@RunWith(ManifestProvidersRunner.class)
public class AdsAndBillingTest {

  /**
   * Waits for App.isBillingOn, so a purchase tap reaches billing instead of being ignored.
   */
  static MainActivity launchWithBilling() {
    MainActivity main = Device.launch();
    Device.runUntil(App::isBillingOn);
    return main;
  }

  @Test public void unpaidPurchaseShowsRetryAndAPaidOneRemovesAds() {
    MainActivity main = launchWithBilling();
    Device.click(main.findViewById(R.id.rlRemoveAds));
    Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Retry", shadowOf(retry).getTitle().toString());
    assertEquals("The purchase was not paid", shadowOf(retry).getMessage().toString());
    assertFalse(Config.AdsRemoved);

    // The test store is switched here so that the next purchase goes through.
    Adapty.setTestStore(false, true);
    Device.click(main.findViewById(R.id.rlRemoveAds));
    Device.runUntil(() -> Config.AdsRemoved);
    assertTrue(new Prefs(main).getBoolean(Prefs.Config.REMOVE_ADS, false));
    Dialog thanks = ShadowDialog.getLatestDialog();
    assertEquals("Thank you!", ((TextView) thanks.findViewById(R.id.tvTitle)).getText().toString());
    Device.click(thanks.findViewById(R.id.bPositive));
    // The thank-you button relaunches MainActivity. The new one hides both the remove-ads row and
    // the ad container.
    MainActivity relaunched = Device.start(Device.nextStarted());
    assertEquals(View.GONE, relaunched.findViewById(R.id.rlRemoveAds).getVisibility());
    assertEquals(View.GONE, relaunched.findViewById(R.id.rlAd).getVisibility());
  }

  @Test public void anOwnedPurchaseIsRestoredWithoutBuying() {
    // The store is set before launch, so the app finds the owned product during startup without
    // any tap.
    Adapty.setTestStore(true, false);
    MainActivity main = Device.launch();
    assertTrue(new Prefs(main).getBoolean(Prefs.Config.REMOVE_ADS, false));
    assertEquals(View.GONE, main.findViewById(R.id.rlRemoveAds).getVisibility());
  }

  @Test public void interstitialsKeepTheAdIntervalAndAppOpenAdsSkipAfterAClick() {
    MainActivity main = Device.launch();
    assertEquals(View.VISIBLE, main.findViewById(R.id.rlAd).getVisibility());
    EditText search = main.findViewById(R.id.etSearch);
    // Right after launch, the splash ad's timestamp is still inside the interval, so this search
    // shows no interstitial.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertNull("the splash ad was shown just now", FullScreenAd.showing);
    App.lastAdTime -= 16_000; // the ad interval (15 s) passes
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The test ads record the full-screen ad being shown in FullScreenAd.showing.
    assertTrue(FullScreenAd.showing instanceof InterstitialAd);
    shadowOf(Looper.getMainLooper()).idle();

    // Going to the background for a second and coming back brings up an app-open ad.
    Device.started.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Device.started.restart();
    assertTrue(FullScreenAd.showing instanceof AppOpenAd);
    shadowOf(Looper.getMainLooper()).idle();
    Device.started.resume();

    // A banner click sets AdManager.adClicked, so the next return to the foreground shows no
    // app-open ad.
    Device.click(main.findViewById(R.id.adView));
    Device.started.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Device.started.restart();
    assertNull(FullScreenAd.showing);
  }

  @Test public void backOpensTheExitSheetWithTheNativeAdAndExitEndsTheApp() {
    MainActivity main = Device.launch();
    main.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    BSExitFragment sheet = (BSExitFragment) main.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof BSExitFragment).findFirst().get();
    // "Test ad" is the headline the test ads give the native ad in the exit sheet.
    assertEquals("Test ad", ((TextView) sheet.getDialog().findViewById(R.id.tvAdHeadline)).getText().toString());
    sheet.getDialog().findViewById(R.id.bPositive).performClick();
    // The sheet's positive button sets App.appKilled and finishes the activity.
    assertTrue(App.appKilled);
    assertTrue(main.isFinishing());
  }
}
