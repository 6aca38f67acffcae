/*
 * Hosts the main Bible reading screen: a BookFragment in the container, top and bottom bars, a
 * search overlay, banner, native and interstitial ads, and the startup popups. onCreate wires the
 * views and chooses which rate, tutorial, update, notification and email dialogs to show from the
 * session count, prefs and Remote values. Billing results reach the activity through the listener
 * installed in onResume and through the static completeIAPInfo, which relies on the static
 * instance set in onCreate. Changes to ads-removed state or the selected book are applied by
 * restarting the activity with refreshLists, not by updating views in place.
 */
package holy.bible.verses.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.bottomsheets.BSExitFragment;
import holy.bible.verses.app.dialogs.LoginDialog;
import holy.bible.verses.app.dialogs.NotificationDialog;
import holy.bible.verses.app.dialogs.RateDialog;
import holy.bible.verses.app.dialogs.ThanksDialog;
import holy.bible.verses.app.dialogs.UpdateDialog;
import holy.bible.verses.app.fragments.BookFragment;
import holy.bible.verses.app.fragments.SearchFragment;
import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.CheckConnection;
import holy.bible.verses.app.helpers.FetchManager;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.BibleVersions;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.IOnBillingPrice;
import holy.bible.verses.app.interfaces.OnAd;
import holy.bible.verses.app.interfaces.OnBilling;
import holy.bible.verses.app.interfaces.OnFetch;
import holy.bible.verses.app.services.RebootBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "TAG::" + getClass().getName();

    /**
     * Set true in onResume and false in onPause, so other code can tell whether this screen is
     * currently in front.
     */
    public static boolean isForeground;
    /**
     * Set in onCreate and cleared in onDestroy; completeIAPInfo reads it to reach the live
     * activity's price listeners.
     */
    static MainActivity instance;
    /**
     * Price listeners registered through addOnBillingPrice; completeIAPInfo notifies each non-null
     * entry once prices are known.
     */
    ArrayList<IOnBillingPrice> onBillingPrices;
    RelativeLayout rlMain, rlSearchButton, rlFavourites, rlRemoveAds, rlAdCross;
    public BookFragment bookFragment;
    SearchFragment searchFragment;
    FragmentTransaction ft;
    RelativeLayout rlSearch, rlMore, rlSelectBook, rlSelectChapter, rlSelectBookNav, rlDailyVerse;
    Button bSelectBookNav, bSelectChapterNav;
    EditText etSearch;
    ImageView ivBack, ivSearchButton, ivMore, ivCross;
    TextView tvBookVersion, tvChapter;
    AdManager ads;
    RelativeLayout rlAdView;

    View layoutTutorial, layoutTopBar, layoutBottomBar;
    ImageView ivTutorial;

    BSExitFragment exitDialog;

    CheckConnection chk;
    Prefs prefs;
    /**
     * Records which button started a purchase ("main" or "ad_cross"), so onPurchase can log the
     * matching ad_removed_ event.
     */
    String removeAdSource = "main";
    /**
     * Exit-screen native ad, filled by the loadNative callback in onCreate and read through
     * getLoadedNativeAd.
     */
    NativeAd loadedNativeAd;

    public NativeAd getLoadedNativeAd() {
        return loadedNativeAd;
    }

    /**
     * Launchers must be registered as fields, before the activity starts; a RESULT_OK from book
     * selection restarts the activity so the new choice is loaded.
     */
    ActivityResultLauncher<Intent> selectBookActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    refreshLists();
                }
            });

    /**
     * Shared by the daily verse and favorites screens. On RESULT_OK the result must carry both
     * extras, which are passed on so the book fragment can update the verses whose data changed.
     */
    ActivityResultLauncher<Intent> favoriteActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    ArrayList<String> changedIds = (ArrayList<String>) data.getSerializableExtra("changedIds");
                    ArrayList<HashMap<String, String>> changedIdsData = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("changedIdsData");
                    bookFragment.refreshInnerData(changedIds, changedIdsData);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;
        chk = new CheckConnection(this);
        prefs = new Prefs(this);

        // The list starts empty on each create; listeners added before this line would be lost.
        onBillingPrices = new ArrayList<IOnBillingPrice>();
        bookFragment = BookFragment.newInstance();
        searchFragment = SearchFragment.newInstance();
        // The book fragment is placed with replace and no back stack entry, so onBackPressed sees
        // zero entries unless search has been opened.
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, bookFragment);
        ft.commit();

        // #find
        rlSearch = findViewById(R.id.rlSearch);
        etSearch = findViewById(R.id.etSearch);
        ivCross = findViewById(R.id.ivCross);


        rlSelectBookNav = findViewById(R.id.rlSelectBookNav);
        bSelectBookNav = findViewById(R.id.bBookNav);
        bSelectChapterNav = findViewById(R.id.bChapterNav);
        rlMain = findViewById(R.id.rlMain);
        layoutTutorial = findViewById(R.id.layoutTutorial);
        ivTutorial = layoutTutorial.findViewById(R.id.ivTutorial);
        rlAdView = findViewById(R.id.rlAd);
        rlAdCross = findViewById(R.id.rlRemoveAdsCross);
        layoutBottomBar = findViewById(R.id.layoutBottomBar);
        tvBookVersion = layoutBottomBar.findViewById(R.id.tvBookVersion);
        tvChapter = layoutBottomBar.findViewById(R.id.tvChapter);
        rlSelectBook = layoutBottomBar.findViewById(R.id.rlVersion);
        rlRemoveAds = layoutBottomBar.findViewById(R.id.rlRemoveAds);
        rlSelectChapter = layoutBottomBar.findViewById(R.id.rlSelectChapter);
        rlDailyVerse = layoutBottomBar.findViewById(R.id.rlDailyVerse);
        rlFavourites = layoutBottomBar.findViewById(R.id.rlFavourites);
        // These two bottom-bar views are looked up and given listeners only when this comparison
        // holds; otherwise they stay null, and the onClick checks against them never match a
        // clicked view.
        if(BibleVersions.en_kjv.toString().equals("en_niv")) {
            rlMore = layoutBottomBar.findViewById(R.id.rlMore);
            rlSearchButton = layoutBottomBar.findViewById(R.id.rlSearch);
        }

        layoutTopBar = findViewById(R.id.layoutTopBar);
        ivBack = layoutTopBar.findViewById(R.id.ivBack);
        ivSearchButton = layoutTopBar.findViewById(R.id.ivSearchButton);
        ivMore = layoutTopBar.findViewById(R.id.ivMore);


        // #onclick
        bSelectBookNav.setOnClickListener(this);
        bSelectChapterNav.setOnClickListener(this);
        rlSelectBook.setOnClickListener(this);
        rlSelectChapter.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSearchButton.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivCross.setOnClickListener(this);
        rlDailyVerse.setOnClickListener(this);
        rlRemoveAds.setOnClickListener(this);
        rlFavourites.setOnClickListener(this);
        rlAdCross.setOnClickListener(this);

        if(BibleVersions.en_kjv.toString().equals("en_niv")) {
            rlMore.setOnClickListener(this);
            rlSearchButton.setOnClickListener(this);
        }

        // The remove-ads button follows the ads-removed flag read at creation, which is why
        // purchases restart the activity.
        if (Config.AdsRemoved)
            rlRemoveAds.setVisibility(View.GONE);
        else
            rlRemoveAds.setVisibility(View.VISIBLE);


        tvBookVersion.setText(Config.SelectedBookName);
        bSelectBookNav.setText(Config.SelectedBookName);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke toggles the clear button and runs a new search on the full
                // current text, so an empty field also reaches search with "".
                if (charSequence.length() > 0) {
                    ivCross.setVisibility(View.VISIBLE);
                } else {
                    ivCross.setVisibility(View.GONE);
                }
                searchFragment.search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Pressing the keyboard search action shows the search interstitial if one is ready, or
        // else starts loading one; returning false lets the editor carry on its default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // handling search
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (ads != null) {
                    if (ads.isIntLoaded(getResources().getString(R.string.INT_SEARCH)))
                        ads.showInterstitial(getResources().getString(R.string.INT_SEARCH), MainActivity.this);
                    else
                        loadSearchInt();
                }
            }
            return false;
        });

        // A launch carrying type "dailyverse" opens the daily verse screen at once, through the
        // launcher that forwards changed favorites back.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("dailyverse")) {
                // daily verse
                favoriteActivityLauncher.launch(new Intent(MainActivity.this, DailyVerseActivity.class));
            }
        }

        // #popups
        if (K.SESSION_COUNT == Remote.ratePopupInterval && !prefs.getBoolean(Prefs.RATED, false)) {
            // The rate popup fires only in the session whose count equals the interval, e.g.
            // interval 3 shows it in session 3 and never in 4, and not at all once RATED is set;
            // the wrapper flag picks the app's own dialog or the Play review flow.
            if (Remote.ratePopupWrapper)
                new RateDialog(this, this).show();
            else
                nativeRatePopup();
        }

        // The tutorial is removed for good once seen; before that it is animated in only in the
        // second session.
        if (prefs.getBoolean(Prefs.TUTORIAL, false))
            rlMain.removeView(layoutTutorial);
        else if (K.SESSION_COUNT == 2)
            slideTutorial();


        // #ads
        if (!Config.AdsRemoved) {

            ads = new AdManager(this);
            ads.loadBanner(findViewById(R.id.adView), new OnAd() {
                @Override
                public void OnAdDisplayed() {
                    super.OnAdDisplayed();
                    rlAdView.setVisibility(View.VISIBLE);
                }
            });
            ads.loadNative(getResources().getString(R.string.NATIVE_EXIT), new OnAd() {
                @Override
                public void OnAdLoaded(NativeAd nativeAd) {
                    super.OnAdLoaded(nativeAd);
                    loadedNativeAd = nativeAd;

                    // If the exit sheet is already on screen when the ad arrives, it is told to
                    // show the ad now; otherwise the ad waits for getLoadedNativeAd.
                    if (exitDialog != null && exitDialog.isVisible()) {
                        exitDialog.showNativeAd();
                    }
                }
            });
            loadSearchInt();
            loadChapterCompleteInt();
        }

        if (Remote.versionCode > 287) {
            new UpdateDialog(this).show();
        }



        // The first touch down on the tutorial marks it seen and removes it; returning false lets
        // the touch keep going to other handlers.
        layoutTutorial.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prefs.setBoolean(Prefs.TUTORIAL, true);
                rlMain.removeView(layoutTutorial);
            }


            return false;
        });

        // Below Android 13 no runtime notification permission exists, so permission is treated as
        // granted; from 13 on the actual grant is checked.
        Config.NotificationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || Notifications.checkPermission(this, Notifications.Permissions.notificationPermission);

        // #delay_notification_request
        new Handler().postDelayed(() -> {
            if (Config.NotificationOn) {
                if (Config.NotificationPermission) {
                    Notifications.removeAlarm(MainActivity.this, prefs);
                    Notifications.createAlarm(this, prefs, Config.NotificationTime);
                } else {
                    new NotificationDialog(MainActivity.this, MainActivity.this, args -> {
                        boolean notificationEnabled = (boolean) args[0];
                        if (!notificationEnabled) {
                            // FALSE IS IF NOT ENABLED FROM DIALOG
                            Config.NotificationOn = false;
                            prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
                            App.sendEvent("daily_notification_off_main_popup");

                        }
                    }).show();

                }
            } else {
                Notifications.removeAlarm(MainActivity.this, prefs);
            }
        }, 1000);

        Log.i(TAG, "is billing on: " + App.isBillingOn());
        if (App.isBillingOn())
            completeIAPInfo();

        // The boot receiver is registered now if the permission is held, or later in
        // onRequestPermissionsResult after the request is answered.
        if (!Notifications.checkPermission(this, Notifications.Permissions.bootCompletePermission)) {
            Notifications.requestPermission(this, Notifications.Permissions.bootPermissionReqCode, Notifications.Permissions.bootCompletePermission);
        } else
            registerReceiver(rebootReceiver = new RebootBroadcastReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));


        // A collectEmail of 0 turns this off; otherwise from that session on, a user not logged in
        // sees the login dialog, and a logged-in user whose email was not confirmed sent retries
        // the upload.
        if (Remote.collectEmail != 0 && K.SESSION_COUNT >= Remote.collectEmail) {

                if (!prefs.getBoolean(Prefs.LOGIN, false)) {
                    new LoginDialog(this).show();
                } else {
                    if (!prefs.getBoolean(Prefs.EMAIL_SENT_TO_SERVER, false)) {
                        emailToServer(prefs.getString(Prefs.EMAIL, ""));
                    }
                }

        }
    }

    /**
     * An empty email does nothing. LOGIN and EMAIL are saved before any network call, so the login
     * dialog is not shown again even when offline; without a connection the upload waits for a
     * later session's retry in onCreate.
     */
    public void emailToServer(String email) {
        if (email.equals(""))
            return;

        prefs.setBoolean(Prefs.LOGIN, true);
        prefs.setString(Prefs.EMAIL, email);

        if (chk.isConnected()) {
            // The email is URL-encoded into the query, so characters such as '+' or '@' reach the
            // server intact.
            FetchManager.fetchData("https://api.example/Projects/bible/login.php?email=" + Uri.encode(email), new OnFetch() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);

                    try {
                        JSONObject json = new JSONObject(response);
                        // The sent flag is set only on status true. A body that is not JSON or
                        // lacks a boolean "status" leaves it unset, so a later session sends again.
                        if (json.getBoolean("status"))
                            prefs.setBoolean(Prefs.EMAIL_SENT_TO_SERVER, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    super.onError();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For the notification request, a grant turns notifications on, saves it and sets up the
        // alarm; an empty result array counts as a denial, which turns notifications off, bumps
        // the denied count and removes the alarm.
        if (requestCode == Notifications.Permissions.notifPermissionReqCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Config.NotificationOn = true;
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

                App.sendEvent("daily_notification_on");

                // The stored epoch must parse as a long. The default "0" means no time is stored,
                // so the alarm is always recreated then; a reminder still pending is kept.
                if (System.currentTimeMillis() > Long.parseLong(prefs.getString(Prefs.NOTIFICATION_EPOCH_TIME, "0"))) {
                    Notifications.removeAlarm(MainActivity.this, prefs);
                    Notifications.createAlarm(MainActivity.this, prefs, Config.NotificationTime);
                }
            } else {
                App.increaseNotificationDeniedCount();
                Config.NotificationOn = false;
                App.sendEvent("daily_notification_off_permission_denied");
                prefs.setBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);
                Notifications.removeAlarm(this, prefs);
            }
        } else if (requestCode == Notifications.Permissions.bootPermissionReqCode) {
            // An answer to the boot request registers the reboot receiver here, as onCreate does
            // when the permission was already held.
            registerReceiver(rebootReceiver = new RebootBroadcastReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
    }

    /**
     * Static so the billing layer can call it without a reference; it returns quietly when no
     * activity is alive. It reads the offer and non-offer prices, saves them, then notifies each
     * registered price listener.
     */
    public static void completeIAPInfo() {
        if (instance == null)
            return;

        IAP.removeAdsPrice = App.getProductPrice(IAP.productId);

        IAP.removeAdsOriginalPrice = App.getNonOfferPrice(IAP.productId);

        App.saveProductPrices();
        for (IOnBillingPrice listener : instance.onBillingPrices) {
            if (listener != null) {
                listener.OnBillingPrice();
            }
        }
    }

    /**
     * Does nothing once the tutorial is marked seen; otherwise it makes the overlay and image
     * visible and slides the image in.
     */
    void slideTutorial() {
        if (prefs.getBoolean(Prefs.TUTORIAL, false))
            return;

        layoutTutorial.setVisibility(View.VISIBLE);
        ivTutorial.setVisibility(View.VISIBLE);
        Animation animSlide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sliderighttoleft);
        ivTutorial.startAnimation(animSlide);
    }

    /**
     * Uses the Play in-app review flow. RATED is set only when the review info was obtained and
     * the launched flow completes; a failed request leaves it unset.
     */
    public void nativeRatePopup() {

        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    prefs.setBoolean(Prefs.RATED, true);
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        // A new billing listener is installed on every resume, so callbacks go to whichever
        // MainActivity is currently in front.
        App.setOnBillingListener(new OnBilling() {
            @Override
            public void onBillingInitialized() {
                completeIAPInfo();
            }

            @Override
            public void onPurchase(boolean purchased) {
                // The thanks dialog is posted to the UI thread, so this callback may arrive off
                // the main thread.
                if (purchased) {
                    App.sendEvent("ad_removed_" + removeAdSource);
                    App.setAdsRemoved(true);
                    runOnUiThread(() -> {
                        new ThanksDialog(MainActivity.this).show();
                    });

                }
            }

            @Override
            public void onError(String error) {
                // Billing errors are shown as a plain dialog whose OK button only closes it.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Retry")
                        .setMessage(error)
                        .setPositiveButton("OK", (dialog, i) -> {
                            dialog.cancel();
                        })
                        .show();
            }

            @Override
            public void onQueryAlreadyPurchased(boolean purchased) {
                // The flag is updated and the activity restarted only when the purchase state
                // differs from the stored one, e.g. stored false and purchased true; a matching
                // state changes nothing and avoids a needless restart.
                if (!(Config.AdsRemoved == purchased)) {
                    App.setAdsRemoved(purchased);
                    refreshLists();
                }
            }
        });

        if (ads != null)
            ads.onResume(this);
    }

    /**
     * Callers add listeners here to be told when prices arrive; the list is never pruned, so
     * entries stay until the activity is recreated.
     */
    public void addOnBillingPrice(IOnBillingPrice onBillingPrice) {
        this.onBillingPrices.add(onBillingPrice);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;

        if (ads != null)
            ads.onPause(this);
    }

    /**
     * Starts a fresh MainActivity and finishes this one, so onCreate runs again and rebuilds the
     * views from the current Config, ads and book selection.
     */
    public void refreshLists() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void showSelectChapterSheet() {
        bookFragment.showSelectChapters();
    }

    /**
     * Keeps the bottom-bar label and the top navigation button showing the same chapter name.
     */
    public void setSelectedChapter(String name) {
        tvChapter.setText(name);
        bSelectChapterNav.setText(name);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // Book and chapter selection can each be opened from both the bottom bar and the top
        // navigation bar.
        if (view == rlSelectBook || view == bSelectBookNav) {
            App.sendEvent("change_book_open");
            selectBook();
        } else if (view == rlSelectChapter || view == bSelectChapterNav) {
            bookFragment.showSelectChapters();
        } else if (view == rlDailyVerse) {
            favoriteActivityLauncher.launch(new Intent(MainActivity.this, DailyVerseActivity.class));


        } else if (view == ivSearchButton || view == rlSearchButton) {
            // The search button toggles: with search open it acts like back; otherwise it hides
            // the normal bars, shows the search field, forces the keyboard and adds the search
            // fragment on the back stack so back can close it.
            if (rlSearch.getVisibility() == View.VISIBLE) {
                onBackPressed();
            } else {
                ivBack.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.GONE);
                rlSearch.setVisibility(View.VISIBLE);
                rlSelectBookNav.setVisibility(View.GONE);
                layoutBottomBar.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                etSearch.requestFocus();

                ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                // add, not replace, keeps the book fragment and its state under the search
                // results; popBackStack in onBackPressed removes only the search fragment.
                ft.add(R.id.container, searchFragment);
                ft.addToBackStack(null);
                ft.commit();

                App.sendEvent("search_screen");
            }
        } else if (view == ivCross) {
            // Clearing the text also fires the text watcher, which hides this button and reruns
            // search with "".
            etSearch.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            etSearch.requestFocus();
        } else if (view == ivMore || view == rlMore) {
            Intent intent = new Intent(this, MoreActivity.class);
            startActivity(intent);
        } else if (view == rlRemoveAds) {
            // The two sources differ only in the analytics event names logged for them.
            removeAds("main");
        } else if (view == ivBack) {
            onBackPressed();
        } else if (view == rlFavourites) {
            favoriteActivityLauncher.launch(new Intent(this, FavoritesActivity.class));
        } else if (view == rlAdCross) {
            removeAds("ad_cross");
        }
    }

    public void selectBook() {
        Intent intent = new Intent(this, SelectBookActivity.class);
        selectBookActivityLauncher.launch(intent);
    }

    public void refreshInnerData(ArrayList<String> changedIds, ArrayList<HashMap<String, String>> changedIdsData) {
        bookFragment.refreshInnerData(changedIds, changedIdsData);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            hideKeyboard();
            etSearch.clearFocus();

            rlSearch.setVisibility(View.GONE);
            rlSelectBookNav.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            // The top-bar more icon comes back only when the bottom-bar more button is not in use,
            // mirroring the comparison in onCreate.
            if (!BibleVersions.en_kjv.toString().equals("en_niv"))
                ivMore.setVisibility(View.VISIBLE);

            layoutBottomBar.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
            layoutBottomBar.setVisibility(View.VISIBLE);
            etSearch.setText("");

            // Favorites changed while searching are passed to the book fragment, so the reading
            // view matches the search results.
            if (searchFragment.changedIds.size() > 0) {
                refreshInnerData(searchFragment.changedIds, searchFragment.changedIdsData);
            }
        } else {
            exitDialog = BSExitFragment.newInstance();
            exitDialog.show(getSupportFragmentManager(), exitDialog.getTag());
        }
    }

    // The receiver this instance registered, unregistered when it is destroyed.
    RebootBroadcastReceiver rebootReceiver;
    @Override
    protected void onDestroy() {
        // Clearing the static reference makes completeIAPInfo a no-op after destruction and stops
        // the activity being held by it.
        instance = null;
        if (rebootReceiver != null)
            unregisterReceiver(rebootReceiver);
        super.onDestroy();
    }

    public void removeAds(String source) {
        // The source is saved before the billing check so a later onPurchase logs it. With billing
        // off nothing happens and no event is sent; a premium user already known to have paid gets
        // ads removed and a restart, with no purchase flow.
        removeAdSource = source;
        if (!App.isBillingOn())
            return;

        if (App.isPremiumPurchased()) {
            App.setAdsRemoved(true);
            refreshLists();
        } else
            App.buyProduct(this, IAP.productId);

        App.sendEvent("remove_ads_" + source);
    }

    /**
     * Each closed search interstitial triggers loading the next one, so one is usually ready for
     * the next search action.
     */
    void loadSearchInt() {
        if (ads == null)
            return;

        ads.loadInterstitial(getResources().getString(R.string.INT_SEARCH), new OnAd() {
            @Override
            public void OnAdClosed() {
                super.OnAdClosed();
                loadSearchInt();
            }
        });
    }

    /**
     * Loads only when the remote chapterCompleteAd switch is on, and reloads after each close as
     * the search ad does.
     */
    void loadChapterCompleteInt() {
        if (ads == null)
            return;

        if (Remote.chapterCompleteAd) {
            ads.loadInterstitial(getResources().getString(R.string.INT_CHAPTER_COMPLETE), new OnAd() {
                @Override
                public void OnAdClosed() {
                    super.OnAdClosed();
                    loadChapterCompleteInt();
                }
            });
        }
    }

    /**
     * Shows the chapter-complete ad if it is ready; if not, it starts a load so a later call can
     * show it. Nothing happens when ads are removed or the remote switch is off.
     */
    public void showChapterCompleteInt() {
        if (ads == null)
            return;

        if (Remote.chapterCompleteAd) {
            if (ads.isIntLoaded(getResources().getString(R.string.INT_CHAPTER_COMPLETE)))
                ads.showInterstitial(getResources().getString(R.string.INT_CHAPTER_COMPLETE), MainActivity.this);
            else
                loadChapterCompleteInt();
        }
    }
}
