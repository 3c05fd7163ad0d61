/*
 * Static helpers used across the app: logging, dialogs and toasts, network and screen checks, Play
 * Store, share and email intents, analytics events, text measures such as word count, reading time
 * and relative time, and unpacking a zip held in memory. Many helpers catch their own exceptions,
 * pass them to logError and return a default value instead of throwing.
 */
package com.galnonia.englishessays.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtils {

    /**
     * PrefsManager.decodeApiKey replaces this Base64 text in place with its decoded form, so
     * readers see either form depending on whether that method has run.
     */
    public static String encodedKey = "Z3ZhcHBzZ3ZhcHBzMTIzNA==";

    /**
     * The body is empty, so every debug message passed here is discarded.
     */
    public static void logDebug(String string) {
    }


    /**
     * Returns false only when PackageManager throws NameNotFoundException; any other exception
     * reaches the caller.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        AppUtils.logDebug("appInstalledOrNot: " + packageName);
        PackageManager pm =  context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;

        }
        return installed;
    }

    /**
     * Compares two dotted version names part by part as numbers, so "1.10" is newer than "1.9"
     * and "1.2.3" newer than "1.2"; a non-numeric part throws NumberFormatException.
     */
    public static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" compare as equal.
            int a = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int b = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    /**
     * Counts runs of non-whitespace: "  one  two " is trimmed to "one  two" and split on
     * whitespace runs into 2 words. A null or blank string gives 0.
     */
    public static int countWords(String s) {

        int wordCount = 0;

        try {

            if (s != null && !s.trim().isEmpty()) {
                wordCount = s.trim().split("\\s+").length;
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return wordCount;
    }

    /**
     * The dialog is returned even when show() throws BadTokenException. In that case it is fully
     * set up but not on screen.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppUtils.logError(e);
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.my_progress);
        return dialog;
    }

    /**
     * Returns 10 for null or empty text.
     */
    public static int estimateReadingTime(String text) {
        int minutes = 10;
        try {


            if (text != null && !text.isEmpty()) {
                int wordCount = countWords(text);

                AppUtils.logDebug("word_count: " + wordCount);
                // Integer division happens before Math.round, so each full 350 words adds 60 and
                // each further 5 words adds 1. For example, 400 words give 1*60 + 50/5 = 70, and
                // 349 words give 0 + 69 = 69.
                minutes = (Math.round(wordCount / 350) * 60) + Math.round((wordCount % 350) / 5);
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        return minutes;
    }

    /**
     * Rounds down to a multiple of 5 and adds 15: 23 gives 4*5+15 = 35, and 0 to 4 all give 15.
     */
    public static float computeScore(int downloadInt) {

        float val = 15;
        try {

            int score = downloadInt / 5;
            val = score * 5 + 15;
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return (val);
    }

    public static String formatRating(int downloadInt) {

        String val = "1.0";
        try {

            // Integer division by 10 drops the last digit before the division by 10.0: 47 gives 4
            // and then "0.4", and 123 gives "1.2". String.format uses the default locale, so the
            // decimal separator may be a comma.
            float fvalue = downloadInt / 10 / 10.0F;
            val = String.format("%.1f", fvalue);
        } catch (Exception e) {
            AppUtils.logError(e);
        }

        return val;
    }

    /**
     * Builds a URI into the app's bundled assets under app_icons; it does not check that the file
     * exists.
     */
    public static Uri getAppIconUri(Context mContext, String iconName) {
        Uri image_uri;
        image_uri = Uri.parse("file:///android_asset/app_icons/" + iconName);

        return image_uri;
    }

    /**
     * Parses timestamp as day-month-year with 24-hour time and describes how long ago it was.
     * Returns null if parsing fails.
     */
    public static String timeAgo(String timestamp) {

        String timeAgoText = null;

        try {

            String pattern = "dd-MM-yyyy HH:mm:ss";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

            // Formatting the current time and parsing it back drops the milliseconds, so both
            // dates are compared at whole-second precision.
            String dateTimeinString = simpleDateFormat.format(new Date());

            Date date1 = simpleDateFormat.parse(timestamp);

            Date date2 = simpleDateFormat.parse(dateTimeinString);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(date2.getTime() - date1.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(date2.getTime() - date1.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(date2.getTime() - date1.getTime());

            // A future timestamp gives a negative difference and lands in this branch, for example
            // "-30 seconds ago".
            if (seconds < 60) {
                timeAgoText = seconds + " seconds ago";
            } else if (minutes < 60 && minutes >= 1) {
                timeAgoText = minutes + " minutes ago";
            } else if (hours >= 1 && hours <= 24) {
                timeAgoText = hours + " hours ago";
            } else {
                long days = TimeUnit.MILLISECONDS.toDays(date2.getTime() - date1.getTime());
                timeAgoText = days + " days ago";

            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return timeAgoText;
    }

    public static void dismissSafely(ProgressDialog mDialog) {

        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Only the active network is checked; having no active network counts as disconnected.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean isTablet(Context context) {

        // context must be an Activity, or the cast throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthInches = outMetrics.widthPixels / outMetrics.xdpi;
        float heightInches = outMetrics.heightPixels / outMetrics.ydpi;
        // Works out the physical diagonal from pixel counts and dpi: 1200 x 1920 px at 240 dpi is
        // 5 x 8 inches, about 9.4, so the result is true against the 7-inch threshold.
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        if (diagonalInches >= 7.0) {
            return true;
        } else {
            return false;

        }

    }

    /**
     * Sends one analytics event whose bundle carries the screen under "ACTIVITY" plus one
     * parameter chosen by the caller. A null FirebaseAnalytics skips the logging.
     */
    public static void logEvent(FirebaseAnalytics mFirebaseAnalytics,
                                  String screen, String event, String param, String value) {
        try {

            Bundle bundle = new Bundle();
            bundle.putString("ACTIVITY", screen);

            bundle.putString(param, value);

            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(event, bundle);
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Logs a bundle built by the caller as it is; a null analytics instance skips it.
     */
    public static void logBundleEvent(FirebaseAnalytics mFirebaseAnalytics, Context context,
                                      String event, Bundle bundle) {
        try {

            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(event, bundle);
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    /**
     * Opens a publisher search in the Play Store app, and opens the web store page instead when
     * starting the market intent throws.
     */
    public static void openDeveloperPage(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:\"Sample Studio\""));

        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/developer?id="
                            + "Sample Studio")));
            AppUtils.logError(e);
        }
    }

    /**
     * Uses the same market-then-web fallback as openDeveloperPage, but only
     * ActivityNotFoundException switches to the web link.
     */
    public static void openAppPage(Context mContext, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg));

        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.logError(e);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + pkg)));
        }
    }

    /**
     * Builds a feedback email filled in with the app version and device details. On any failure,
     * such as no app able to handle it, an error toast is shown instead.
     */
    public static void sendFeedbackEmail(Context context)
    {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;

            String emailId = context.getResources().getString(R.string.email_developer);

            String appName = context.getResources().getString(R.string.app_name);

            String emailSubject = "Feedback for " + appName;
            String emailText = "\n\n\n\n----------------------------------\n" +
                    "Please keep the following information:\n" +
                    "----------------------------------\n " +
                    "App Version: " + versionName + "\n"+
                    " OS version: " + Build.VERSION.RELEASE + "\n"+
                    " Device Brand: " + Build.BRAND + "\n" +
                    " Device Model: " + Build.MODEL + "\n" +
                    " Device Manufacturer: " + Build.MANUFACTURER;

            Intent genericEmailIntent = new Intent(Intent.ACTION_SENDTO);
            genericEmailIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
            // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
            // still carries the recipient, subject and body.
            emailIntent.setSelector(genericEmailIntent);

            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } catch (Exception e ) {
            AppUtils.showToast(context, context.getString(R.string.error_msg), Toast.LENGTH_LONG);
            logError(e);
        }



    }

    /**
     * Returns the text of the first zip entry that reads without error, decoded with the platform
     * default charset, or null if no entry can be read. A failure while setting up the streams
     * throws Error instead.
     */
    public static String unzipToString(byte[] bytes) {

        AppUtils.logDebug("readZipContent++++++++++");
        ByteArrayInputStream bais = null;
        ZipInputStream zin = null;

        String s;
        try {

            bais = new ByteArrayInputStream(bytes);
            zin = new ZipInputStream(new BufferedInputStream(bais));
        } catch (Exception e) {
            throw new Error("Failed to read bytes++++");
        }

        ZipEntry ze;

        try {

            byte[] buffer = new byte[1024];

            while ((ze = zin.getNextEntry()) != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int count;

                // A failure while reading one entry moves on to the next entry
                try {
                    while ((count = zin.read(buffer)) > 0) {
                        baos.write(buffer, 0, count);
                    }

                    // Returning here means any later entries are never read.
                    zin.closeEntry();
                    s = baos.toString();
                    return s;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // The finally block closes both streams on the early return as well as on the
            // fall-through to null.
            try {
                bais.close();
                zin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Turns the four listed spellings of the HTML line break into newlines; null gives an empty
     * string. Other spellings, such as upper-case tags, are left as they are.
     */
    public static String convertBrTags(String s) {
        String str = "";
        try {

            if (s != null) {
                str = s.replaceAll("(<br />)", "\n");
                str = str.replaceAll("(<br/>)", "\n");
                str = str.replaceAll("(<br>)", "\n");
                str = str.replaceAll("(<br >)", "\n");

            }
        } catch (Exception e) {

            AppUtils.logError(e);
        }

        return str;
    }

    /**
     * Reuses dialog or creates a new one, fills in the loading layout and message, then shows or
     * dismisses it according to show. It returns the dialog so the caller can pass it back next
     * time. An empty message becomes the default loading text, while a null message throws inside
     * the try and is only logged.
     */
    public static Dialog showLoadingDialog(Context mContext,Dialog dialog,  boolean show, String message) {


        try {
            if(dialog == null)
                dialog = new Dialog(mContext);


            if(dialog != null && !show)
                dialog.dismiss();

            if(message.isEmpty())
                message = mContext.getResources().getString(R.string.loading_please_wait);

            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);

            TextView txt = dialog.findViewById(R.id.loading_msg);
            txt.setText(message);

            if (show) {
                dialog.show();
            } else {
                dialog.dismiss();
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }

        return dialog;
    }

    /**
     * Shows a waiting toast, then opens a share chooser with a subject line and a message that
     * ends with the app's store link, built from its package name.
     */
    public static void shareApp(Context mContext) {
        String sharePrompt =  "";


        try {

            AppUtils.showToast(mContext, mContext.getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);

            sharePrompt = "Best "+ mContext.getString(R.string.app_name) +" App in town!";

            String appLink =
                    "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
            String shareBody = "Hi! Take a look at this amazing app "+ mContext.getResources().getString(R.string.app_name) +
                    ". It's a great app and Its free!! You should get it too.\n" + "\n" + appLink;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharePrompt);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            AppUtils.showToast(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG);
            logError(e);
        }
    }

    public static void showToast(Context context, String message, int length) {

        Toast toast = Toast.makeText(context, message, length );

        // From API 30 a toast has no view of its own to restyle
        if (toast.getView() != null) {
            TextView toastTV = toast.getView().findViewById(android.R.id.message);
            Typeface newFont = ResourcesCompat.getFont(context, R.font.custom);
            toastTV.setTypeface(newFont);
        }
        toast.show();

    }

    /**
     * Vibrates for 30 ms unless the user has turned the vibrate setting off; the setting counts as
     * on when it has never been saved.
     */
    public static void vibrate(Context context) {
        try {
            SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean vibrate = mSharedPrefs.getBoolean(context.getString(R.string.key_vibrate), true);
            if (vibrate) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }



    /**
     * The shared error sink for the catch blocks above; it writes the stack trace at error level
     * under a fixed tag.
     */
    public static void logError(Exception ex) {
        Log.e("English Essays", "Exception: ", ex);
    }

}
