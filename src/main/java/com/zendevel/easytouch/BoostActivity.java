/*
 * A full-screen activity that kills background processes while a rocket animation plays, but only
 * when TimestampStore.hasIntervalElapsed reports true for "last_time_boost"; otherwise it shows
 * the finished screen at once. onCreate saves the timestamp, starts the animation and runs
 * BoostTask, whose background step fills processesToKill and kills those processes, then builds
 * appsToOptimize. onPostExecute walks appsToOptimize on a separate thread, showing each name on
 * the UI thread, killing it and pausing 100 ms, then switches to the done state. boostFinished
 * gates the back button, so the user can leave only once the done state is visible, and an
 * interstitial ad is requested on leaving.
 */
package com.zendevel.easytouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zendevel.util.AdsManager;
import com.zendevel.util.TimestampStore;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

import researchcenter.newversion.zendevel.easytouch.R;

public class BoostActivity extends Activity {

    /**
     * Set true only where the done state is shown; until then onBackPressed ignores back presses.
     */
    private boolean boostFinished = false;

    private ActivityManager activityManager;
    private PackageManager packageManager;
    private ImageView rocketImage;
    private LottieAnimationView finishAnimation;
    private TextView scanningText;
    private TextView boostedText;
    private Button doneButton;
    private AnimationDrawable boostAnimation;

    /**
     * Filled on BoostTask's background thread; holds process names or package names depending on
     * the API level branch taken.
     */
    private ArrayList<String> processesToKill;
    /**
     * Null until collectAppsToOptimize runs; showResult branches on that.
     */
    private ArrayList<String> appsToOptimize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boost);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        initViews();
        // The timestamp is saved before any work starts, so even an interrupted boost counts, and
        // a relaunch within the interval goes straight to the done state.
        if (TimestampStore.hasIntervalElapsed(this, "last_time_boost")) {
            TimestampStore.saveTimestamp(this, "last_time_boost");
            startBoostAnimation();
            new BoostTask().execute();
        } else {
            // No scanning or killing on this path; back is allowed immediately.
            showBoostDone();
        }
    }

    @Override
    public void onBackPressed() {
        if (boostFinished) {
            super.onBackPressed();
            // The ad is requested only after the activity has been asked to finish, and never
            // while boosting.
            AdsManager.getInstance(this).showInterstitialAd();
        }
    }

    private void initViews() {
        rocketImage = findViewById(R.id.img_rocket_boost);
        finishAnimation = findViewById(R.id.img_anim_finish);
        boostedText = findViewById(R.id.tv_boosting_boosted_phone);
        scanningText = findViewById(R.id.tv_optimize_scanning_app);
        doneButton = findViewById(R.id.btOptimizeDone);
        // The done button goes through onBackPressed so the same boostFinished gate and ad apply.
        doneButton.setOnClickListener(view -> onDoneClicked(view));
    }

    private void onDoneClicked(View view) {
        onBackPressed();
    }

    /**
     * Chooses a source by API level: below 21 the running app processes, 21 to 23 the
     * AndroidProcesses library, 24 and 25 the running services, 26 and up every installed
     * non-system package. Each branch leaves out this app's own package, and the collected names
     * are killed at the end.
     */
    private void collectRunningProcesses() {
        processesToKill = new ArrayList<>();
        String packageName = getApplicationContext().getPackageName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = this
                    .activityManager
                    .getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (!process.processName.equals(packageName)) {
                    this.processesToKill.add(process.processName);
                }
            }

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                if (!process.name.equals(packageName)) {
                    this.processesToKill.add(process.name);
                }
            }
        } else {
            // >=API24
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                // 24-25
                List<ActivityManager.RunningServiceInfo> runningServices = this
                        .activityManager
                        .getRunningServices(1000);
                // Starting empty makes the first service always differ; after that a name is added
                // only when it differs from the previous service's process, so only back-to-back
                // repeats are dropped, e.g. processes a, a, b, a add a, b, a.
                String currentPackage = "";

                for (ActivityManager.RunningServiceInfo service : runningServices) {
                    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                            service.process,
                            service.pid,
                            null);
                    process.uid = service.uid;

                    if (service.foreground) {
                        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    } else {
                        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                    }

                    if (!currentPackage.equals(service.process)) {
                        currentPackage = service.process;
                        this.processesToKill.add(process.processName);
                    }

                }

            } else {
                // >=API26
                List<ApplicationInfo> allApps = packageManager.getInstalledApplications(
                        PackageManager.GET_META_DATA);
                for (ApplicationInfo appInfo : allApps) {
                    if (!appInfo.packageName.equalsIgnoreCase(packageName)) {
                        if (isUserApp(appInfo.packageName)) {
                            this.processesToKill.add(appInfo.packageName);
                        }

                    }
                }
            }
        }

        // Runs on whichever thread called this, here BoostTask's background thread.
        killCollectedProcesses();
    }

    /**
     * Each name is passed to killBackgroundProcesses; a failure is logged and the loop moves on to
     * the next name.
     */
    private void killCollectedProcesses() {
        for (int i = 0; i < this.processesToKill.size(); ++i) {
            String proc = this.processesToKill.get(i);
            if (activityManager != null) {
                try {
                    this.activityManager.killBackgroundProcesses(proc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The check sum > 60 runs before each add, so at most 61 names are collected: 61 adds take sum
     * from 0 to 61 and the next pass breaks. User apps come first, and if there are fewer than 60
     * a second pass over the whole list adds any package but our own, including ones already
     * added. E.g. 20 user apps leave sum at 20, and the second pass adds 41 more.
     */
    private void collectAppsToOptimize() {
        appsToOptimize = new ArrayList<>();
        String packageName = getApplicationContext().getPackageName();
        List<ApplicationInfo> allApps = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);
        int sum = 0;
        for (ApplicationInfo appInfo : allApps) {
            if (sum > 60) {
                break;
            }

            if (!appInfo.packageName.equalsIgnoreCase(packageName)) {
                if (isUserApp(appInfo.packageName)) {
                    appsToOptimize.add(appInfo.packageName);
                    sum++;
                }
            }
        }
        // Too few user apps: fill up with any other installed packages
        if (appsToOptimize.size() < 60) {
            for (ApplicationInfo appInfo : allApps) {
                if (sum > 60) {
                    break;
                }

                if (!appInfo.packageName.equalsIgnoreCase(packageName)) {
                    appsToOptimize.add(appInfo.packageName);
                    sum++;
                }
            }
        }
    }

    /**
     * True when FLAG_SYSTEM is clear; a package that cannot be found also counts as a user app.
     */
    public boolean isUserApp(String packageName) {
        try {
            return (packageManager.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The drawable is set as the background and cast to AnimationDrawable. boostAnimation is
     * assigned only here, so stopBoostAnimation depends on this having run first, which holds
     * because BoostTask is started only after this call.
     */
    private void startBoostAnimation() {
        rocketImage.setBackgroundResource(R.drawable.anim_optimize_boost);
        boostAnimation = (AnimationDrawable) rocketImage.getBackground();
        boostAnimation.start();
    }

    private void stopBoostAnimation() {
        boostAnimation.stop();
        rocketImage.setVisibility(View.INVISIBLE);
        finishAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * Same end state as after a boost, but no animation is stopped because none was started on
     * this path.
     */
    private void showBoostDone() {
        rocketImage.setVisibility(View.INVISIBLE);
        finishAnimation.setVisibility(View.VISIBLE);
        boostedText.setVisibility(View.VISIBLE);
        boostedText.setText(getString(R.string.device_in_good));
        scanningText.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        boostFinished = true;
    }

    /**
     * The String result is always null; doInBackground kills the collected processes first and
     * then builds the optimize list.
     */
    private class BoostTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            collectRunningProcesses();
            collectAppsToOptimize();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread once both collection steps have returned.
            showResult(s);
        }

        protected void showResult(String result) {
            scanningText.setVisibility(View.VISIBLE);
            // When the list is null the else branch shows fixed text for 2000 ms before the same
            // done state.
            if (appsToOptimize != null) {
                // A separate thread because the loop sleeps 100 ms per entry, which at the
                // 61-entry limit is about 6.1 s that would otherwise block the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < appsToOptimize.size(); i++) {
                            // A new local each pass, so each posted runnable shows its own package
                            // name.
                            String currentApp = appsToOptimize.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scanningText.setText(String.format(
                                            getString(R.string.optimize_scanning_application), currentApp));
                                }
                            });
                            try {
                                // Packages are killed again here even if collectRunningProcesses
                                // already handled them.
                                activityManager.killBackgroundProcesses(currentApp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }


                        // Views may only be changed on the UI thread, so the done state is posted
                        // there after the loop ends.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopBoostAnimation();
                                boostedText.setVisibility(View.VISIBLE);
                                boostedText.setText(getString(R.string.device_in_good));
                                scanningText.setVisibility(View.GONE);
                                doneButton.setVisibility(View.VISIBLE);
                                boostFinished = true;
                            }
                        });
                    }
                }).start();

            } else {
                scanningText.setVisibility(View.VISIBLE);
                scanningText.setText(String.format(
                        getString(R.string.optimize_scanning_application), "CPU, GPU, RAM"));
                // The Handler is created in onPostExecute on the UI thread, so the delayed
                // runnable runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopBoostAnimation();
                        boostedText.setVisibility(View.VISIBLE);
                        boostedText.setText(getString(R.string.device_in_good));
                        scanningText.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                        boostFinished = true;
                    }
                }, 2000);

            }
        }
    }
}
