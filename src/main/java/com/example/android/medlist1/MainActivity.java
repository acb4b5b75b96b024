package com.example.android.medlist1;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Main screen: owns the options menu, the interstitial ad and the launch of the system alarm list.
 */
public class MainActivity extends AppCompatActivity {

    private final static String LOG_TAG = "InterstitalAd";
    /**
     * Null whenever no interstitial is ready: before the first load succeeds, after a failed load,
     * and after the ad is dismissed or fails to show. onPostResume shows it only when it is
     * non-null.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launch the AddActivity in Add Mode
                Intent addIntent = new Intent(getApplication(), AddActivity.class);
                startActivity(addIntent);
            }
        });

       // Determine and store whether or not this phone is running an old Android version
       // on which the alarm intents are not available
        if(Utility.checkAndroidVersion()) {
            // Old version
            Utility.setOldAndroidOS(this, true);
        } else {
            // Newer version
            Utility.setOldAndroidOS(this, false);
        }

        // AdMob initialization call
        // Note: the banner ad is loaded in MainActivityFragment
         MobileAds.initialize(this, new OnInitializationCompleteListener() {
           @Override
           public void onInitializationComplete(InitializationStatus initializationStatus) {
           }
         });


        // Loads the interstitial once per onCreate. A dismissed ad is nulled and not reloaded
        // here, so the next one needs a new onCreate.
        requestNewInterstitial();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_add) {
            startActivity(new Intent(this, AddActivity.class));
        } else if (id == R.id.action_alarms_manage) {
            showAlarms();
        } else if (id == R.id.action_about) {
            Utility.showAboutDialog(this);
        }
        // Only settings returns true directly. Add, alarms and about fall through to super, which
        // also passes the item on to the fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // AD CODE that handles nag counter and run interstitial ad if on nag
        if (!Build.VERSION.RELEASE.contains("2.3.")) {
            int adNagCounter = Utility.getAdNagCountPreference(this);
            // The counter must exceed the limit, not reach it. With a limit of 5 and an ad ready,
            // the counter climbs 0..6 over six resumes and the ad shows on the seventh. parseInt
            // throws if the string resource is not an integer.
            if (adNagCounter > Integer.parseInt(getString(R.string.nag_limit_interstitial))) {
                if (mInterstitialAd != null) {
                    // The counter is reset only when an ad is actually shown. Otherwise it stays
                    // above the limit, and the next resume with a loaded ad shows it.
                    Utility.setAdNagCountPreference (this,0);
                    mInterstitialAd.show(this);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }
            } else {
                adNagCounter = adNagCounter + 1;
                Utility.setAdNagCountPreference (this,adNagCounter);
            }
        }
        // END AD CODE
    }


    // START AD CODE
    private void requestNewInterstitial() {
        // No interstitial ads on Android 2.3 devices
        if (!Build.VERSION.RELEASE.contains("2.3.")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.interstit_ad_unit_id_main), adRequest, new InterstitialAdLoadCallback() {


                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {

                    // Store the ad before attaching callbacks, so the callbacks can null this same
                    // field.
                    mInterstitialAd = interstitialAd;
                    Log.i(LOG_TAG, "onAdLoaded");
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.d(LOG_TAG, "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                            // Nulled so onPostResume cannot show an ad that has already been used.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.e(LOG_TAG, "Ad failed to show fullscreen content.");
                            // Nulled so a failed ad is not retried on a later resume.
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(LOG_TAG, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(LOG_TAG, "Ad showed fullscreen content.");
                        }
                    });
                }


                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(LOG_TAG, loadAdError.toString());
                    mInterstitialAd = null;
                }
            });
        }
    }

// END AD SECTION

    // starts user's alarm program for managing alarms; if unable to do that shows
    // a message
    private void showAlarms() {

        // Reads the flag stored in onCreate rather than checking the version again.
        if (!Utility.getOldAndroidOS(this)) {  // Alarm intents available on this version

            // Start the Alarms/Clock program, if it is available
            Intent contentIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);

            // startActivity would throw ActivityNotFoundException if no app handles
            // ACTION_SHOW_ALARMS, hence this check.
            if (Utility.isIntentAvailable(this, contentIntent)) {
                startActivity(contentIntent);
            } else {
                // If no activity able to handle the Intent create a message to this effect
                CharSequence text = getText(R.string.alarms_not_available);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(this, text, duration);
                toast.show();

            }

        } else { // Cannot show alarms since running an old Android version
            // Same message as when no handler exists, so the user sees one outcome for both cases.
            CharSequence text = getText(R.string.alarms_not_available);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, text, duration);
            toast.show();
        }
    }


}
