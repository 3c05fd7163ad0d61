/*
 * Shows essays one per page in a swipeable pager that opens on the tapped essay, with favourite,
 * copy, share and read-aloud actions. onCreate runs readIntentExtras, which reads the intent,
 * opens the database and builds the stories list, then setupViews, which wires the pager, buttons
 * and speech, then setupAds. The list shared by ShowDetailListActivity is rotated into this
 * activity's own list, and read and favourite flags are written to the database and to the
 * matching entries of both lists. Every action indexes stories with currentPosition, which the
 * page listener keeps, and takes storyId and favouriteStatus from that page. A countdown on each
 * unread page marks it read after an estimated reading time.
 */
package com.galnonia.englishessays.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.database.EssayDao;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AdManager;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity's fields are shared state: the pager listener, the adapter, the timer callback and
 * the menu actions all read and overwrite them, so what a field holds depends on which of these
 * ran last.
 */
public class DetailActivity extends AppCompatActivity {

    String categoryName;
    AppCompatImageView ttsButton;
    String storyId, readStatus, favouriteStatus;
    public List<EssayDetails> stories;
    /**
     * Position of the tapped essay in ShowDetailListActivity.stories; loadStories uses it to
     * rotate the list so the tapped essay becomes page 0.
     */
    int storyPos;

    /**
     * The adapter overwrites description and title whenever it builds a page, so at any moment
     * they hold whichever page was built last, not necessarily the visible one.
     */
    String description = "", title = "", author = "";
    ProgressDialog progressDialog = null;
    AnimationDrawable animation = null;
    private EssayDao database = null;
    private FirebaseAnalytics analytics;
    AdView adView;
    CountDownTimer readTimer;
    /**
     * currentPosition starts at 0, which after the rotation in loadStories is the tapped essay.
     * ttsInitStatus keeps the int default 0 until the speech engine's onInit stores the
     * setLanguage result.
     */
    int currentPosition = 0, ttsInitStatus;
    PrefsManager prefs = null;
    /**
     * swipeToastShown is read once from preferences; a swipe saves the preference but leaves this
     * field unchanged for the rest of this activity's life.
     */
    boolean swipeToastShown = false, isRead;
    RelativeLayout quoteLayout;
    private String tag = DetailActivity.class.getSimpleName();
    boolean textToSpeechEnabled = false;
    TextToSpeech textToSpeech;
    /**
     * Milliseconds before the current page counts as read; checkReadTimer replaces the 10000
     * default with the estimated reading time.
     */
    int readDelay = 10000;
    SharedPreferences preferences = null;
    /**
     * Text size in sp for every page; readIntentExtras replaces the 15 default with a value
     * computed from the saved font-size preference.
     */
    float fontSize = 15f;
    private FrameLayout adContainer;


    /**
     * Flips the favourite flag of the visible essay and stores the new value in the database, in
     * this field, in the page model and in the shared list entry, so the list screen shows the
     * same state when the user returns.
     */
    public void toggleFavourite() {
        try {

            String favourite = "0";
            // Only "0" becomes "1"; "1" or any other value becomes "0".
            if (favouriteStatus.equals("0")) {
                favourite = "1";
            }

            database.updateEssayField(storyId, "FAVOURITE", favourite);

            favouriteStatus = favourite;

            //Update Local Model objects
            if (stories != null && stories.get(currentPosition) != null) {
                // The favourite flag "0"/"1" is kept in both lists, so both are
                // updated to keep the list screen consistent.
                stories.get(currentPosition).setFavouriteStatus(favouriteStatus);

                // findStoryById matches by essay index, not by position, because this activity's
                // list is rotated: with storyPos 2 the shared list [A,B,C,D,E] becomes [C,D,E,A,B]
                // here, so page 0 is shared index 2.
                EssayDetails q1 = findStoryById();
                if (q1 != null && ShowDetailListActivity.stories != null) {
                    // pageCount holds the shared-list position that findStoryById wrote into it
                    // just before returning.
                    int actualPos = q1.getPageCount();
                    AppUtils.logDebug("setQuoteFavourite: " + q1.getSubtitle() + "; actualId Pos: " + actualPos);
                    ShowDetailListActivity.stories.get(actualPos).setFavouriteStatus(favouriteStatus);
                }

            }


            // The toast follows the new value: "1" reports an addition, "0" a removal.
            AppUtils.showToast(DetailActivity.this, favourite.equals("1") ? getString(R.string.add_to_fav_toast)
                    : getString(R.string.remove_to_fav_toast), Toast.LENGTH_SHORT);

        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.dismissSafely(progressDialog);
            AppUtils.logError(e);
        }
    }

    /**
     * Sends the visible essay as plain text through the system share chooser.
     */
    private void shareStory() {

        try {

            AppUtils.showToast(DetailActivity.this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);

            String messageToSend = description;

            // The model's title field carries the essay body (loadStories puts description into
            // it), so this shares the body text. Reading it from stories by currentPosition avoids
            // the description field, which may belong to a neighbouring page the adapter built
            // later.
            if (stories != null && stories.get(currentPosition) != null) {
                messageToSend = stories.get(currentPosition).getTitle();
                description = messageToSend;
            }

            if (messageToSend != null) {
                // Html.fromHtml drops the markup so the receiving app gets plain text.
                Spanned spanned = Html.fromHtml(messageToSend);
                messageToSend = spanned.toString();
            }

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageToSend);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));


        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }

    }

    /**
     * Copies the visible essay's body text to the clipboard as plain text and may then show an
     * interstitial ad.
     */
    private void copyToClipboard() {

        try {


            // The vibration and the ad click count happen before any checks, so they occur even
            // when there is no page to copy.
            AppUtils.vibrate(this);

            //Show Add in between
            AdManager.incrementUserClicks();

            if (stories != null && stories.get(currentPosition) != null) {
                String messageToCopy = stories.get(currentPosition).getTitle();
                description = messageToCopy;

                if (messageToCopy != null) {
                    Spanned spanned = Html.fromHtml(messageToCopy);
                    messageToCopy = spanned.toString();
                }

                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", messageToCopy);
                cm.setPrimaryClip(clip);
                AppUtils.showToast(DetailActivity.this, getString(R.string.copy_clipbaord_toast), Toast.LENGTH_SHORT);


                // The interstitial is skipped while speech is playing, and also whenever
                // textToSpeech has not been created, because the null check fails first.
                if (textToSpeech != null && !textToSpeech.isSpeaking())
                    AdManager.showInterstitialAds(DetailActivity.this, false);

                AppUtils.logEvent(analytics, tag, "EVENT", "BOTTOM_BUTTONS", "COPY");
            }

        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }
    }


    /**
     * Looks up the essay whose index equals storyId in the shared list and returns it, or null
     * when storyId is not a number, the shared list is null or nothing matches.
     */
    private EssayDetails findStoryById() {

        try {

            // storyId is stored as a string; a non-numeric value throws here and is caught below,
            // giving null.
            int searchStoryId = Integer.parseInt(storyId);

            if (ShowDetailListActivity.stories != null) {

                int storyCount = ShowDetailListActivity.stories.size();

                for (int qIndex = 0; qIndex < storyCount; qIndex++) {
                    EssayDetails essay = ShowDetailListActivity.stories.get(qIndex);
                    // A linear scan; with duplicate indexes the first match wins.
                    if (essay.getIndex() == searchStoryId) {
                        //Store Value is page count
                        essay.pageCount = qIndex;
                        return essay;
                    }
                }

            }

        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        return null;
    }

    // Splits the text into word-aligned parts shorter than maxLength
    private String[] splitText(String text, int maxLength) {
        if (text == null) {
            return null;
        }
        try {
            // Splitting on single spaces keeps words whole, and every part gets a trailing space
            // after each word.
            String[] words = text.split(" ");
            StringBuilder builder = new StringBuilder();
            ArrayList<String> parts = new ArrayList<>();

            // Short text still goes through the loop below, and the final add after it is skipped
            // because text.length() < maxLength, leaving only this single entry.
            if (text.length() < maxLength) {
                parts.add(text);
            }

            int lineLength = 0;
            // Besides running out of words, the loop also stops once lineLength reaches maxLength.
            for (int i = 0; lineLength < maxLength && i < words.length; i++) {
                // The +1 counts the space appended after the word, and the strict < keeps each
                // part under maxLength.
                if (words[i].length() + lineLength + 1 < maxLength) {
                    builder.append(words[i]);
                    builder.append(" ");
                    lineLength += words[i].length() + 1;
                } else {
                    parts.add(builder.toString());
                    builder = new StringBuilder();
                    builder.append(words[i]);
                    builder.append(" ");
                    lineLength = words[i].length() + 1;
                }
            }

            // The last partial part is appended only for long text; for short text the whole
            // string was already added above, so adding it again would speak it twice.
            if (text.length() >= maxLength && builder.length() > 0) {
                parts.add(builder.toString());
            }

            // Any exception shows an error toast and returns null instead of an array.
            return parts.toArray(new String[parts.size()]);
        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            AppUtils.logError(e);
            return null;
        }
    }


    /**
     * Marks the current page as read in the database and mirrors "1" into the read flag of the
     * shared list. Runs from the countdown timer set up in
     * checkReadTimer.
     */
    public void markAsRead() {
        // storyId, readStatus and favouriteStatus are reloaded from the visible page before
        // writing, because the timer fires seconds after it was started.
        try {

            AppUtils.logDebug("setRead++++++");

            EssayDetails q1 = null;
            EssayDetails tempEssay = null;

            if (stories != null && stories.size() > 0) {
                // findStoryById reads storyId before the next lines replace it, so the shared-list
                // lookup uses the id set when the page was selected.
                tempEssay = findStoryById();
                q1 = stories.get(currentPosition);
            }

            if (q1 != null) {

                readStatus = q1.getReadStatus();
                storyId = String.valueOf(q1.index);
                favouriteStatus = q1.favouriteStatus;

                // Skips the database write when the page is already marked read.
                if (!readStatus.equals("1"))
                    database.updateEssayField(storyId, "READ", "1");

                if (ShowDetailListActivity.stories != null && tempEssay != null) {
                    int actualPos = tempEssay.getPageCount();
                    AppUtils.logDebug("setRead title: " + tempEssay.getSubtitle() + "; actualId Pos" + actualPos);
                    ShowDetailListActivity.stories.get(actualPos).setReadStatus("1");
                }

            } else {
                // With no pages, the write falls back to the storyId taken from the intent.
                database.updateEssayField(storyId, "READ", "1");
            }


        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.dismissSafely(progressDialog);
            AppUtils.logError(e);

        }
    }


    /**
     * The timer's interval equals its total length, so onFinish calls markAsRead once after
     * readDelay ms; onTick does nothing.
     */
    public void startReadCountDown() {
        try {
            AppUtils.logDebug("startCountDownForReadStatus+++++++");

            readTimer = new CountDownTimer(readDelay, readDelay) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    markAsRead();
                }
            };
            readTimer.start();

        } catch (Exception e) {
            AppUtils.logError(e);
        }

    }


    /**
     * Restarts the read countdown for the visible page, or cancels it when that page is already
     * read. Runs at setup for page 0 and on every page change.
     */
    public void checkReadTimer() {
        try {
            AppUtils.logDebug("checkContentCountDownTimer++++++");

            if (stories == null || stories.size() == 0) {
                return;
            }

            EssayDetails q = stories.get(currentPosition);

            if (q != null) {

                String readStatus = q.getReadStatus();
                AppUtils.logDebug("Read Status:" + readStatus);

                //Check Content need to mark as read
                if (readStatus.equals("0") && q.getTitle() != null) {

                    String content = Html.fromHtml(q.getTitle()).toString();
                    int readTime = AppUtils.estimateReadingTime(content);
                    AppUtils.logDebug("Read Time: " + readTime);
                    // estimateReadingTime returns seconds here, so an estimate of 45 gives a
                    // readDelay of 45000 ms.
                    readDelay = readTime * 1000;

                    //Handle Previous timer
                    if (readTimer != null) {
                        // The previous page's timer must be cancelled, because markAsRead marks
                        // whatever page is visible when it fires; without this a quick swipe would
                        // mark the new page read early.
                        readTimer.cancel();
                        readTimer = null;
                    }

                    //Show New Count Down
                    startReadCountDown();

                } else {
                    if (readTimer != null) {
                        readTimer.cancel();
                        readTimer = null;
                    }
                }


            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }

    }

    /**
     * Creates the speech engine. Initialization is asynchronous: onInit runs later, sets English
     * and applies the saved rate and pitch, and startTextToSpeech can run before then.
     */
    public void initTextToSpeech() {
        try {
            textToSpeech = new TextToSpeech(DetailActivity.this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = textToSpeech.setLanguage(Locale.ENGLISH);
                        // Storing the setLanguage result lets startTextToSpeech refuse when
                        // language data is missing or unsupported.
                        ttsInitStatus = result;
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                            float speechRate = 1.0f;
                            float pitchRate;
                            try {
                                // Both preferences default to a progress of 100; formatRating
                                // turns the progress into a string that is parsed as the float
                                // rate.
                                int speechRateProgress = preferences.getInt(getString(R.string.key_Speech_Rate), 100);
                                int pitchProgress = preferences.getInt(getString(R.string.key_Pitch_Rate), 100);
                                float parsedSpeechRate = Float.parseFloat(AppUtils.formatRating(speechRateProgress));
                                pitchRate = Float.parseFloat(AppUtils.formatRating(pitchProgress));
                                AppUtils.logDebug("speechRateFloat:" + parsedSpeechRate + " :: pitchRateFloat:" + pitchRate);
                                speechRate = parsedSpeechRate;
                            } catch (Exception e) {
                                AppUtils.logError(e);
                                // If either read or parse throws, speechRate is still 1.0f (it is
                                // assigned only after both parses succeed) and pitch falls back to
                                // 1.0f.
                                pitchRate = 1.0f;
                            }
                            textToSpeech.setSpeechRate(speechRate);
                            textToSpeech.setPitch(pitchRate);

                        }
                    }
                }
            });

        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }

    }

    /**
     * Reads the visible essay aloud. It stops current speech first, so a new tap or a swipe
     * restarts on the current page instead of queuing behind the old one.
     */
    public void startTextToSpeech() {
        try {

            //Stop TTS
            stopTextToSpeech();

            AppUtils.logDebug("startTextToSpeech++++");

            String toastMessage;

            // Before onInit stores a result, ttsInitStatus is 0, which passes this check.
            if (ttsInitStatus != TextToSpeech.LANG_NOT_SUPPORTED && ttsInitStatus != TextToSpeech.LANG_MISSING_DATA) {

                String messageToConvert;
                if (stories != null)
                    messageToConvert = Html.fromHtml(stories.get(currentPosition).getTitle()).toString();
                else
                    messageToConvert = null;

                //Stop TTS if currently Speaking
                if (textToSpeech != null && textToSpeech.isSpeaking())
                    textToSpeech.stop();


                if (messageToConvert != null) {

                    // The engine's per-call input limit decides how big each part may be.
                    int length = TextToSpeech.getMaxSpeechInputLength();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

                        String parts[] = splitText(messageToConvert, length);
                        if (parts.length != 0) {
                            for (int i = 0; i < parts.length; i++) {
                                // QUEUE_ADD plays the parts one after another in order; the
                                // four-argument speak call is the form used on versions newer than
                                // Lollipop.
                                textToSpeech.speak(parts[i], TextToSpeech.QUEUE_ADD, null, null);
                            }
                            return;
                        }
                        toastMessage = getString(R.string.error_msg);
                    } else {


                        // Older versions use a fixed 3000-character part size with the
                        // three-argument speak call.
                        String parts[] = splitText(messageToConvert, 3000);

                        if (parts != null) {
                            for (int i = 0; i < parts.length; i++) {
                                textToSpeech.speak(parts[i], TextToSpeech.QUEUE_ADD, null);
                            }
                            return;
                        }
                        toastMessage = getString(R.string.error_msg);

                    }

                } else {
                    toastMessage = getString(R.string.error_msg);
                }
            } else {
                toastMessage = getString(R.string.text_to_speech_not_supported);
            }

            // Reached only when nothing was queued; each branch that queues speech returns early.
            AppUtils.showToast(DetailActivity.this, toastMessage, Toast.LENGTH_SHORT);

        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            AppUtils.logError(e);
        }

    }

    /**
     * Stops playback but leaves textToSpeechEnabled unchanged, so later page changes can still
     * start speech.
     */
    public void stopTextToSpeech() {

        AppUtils.logDebug("stopTextToSpeech++++");

        if (textToSpeech != null && textToSpeech.isSpeaking())
            textToSpeech.stop();

    }


    /**
     * Must run before setupViews: it fills stories, fontSize, prefs and the database that the
     * pager and buttons rely on. Any exception shows an error toast and dismisses the progress
     * dialog.
     */
    public void readIntentExtras() {
        try {

            progressDialog = AppUtils.createProgressDialog(this);
            AppUtils.isNetworkConnected(this);

            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            // STORY_POS defaults to 0, which keeps the shared list in its original order.
            storyPos = intent.getIntExtra("STORY_POS", 0);
            storyId = intent.getStringExtra("STORY_ID");
            description = intent.getStringExtra("STORY_DESCRIPTION");
            author = intent.getStringExtra("STORY_AUTHOR");
            title = intent.getStringExtra("STORY_TITLE");
            readStatus = intent.getStringExtra("STORY_READ");
            favouriteStatus = intent.getStringExtra("STORY_FAVOURITE");
            String catId = intent.getStringExtra(" STORY_CAT_ID");

            //Init Database
            database = new EssayDao(this);

            //Load Shared Preferences
            prefs = PrefsManager.getInstance(getApplicationContext());
            // Once a swipe has saved this flag, later visits skip the swipe hint.
            swipeToastShown = prefs.getBoolean("KEY_SWIPE_QUOTE_TOAST", false);

            //Init Firebase
            analytics = FirebaseAnalytics.getInstance(this);

            //Init stories list
            stories = new ArrayList<>();

            AppUtils.logDebug("catId: " + catId + " : author: " + author);

            // Throws on a malformed category id
            if (catId != null)
                Integer.parseInt(catId);


            //Font size from the saved preference
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int progress = preferences.getInt(getString(R.string.key_font_size), 0);

            // With no saved preference the progress is 0, and computeScore maps it to the size
            // used for every page.
            fontSize = AppUtils.computeScore(progress);

            AppUtils.logDebug("storyFontSize: " + fontSize);

            loadStories();

        } catch (Exception e) {
            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            AppUtils.dismissSafely(progressDialog);
        }

    }

    /**
     * Builds this activity's page list. With a shared list it holds the tapped essay and
     * everything after it, then the essays before it, so paging forward wraps around; otherwise it
     * holds a single essay made from the intent extras.
     */
    public void loadStories() {
        try {

            if (ShowDetailListActivity.stories != null) {
                int aSize = ShowDetailListActivity.stories.size();
                AppUtils.logDebug("Actual allCategoryQuotesArrayList size: " + aSize);

                // subList requires 0 <= storyPos <= size; an out-of-range position throws, is
                // caught below and leaves the list empty.
                List<EssayDetails> fromTapped = ShowDetailListActivity.stories.subList(storyPos, aSize);
                List<EssayDetails> beforeTapped = ShowDetailListActivity.stories.subList(0, storyPos);

                stories.addAll(fromTapped);
                stories.addAll(beforeTapped);

            } else {
                // The fallback page puts the intent's description into title and its title into
                // subtitle, the same layout the rest of the class reads.
                if (description != null) {
                    EssayDetails essay = new EssayDetails();
                    essay.setAuthor("");
                    essay.setSubtitle(title);
                    essay.setTitle(description);
                    essay.setReadStatus(readStatus);
                    essay.setFavouriteStatus(favouriteStatus);
                    // A non-numeric storyId throws here, and the list stays empty.
                    essay.setIndex(Integer.parseInt(storyId));
                    stories.add(essay);
                }

            }

        } catch (Exception e) {
            AppUtils.logError(e);

        }


    }

    /**
     * Syncs storyId and favouriteStatus with page 0, so the first favourite toggle acts on the
     * essay actually shown.
     */
    public void checkFavourite() {

        try {
            AppUtils.logDebug("checkFavourite++++++");

            EssayDetails q1 = null;

            if (stories != null && stories.size() > 0) {
                q1 = stories.get(currentPosition);
            }

            if (q1 != null) {
                storyId = String.valueOf(q1.index);
                favouriteStatus = q1.favouriteStatus;
            }

        } catch (Exception e) {
            AppUtils.dismissSafely(progressDialog);
            AppUtils.logError(e);
        }


    }

    /**
     * Wires the toolbar, pager, speech button and text-to-speech, then starts the read countdown
     * for page 0, since the page listener handles only later page changes.
     */
    public void setupViews() {
        try {

            Toolbar toolbar = findViewById(R.id.activity_detail_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);


            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            // A missing or empty category name falls back to the app name as the toolbar title.
            if (categoryName == null || categoryName.isEmpty())
                categoryName = getResources().getString(R.string.app_name);

            AppUtils.logDebug("categoryName: " + categoryName);
            getSupportActionBar().setTitle(categoryName);

            quoteLayout = findViewById(R.id.quoteDetailRelativelayoutid);
            ttsButton = findViewById(R.id.ttspeechImageId);

            //Setup ViewPager
            ViewPager viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(new StoryPagerAdapter());


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {

                    // currentPosition must be set first, because checkReadTimer, startTextToSpeech
                    // and the menu actions all index stories by it.
                    currentPosition = i;
                    AdManager.incrementUserClicks();

                    if (stories != null && stories.size() > 0 && stories.get(i) != null) {

                        storyId = String.valueOf(stories.get(i).getIndex());
                        favouriteStatus = stories.get(i).getFavouriteStatus();

                        checkReadTimer();

                        // Saving the flag on the first swipe stops future visits from showing the
                        // swipe hint.
                        if (!swipeToastShown)
                            prefs.putBoolean("KEY_SWIPE_QUOTE_TOAST", true);

                        // With speech enabled, each new page is read aloud from its start.
                        if (textToSpeechEnabled)
                            startTextToSpeech();

                        //Show Add inBetween
                        if (textToSpeech != null && !textToSpeech.isSpeaking())
                            AdManager.showInterstitialAds(DetailActivity.this, false);

                        AppUtils.logEvent(analytics, tag, "EVENT", "BOTTOM_BUTTONS", "SWIPE");


                    }


                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Toggles the enabled state, starting or stopping speech and swapping the speaker
            // icon.
            ttsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppUtils.vibrate(DetailActivity.this);
                    AppUtils.logDebug("textToSpeechButton: " + textToSpeechEnabled);

                    if (textToSpeechEnabled) {
                        textToSpeechEnabled = false;
                        stopTextToSpeech();
                        ttsButton.setImageResource(R.drawable.speaker_off);
                    } else {
                        textToSpeechEnabled = true;
                        startTextToSpeech();
                        ttsButton.setImageResource(R.drawable.speaker_on);
                    }
                }
            });

            //Init Text to Speech
            initTextToSpeech();

            //Check For Content Timer
            checkReadTimer();

            //Check for Favourite
            checkFavourite();

            // The hint is shown only when there is more than one page to swipe to.
            if (!swipeToastShown && stories != null && stories.size() > 1) {
                AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.swipe_toast), Toast.LENGTH_LONG);
            }

            //Ad InBetween
            if (!AdManager.interstitialShown) {
                AdManager.showInterstitialAds(DetailActivity.this, false);
            }

            Handler mHandler = new Handler();
            // The progress dialog is dismissed 500 ms after setup rather than immediately.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.dismissSafely(progressDialog);
                }
            }, 500);

        } catch (Exception e) {

            AppUtils.showToast(DetailActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
            AppUtils.dismissSafely(progressDialog);
        }

    }

    /**
     * Adds a banner only when AdManager.bannerEnabled is set; adView is also kept for the pause,
     * resume and destroy callbacks.
     */
    public void setupAds() {

        try {
            if (AdManager.bannerEnabled) {
                adContainer = findViewById(R.id.adView_detail);
                adView = new AdView(this);

                //Load Adds
                AdManager.showBannerAd(this,adContainer, adView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The call order matters: readIntentExtras loads the data that setupViews displays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        readIntentExtras();
        setupViews();
        setupAds();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Without banners the activity finishes directly; with them it does not call finish here and
     * passes true to showInterstitialAds instead.
     */
    @Override
    public void onBackPressed() {

        try {
            AppUtils.vibrate(DetailActivity.this);
            if (!AdManager.bannerEnabled) {
                finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(DetailActivity.this, true);
            }

        } catch (Exception e) {
            finish();
            AppUtils.logError(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AppUtils.vibrate(DetailActivity.this);

        switch (item.getItemId()) {
            case R.id.action_favourite:
                toggleFavourite();
                return true;

            case R.id.action_copy:
                copyToClipboard();
                return true;

            case R.id.action_share:
                shareStory();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Speech stops when the activity leaves the foreground; onResume does not restart it, even
     * while textToSpeechEnabled is still true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        if (animation != null && animation.isRunning()) {
            animation.stop();
        }

        if (textToSpeech != null && textToSpeech.isSpeaking())
            textToSpeech.stop();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        if (animation != null && !animation.isRunning()) {
            animation.start();
        }

    }

    /**
     * The timer is cancelled before the database is closed, otherwise a pending markAsRead would
     * fire against a null database. Shutting down the engine releases the speech service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

        if(adContainer!=null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }

        if (database != null) {
            database.close();
            database = null;
        }

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

    }


    /**
     * Builds one text page per entry in stories; the pages read stories, fontSize and the flags
     * straight from the enclosing activity.
     */
    class StoryPagerAdapter extends PagerAdapter {

        TextView contentView = null;
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public StoryPagerAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = inflater.inflate(R.layout.view_pager_layout, container, false);
            contentView = view.findViewById(R.id.storyContent);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            if (stories != null && stories.get(position) != null) {
                EssayDetails q = stories.get(position);
                // These writes change the activity's title and description fields; the pager
                // builds neighbouring pages ahead of time, so the fields can end up holding a page
                // other than the visible one.
                title = q.getSubtitle();
                description = q.getTitle();
                AppUtils.logDebug("instantiateItem : " + title);
            }

            if (description != null) {

                //Handle Empty Spaces
                description = description.trim();
            }

            // Turns literal backslash-n sequences in the stored text into real line separators
            // before the HTML is parsed.
            description = description.replace("\\n", System.getProperty("line.separator"));
            contentView.setText(Html.fromHtml(description));

            if (readStatus.equals("1")) {
                isRead = true;
            }

            container.addView(view);
            AdManager.incrementUserClicks();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports one page when stories is null.
            return stories != null ? stories.size() : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast assumes the root of view_pager_layout is a RelativeLayout; any other root
            // would throw a ClassCastException here.
            return view == ((RelativeLayout) object);
        }
    }

}
