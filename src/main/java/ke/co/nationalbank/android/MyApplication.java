/*
 * Holds app-wide state for the process: static article text size and event index values, plus
 * per-instance categories, section position, current user, a temporary PIN and default IV and key
 * strings. Google Analytics trackers are created lazily and cached per TrackerName. A 40-second
 * countdown clears the current user's PIN when it runs out, and each call to startResetPinTimer
 * starts it again from the full duration. Static helpers turn escaped or real line breaks into
 * HTML breaks before styling text.
 */
package ke.co.nationalbank.android;

import android.app.Application;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class MyApplication extends Application
{


    /**
     * Static, so it is shared across instances; it stays 0 until
     * initializeArticleTextSizeMultiplier runs, and the increment and decrement methods apply no
     * bounds.
     */
    private static float articleTextSizeMultiplier;
    private static int currentLatestEventIndex;
    private String defaultAppIv;
    private String defaultAppSecretKey;
    private ArrayList<Category> lstCategories;
    private boolean videosFetchedFlag = false;
    private int currentSectionPos = Category.SECTION_POS_NEWS;
    /**
     * Filled lazily by getTracker, one entry per TrackerName.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    private User user = new User();
    private String tempPin = "";
    /**
     * Set true when the timer starts and false in onFinish, so startResetPinTimer can tell whether
     * it must cancel first.
     */
    private boolean isCounterRunning = false;


    /**
     * The 40000 ms total is what counts: onFinish runs about 40 seconds after the most recent
     * start.
     */
    private CountDownTimer timer = new CountDownTimer(40000, 3000) {//the tick time is ignored, only the finish matters
        @Override
        public void onTick(long millisUntilFinished)
        {
        }

        @Override
        public void onFinish()
        {
            //clear stored pin when time finishes

            getUser_2().setPin("");

            isCounterRunning = false;

        }
    };


    {
        // Runs when the application object is constructed, before onCreate, enabling vector
        // drawables from resources for the whole app.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    public static String replaceNewlinesWithBreaks(String s) {

        // Matches both escaped sequences written as a backslash plus letter and real CR/LF
        // characters, with longer forms listed before shorter ones so each break becomes one tag:
        // a real "a\r\nb" gives "a<br/>b", not two breaks. A null argument throws
        // NullPointerException here.
        s = (s.replaceAll("(?:\\\\n|\\\\r\\\\n|\\\\r\\\\r\\\\n|\\\\r|\\n|\\r\\n|\\r\\r\\n|\\r)", "<br/>"));

        // Must run after the break replacement, or an escaped "\n" would lose its backslash first
        // and stay as a plain "n".
        s = s.replaceAll("(?:\\\\)", "");//remove all back slashes

        // Only surrounding whitespace is stripped; the inserted tags are not whitespace and stay.
        s = s.trim();//remove white space characters after line breaks replacement

        return s;
    }


    public static Spanned getStyledTextFromHtml(String s) {

        return Html.fromHtml(replaceNewlinesWithBreaks(s));
    }


    public static String cleanFileNameString(String dirtyString) {

        // Only backslashes are removed; every other character is kept.
        return  dirtyString.replace("\\", "");

    }


    /**
     * Synchronized so two threads cannot both create a tracker for the same id. Every id is built
     * from the same global_tracker configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t = analytics.newTracker(R.xml.global_tracker);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);

    }

    public void startResetPinTimer() {
        // Cancelling before starting makes the full 40 seconds count again from this call.
        if (isCounterRunning) { //restart the running timer so the countdown begins again

            timer.cancel();
            timer.start();

        } else {
            isCounterRunning = true;
            timer.start();
        }


    }

    public static float getArticleTextSizeMultiplier() {
        return articleTextSizeMultiplier;
    }

    public static int getCurrentEventIndex() {
        return currentLatestEventIndex;
    }

    public static void setCurrentEventIndex(int currentEventIndex) {
        MyApplication.currentLatestEventIndex = currentEventIndex;
    }

    public void decrementArticleTextSizeMultiplier() {

        // No lower limit, so repeated calls can take the value to zero or below.
        MyApplication.articleTextSizeMultiplier  = MyApplication.articleTextSizeMultiplier - 0.1f;

    }

    public ArrayList<Category> getCategories() {
        return lstCategories;
    }

    public int getCurrentSectionPos() {
        return currentSectionPos;
    }

    public String getDefaultAppIv() {
        return defaultAppIv;
    }

    public String getDefaultAppSecretKey() {
        return defaultAppSecretKey;
    }

    public String getTempPin() {
        return tempPin;
    }

    /**
     * Returns the stored User object itself, so changes made through it affect the shared state.
     */
    public User getUser_2() {
        return user;
    }

    public void incrementArticleTextSizeMultiplier() {

        MyApplication.articleTextSizeMultiplier = MyApplication.articleTextSizeMultiplier + 0.1f;

    }

    public void initializeArticleTextSizeMultiplier(float articleTextSizeMultiplier) {

        MyApplication.articleTextSizeMultiplier = articleTextSizeMultiplier;
    }

    public void setCategories(ArrayList<Category> cats) {

        this.lstCategories = cats;

    }

    public void setCurrentSectionPos(int sectionPos) {
        this.currentSectionPos = sectionPos;
    }

    public void setDefaultAppIv(String defaultAppIv) {
        this.defaultAppIv = defaultAppIv;
    }

    public void setDefaultAppSecretKey(String defaultAppSecretKey) {
        this.defaultAppSecretKey = defaultAppSecretKey;
    }

    public void setTempPin(String pin) {
        this.tempPin = pin;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVideosFetchedFlag(boolean videosFetchedFlag) {
        this.videosFetchedFlag = videosFetchedFlag;
    }

    public boolean videosFetched() {
        return this.videosFetchedFlag;
    }
}
