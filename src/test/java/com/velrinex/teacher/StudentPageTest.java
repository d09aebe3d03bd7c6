/*
 * Drives page rendering in the exercise screen under Robolectric against the test server. setUp
 * logs in, fetches course 111, opens ExerciseActivity with it and adds an ExerciseFragment for the
 * first page, so each test starts from that page's item views. item() finds the first child of a
 * given view class, text() reads a TextView by id, and next() builds the screen the exercise
 * screen started last from its recorded intent. Tests click items and check grading, answers read
 * back from the server's record of sent items, downloads, playback, image viewing and the speech
 * score screen. TestHost.waitFor pumps the main looper while network and background results
 * arrive.
 */
package com.velrinex.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.BigImageActivity;
import com.velrinex.teacher.fromstudent.BlankQuestionAnswersView;
import com.velrinex.teacher.fromstudent.BlankQuestionCompoentView;
import com.velrinex.teacher.fromstudent.ChatComponentView;
import com.velrinex.teacher.fromstudent.ChoiceCompoentView;
import com.velrinex.teacher.fromstudent.CompoentViewUtils;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.fromstudent.ExerciseFragment;
import com.velrinex.teacher.fromstudent.FeedDialogActivity;
import com.velrinex.teacher.fromstudent.HelpDialogActivity;
import com.velrinex.teacher.fromstudent.ImageCompoentView;
import com.velrinex.teacher.fromstudent.MediaCompoentView;
import com.velrinex.teacher.fromstudent.MediaManager;
import com.velrinex.teacher.fromstudent.RatingBar;
import com.velrinex.teacher.fromstudent.SpeechAssessmentCompoentView;
import com.velrinex.teacher.fromstudent.SpeechFeedActivity;
import com.velrinex.teacher.fromstudent.TextCompoentView;
import com.velrinex.teacher.fromstudent.TitleCompoentView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentPageTest {
    /**
     * Comes from TestHost.reset(), which points the app's statics at this application before every
     * test.
     */
    private Application app;
    private ExerciseActivity activity;
    private ExerciseFragment fragment;
    /**
     * The fragment's item container; item() scans only its direct children, so nested views are
     * reached through findViewById on the item it returns.
     */
    private ViewGroup items;

    /** Course 111's page, drawn by ExerciseFragment in the course screen (nothing in the app adds it). */
    @Before
    public void setUp() throws Exception {
        // reset() must come before logIn() so the session is written through SharedPrefHelper into
        // this test's application and not the previous one.
        app = TestHost.reset();
        TestHost.logIn();
        Course course = Course.parseCourse(TestHost.get("/api/course/111/all").getJSONObject("data"));
        // The course travels under the "course" extra, and the review test later reads it back
        // from this intent with getSerializableExtra.
        activity = Robolectric.buildActivity(ExerciseActivity.class, new Intent().putExtra("course", course)).setup().get();
        fragment = ExerciseFragment.getInstance(course.coursePages[0], false, course.id);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout, fragment).commitNow();
        // One second of main-looper time lets work posted while the page is drawn run before the
        // item views are looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        items = fragment.getView().findViewById(R.id.layout);
    }

    /**
     * Returns the first direct child that is an instance of type, in layout order, so when several
     * items share a class only the earliest is checked. Fails with an AssertionError naming the
     * class when none matches.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V item(Class<V> type) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (type.isInstance(items.getChildAt(i))) {
                return (V) items.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The cast is unchecked, so id must name a TextView inside view, or view itself.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the screen the app started last with its intent, as Android would. */
    private <A extends Activity> A next(Class<A> type) {
        // getNextStartedActivity removes the intent it returns. A second next() for the same start
        // finds null and throws a NullPointerException on getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from that same intent, so its extras reach it as the app set
        // them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aPageJsonIsDrawnWithEachItemType() {
        // Thirteen children, more than the item classes checked below, so plain children such as 3
        // and 4 are checked by position.
        assertEquals(13, items.getChildCount());
        assertEquals("Animals", text(item(TitleCompoentView.class), R.id.title));
        TextView fragments = item(TextCompoentView.class).findViewById(R.id.text);
        assertEquals("A cat sits.", fragments.getText().toString());
        // Only the first span overlapping the first six characters, "A cat ", is checked, and it
        // must be red.
        ForegroundColorSpan red = ((Spanned) fragments.getText()).getSpans(0, 6, ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals("Read aloud", ((TextView) items.getChildAt(3)).getText().toString());
        assertEquals("Go", text(items.getChildAt(4), R.id.text));
        // getRating returns a float, and the int cast drops any fraction before the comparison.
        assertEquals(3, (int) item(RatingBar.class).getRating());
        // In chatLayout the first child carries the speaker's nickname and the second the message
        // content.
        ViewGroup chat = item(ChatComponentView.class).findViewById(R.id.chatLayout);
        assertEquals("Tom", text(chat.getChildAt(0), R.id.nickname));
        assertEquals("Hi", text(chat.getChildAt(1), R.id.content));
        assertEquals("Which are animals?", text(item(ChoiceCompoentView.class), R.id.question));
        // One row per blank in choice_layout; the blank test below fills both.
        assertEquals(2, ((ViewGroup) item(BlankQuestionCompoentView.class).findViewById(R.id.choice_layout)).getChildCount());
        assertEquals("The cat sits.", text(item(SpeechAssessmentCompoentView.class), R.id.content));
        assertEquals("Listen", text(item(MediaCompoentView.class), R.id.progress));
        assertNotNull(item(ImageCompoentView.class));
    }

    @Test
    public void aChoiceIsAnsweredGradedPostedAndOpensItsHelpAndFeedback() throws Exception {
        ChoiceCompoentView choice = item(ChoiceCompoentView.class);
        // A commit with no option picked starts no screen.
        choice.findViewById(R.id.commit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        choice.findViewById(R.id.help).performClick();
        HelpDialogActivity help = next(HelpDialogActivity.class);
        // The help screen shares the ids top, layout and next with the feedback screen. For help,
        // next is hidden.
        assertEquals(app.getString(R.string.tips), text(help.getWindow().getDecorView(), R.id.top));
        assertEquals("Animals breathe.", text(help.findViewById(R.id.layout), R.id.text));
        assertEquals(View.GONE, help.findViewById(R.id.next).getVisibility());

        ViewGroup options = choice.findViewById(R.id.choice_layout);
        // The first and third options together are graded right here, which gives the right-answer
        // label on commit and isRight true for question 501.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        choice.findViewById(R.id.commit).performClick();
        assertEquals(app.getString(R.string.right_answer), text(choice, R.id.commit));
        assertTrue(activity.getAnswer(501).isRight);
        FeedDialogActivity feed = next(FeedDialogActivity.class);
        assertEquals(app.getString(R.string.right_feed), text(feed.getWindow().getDecorView(), R.id.top));
        assertEquals("Well done", text(feed.getWindow().getDecorView(), R.id.title));
        // Tapping next sets result code 900 with nextpage true. These are read from the shadow
        // because this feedback screen was built apart from the exercise screen.
        feed.findViewById(R.id.next).performClick();
        assertEquals(900, shadowOf(feed).getResultCode());
        assertTrue(shadowOf(feed).getResultIntent().getBooleanExtra("nextpage", false));

        // The answer is posted by a background request, so the looper is pumped until the server's
        // record of sent answers includes question 501. Only then is the newest entry read.
        TestHost.waitFor(() -> TestHost.SERVER.sent("answers").toString().contains("\"questionId\":\"501\""));
        JsonObject posted = TestHost.lastSent("answers");
        // Gson's getAsString accepts a JSON string, number or boolean alike, so these checks hold
        // whichever form the app posts.
        assertEquals("5", posted.get("answer").getAsString());
        assertEquals("true", posted.get("isRight").getAsString());
        assertEquals("111", posted.get("courseId").getAsString());
    }

    @Test
    public void blanksAreTypedInTheInputBarGradedPostedAndTheirAnswersShown() throws Exception {
        BlankQuestionCompoentView blank = item(BlankQuestionCompoentView.class);
        ViewGroup rows = blank.findViewById(R.id.choice_layout);
        // The input bar belongs to the fragment, not the blank item. Tapping a blank's content
        // makes that blank the target of text typed into the bar.
        EditText input = fragment.getView().findViewById(R.id.edittext);
        rows.getChildAt(0).findViewById(R.id.blank_item_content).performClick();
        input.setText("cat");
        // With one of the two blanks filled, commit stays unclickable; it turns clickable only
        // once both have text.
        assertFalse(blank.findViewById(R.id.commit).isClickable());
        rows.getChildAt(1).findViewById(R.id.blank_item_content).performClick();
        // Surrounding spaces are kept, both in the row and in the posted answer. " Cow " is graded
        // wrong while "cat" is graded right.
        input.setText(" Cow ");
        assertEquals(" Cow ", text(rows.getChildAt(1), R.id.blank_item_content));
        assertTrue(blank.findViewById(R.id.commit).isClickable());

        blank.findViewById(R.id.commit).performClick();
        assertEquals(app.getString(R.string.wrong_answer), text(blank, R.id.commit));
        // One flag per blank, in row order.
        assertArrayEquals(new boolean[]{true, false}, activity.getAnswer(502).blankAnswersIsRight);
        FeedDialogActivity feed = next(FeedDialogActivity.class);
        assertEquals(app.getString(R.string.wrong_feed), text(feed.getWindow().getDecorView(), R.id.top));
        assertEquals("Not quite", text(feed.getWindow().getDecorView(), R.id.title));
        // The fourth child of the feedback layout must be a BlankQuestionAnswersView, or the cast
        // fails. Its rows list the expected answer for each blank.
        ViewGroup answers = ((BlankQuestionAnswersView) ((ViewGroup) feed.findViewById(R.id.layout)).getChildAt(3)).findViewById(R.id.choice_layout);
        assertEquals("dog", text(answers.getChildAt(1), R.id.blank_item_content));

        TestHost.waitFor(() -> TestHost.SERVER.sent("answers").toString().contains("\"questionId\":\"502\""));
        JsonObject posted = TestHost.lastSent("answers");
        // Both arrays are posted as JSON text inside string fields, so each is compared with its
        // serialised form.
        assertEquals("[\"cat\",\" Cow \"]", posted.get("blankAnswers").getAsString());
        assertEquals("[true,false]", posted.get("blankAnswersIsRight").getAsString());
    }

    @Test
    public void aVoiceItemDownloadsItsFileAndPlaysIt() throws Exception {
        MediaCompoentView voice = item(MediaCompoentView.class);
        // The item downloads its file in the background, so the test waits for it at this
        // external-storage path before any tap.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "jdxk/downloads/7/111/voice/voice.wav");
        TestHost.waitFor(() -> file.exists());
        // ShadowMediaPlayer plays only sources it has media info for. A 1000 ms duration with no
        // preparation delay lets playback start once the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.voice_btn).performClick();
        // 200 ms of looper time lets the player prepare and start, after which the button shows
        // the pause icon.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.voice_pause, shadowOf(((ImageView) voice.findViewById(R.id.voice_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.seekbar).getVisibility());
        // A second tap pauses playback and restores the play icon.
        voice.findViewById(R.id.voice_btn).performClick();
        assertEquals(R.drawable.voice, shadowOf(((ImageView) voice.findViewById(R.id.voice_btn)).getDrawable()).getCreatedFromResId());

        // Paused, a drag on the bar keeps the player paused, not stopped, and playing goes on.
        MediaPlayer player = ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer");
        // MediaManager holds its player in the static mMediaPlayer, read by reflection so its
        // shadow state can be checked directly.
        SeekBar bar = voice.findViewById(R.id.seekbar);
        voice.onStartTrackingTouch(bar);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // Called with fromUser true, as a real drag would be, between the start and stop tracking
        // callbacks; 500 is half of the 1000 ms duration.
        voice.onProgressChanged(bar, 500, true);
        voice.onStopTrackingTouch(bar);
        assertTrue(player.isPlaying());
        // Stopped and played again, the old player is released.
        MediaManager.getInstance().stop();
        voice.findViewById(R.id.voice_btn).performClick();
        // END is the state an Android MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void inReviewAnUnansweredBlankShowsWrong() {
        // Mode 17 is set before the second fragment is created, so that fragment draws the page in
        // this mode while no answer is stored for the blank.
        activity.mode = 17;
        // The course is read back from the activity's intent, and 111 is passed as its id.
        ExerciseFragment review = ExerciseFragment.getInstance(((Course) activity.getIntent().getSerializableExtra("course")).coursePages[0], false, 111);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout, review).commitNow();
        // items now points at the new fragment's layout, so item() searches that page and not the
        // one from setUp.
        items = review.getView().findViewById(R.id.layout);
        assertEquals(app.getString(R.string.wrong_answer), text(item(BlankQuestionCompoentView.class), R.id.commit));
    }

    @Test
    public void aVoiceThatCannotBeDownloadedSaysSo() throws Exception {
        // Called directly, outside any page, with a file the server does not have. The failed
        // download is reported only by a toast, so the test waits for that text.
        CompoentViewUtils.getVoiceView(activity, new JSONObject().put("url", "http://127.0.0.1:" + TestHost.SERVER.getFilePort() + "/files/missing.wav")
                .put("description", "Missing"), 111);
        TestHost.waitFor(() -> app.getString(R.string.net_work_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anImageShowsAndOpensTheBigImageThatATapCloses() throws Exception {
        // The item's first child is the ImageView; it holds a BitmapDrawable only once the
        // downloaded image has been decoded.
        ImageView image = (ImageView) item(ImageCompoentView.class).getChildAt(0);
        TestHost.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        image.performClick();
        BigImageActivity big = next(BigImageActivity.class);
        TestHost.waitFor(() -> big.findViewById(R.id.progress).getVisibility() == View.GONE);
        ImageView photo = big.findViewById(R.id.photoview);
        // The big screen decodes the image on its own, and the test expects the served image to be
        // 32 pixels wide.
        assertEquals(32, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // A down and an up 50 ms apart at the same point form one tap. One second of looper time
        // then lets any delayed tap handling finish the screen.
        long time = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(big.isFinishing());
    }

    @Test
    public void aBigImageThatCannotBeLoadedSaysSoAndCloses() throws Exception {
        // Built straight from an intent carrying a url the file server lacks and courseId as a
        // long, so the screen must report the failure and close on its own.
        BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, new Intent()
                .putExtra("url", "http://127.0.0.1:" + TestHost.SERVER.getFilePort() + "/files/missing.png").putExtra("courseId", 111L)).setup().get();
        TestHost.waitFor(big::isFinishing);
        assertEquals(app.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSpeechItemCannotBeEvaluatedHereAndTheScoreScreenColoursAResult() throws Exception {
        // With RECORD_AUDIO granted, a tap on start shows the recording layout at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechAssessmentCompoentView speech = item(SpeechAssessmentCompoentView.class);
        speech.findViewById(R.id.start_record_layout).performClick();
        assertEquals(View.VISIBLE, speech.findViewById(R.id.recording_layout).getVisibility());
        // Idling lets the attempted evaluation report back. It shows a toast with that fixed
        // prefix, and the item returns to its start layout without the finish layout.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法评测"));
        assertEquals(View.VISIBLE, speech.findViewById(R.id.start_record_layout).getVisibility());
        assertEquals(View.GONE, speech.findViewById(R.id.finish_layout).getVisibility());

        // Per-word total_score values are 4.5, 3 and 1. The score screen colours each word of
        // content by the score of the matching word in the result.
        String result = "<?xml version=\"1.0\"?><xml_result><read_sentence lan=\"en\"><rec_paper>"
                + "<read_chapter content=\"the cat sits\" total_score=\"4\"><sentence content=\"the cat sits\" total_score=\"4\">"
                + "<word content=\"the\" total_score=\"4.5\"/><word content=\"cat\" total_score=\"3\"/><word content=\"sits\" total_score=\"1\"/>"
                + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";
        // score is an int extra; the score view shows it after a fixed label.
        SpeechFeedActivity feed = Robolectric.buildActivity(SpeechFeedActivity.class, new Intent()
                .putExtra("content", "The cat sits.").putExtra("result", result).putExtra("score", 80)).setup().get();
        assertEquals("综合得分: 80", text(feed.getWindow().getDecorView(), R.id.score));
        Spanned coloured = (Spanned) ((TextView) feed.findViewById(R.id.content)).getText();
        // Offset 0 lies in "The" (4.5, black), offset 4 in "cat" (3, #FFB800) and offset 8 in
        // "sits" (1, #FF7A75). The lowercase words of the result still match the capitalised
        // content.
        assertEquals(Color.BLACK, colour(coloured, 0));
        assertEquals(Color.parseColor("#FFB800"), colour(coloured, 4));
        assertEquals(Color.parseColor("#FF7A75"), colour(coloured, 8));

        // A result that is not XML leaves the content view empty instead of failing the screen.
        SpeechFeedActivity junk = Robolectric.buildActivity(SpeechFeedActivity.class, new Intent()
                .putExtra("content", "The cat sits.").putExtra("result", "not a result").putExtra("score", 0)).setup().get();
        assertEquals("", text(junk.getWindow().getDecorView(), R.id.content));
    }

    /**
     * Colour of the first foreground span overlapping the character at; it throws
     * ArrayIndexOutOfBoundsException when no span covers that character.
     */
    private static int colour(Spanned text, int at) {
        return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
