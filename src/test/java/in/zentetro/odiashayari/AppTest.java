/*
 * Robolectric builds App from the manifest, and its onCreate sets up the JobManager and schedules
 * the daily request, so each test starts with that request in place. Helpers find requests by tag
 * and exactness, run one through the platform service's shared proxy code, and read back the
 * posted notification and the stored id. The After hook tears down the JobManager singleton so the
 * next test's App can create it afresh.
 */
package in.zentetro.odiashayari;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import in.zentetro.odiashayari.jobs.NotificationJob;
import in.zentetro.odiashayari.jobs.NotificationJobCreator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

//The app as Robolectric starts it from the manifest: its database, its start and the daily quote job

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * App.onCreate has already run by the time this field is set, which is why the daily request
     * exists without any test scheduling it.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The job stores the picked quote's id under "id" in these default preferences, and the tests
     * flip the "prefNotif" switch here.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void dropJobManager() throws Exception {
        // JobManager is a static singleton that would keep this test's context for the next test
        Method destroy = JobManager.class.getDeclaredMethod("destroy");
        // destroy is not public, so reflection has to open it before calling it.
        destroy.setAccessible(true);
        destroy.invoke(JobManager.instance());
    }

    private Set<JobRequest> requests() {
        return JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG);
    }

    // The daily request, or with exact the one-off request of startNowOnce
    private JobRequest request(boolean exact) {
        // These tests keep at most one request of each kind, so the first match is the one wanted,
        // and null means none is scheduled.
        for (JobRequest request : requests()) {
            if (request.isExact() == exact) return request;
        }
        return null;
    }

    // Runs a scheduled request the way the platform's job service does
    private Job.Result run(JobRequest request) {
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // The proxy is built for the request's job id so that it finds that stored request, and
        // executeJobRequest returns the finished Result, so assertions can follow at once.
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        return common.executeJobRequest(common.getPendingRequest(true, false), null);
    }

    private Notification notification() {
        // Null here means the job posted nothing under this notification id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1132);
    }

    private Quote storedQuote() {
        for (Quote qte : new DataBaseHandler(app).getAllQuotes("")) {
            // The default of -1 matches no rowid, so a missing preference yields null.
            if (qte.getID() == preferences.getInt("id", -1)) return qte;
        }
        return null;
    }

    @Test
    public void getAllQuotesReturnsTheShippedQuotesInIdOrderOrThoseHoldingTheText() {
        List<String> texts = new ArrayList<String>();
        int lastId = 0;
        for (Quote qte : new DataBaseHandler(app).getAllQuotes("")) {
            // Ids must strictly increase, and starting lastId at 0 works because rowids on a fresh
            // table begin at 1.
            assertTrue(qte.getID() > lastId);
            lastId = qte.getID();
            texts.add(qte.getQuote());
        }
        assertEquals(List.of(app.getResources().getStringArray(R.array.quotes)), texts);
        assertTrue(new DataBaseHandler(app).getAllQuotes("no quote holds this").isEmpty());
    }

    @Test
    public void startSchedulesTheDailyJobInAFiveMinuteWindow() {
        assertEquals(1, requests().size());
        // The window is stored as offsets from midnight: 9 × 3,600,000 = 32,400,000 ms, and the
        // end adds 5 × 60,000 ms to give 32,700,000 ms.
        assertEquals(9 * 3600000L, request(false).getExtras().getLong("EXTRA_START_MS", -1));
        assertEquals(9 * 3600000L + 5 * 60000L, request(false).getExtras().getLong("EXTRA_END_MS", -1));
    }

    @Test
    public void dailyRunPostsARandomQuoteThatOpensInQuoteActivityAndSchedulesTheNextDay() {
        JobRequest first = request(false);
        assertEquals(Job.Result.SUCCESS, run(first));

        Quote qte = storedQuote();
        Notification notification = notification();
        assertEquals(NotificationJob.TAG, notification.getChannelId());
        assertEquals("Quote of the day", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification drops the backslash-n sequences, while QuoteActivity turns them into
        // line breaks, as checked at the end of this test.
        assertEquals(qte.getQuote().replace("\\n", ""), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The ratio 450 / 180 = 2.5 must hold within 0.02, so anything from 2.48 to 2.52 passes.
        assertEquals(450 / 180.0, (double) picture.getWidth() / picture.getHeight(), 0.02);

        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent tap = intents[intents.length - 1];
        assertEquals(QuoteActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(qte.getID(), tap.getIntExtra("id", -1));
        assertEquals("qteday", tap.getStringExtra("mode"));

        assertEquals(1, requests().size());
        // A daily run replaces its own request: the count stays at 1, the job id changes and the
        // window start carries over.
        assertNotEquals(first.getJobId(), request(false).getJobId());
        // The different defaults, -1 and -2, stop the check from passing when both extras are
        // missing.
        assertEquals(first.getExtras().getLong("EXTRA_START_MS", -1), request(false).getExtras().getLong("EXTRA_START_MS", -2));

        // setup takes the activity through onCreate with the tap intent, so the id extra chooses
        // the quote shown.
        TextView shown = Robolectric.buildActivity(QuoteActivity.class, tap).setup().get().findViewById(R.id.quote);
        assertEquals(qte.getQuote().replace("\\n", "\n"), shown.getText().toString());
    }

    @Test
    public void notificationsTurnedOffStillStoreThePickedId() {
        // commit writes before it returns, so the switch is in place when the job runs on the next
        // line.
        preferences.edit().putBoolean("prefNotif", false).commit();
        assertEquals(Job.Result.SUCCESS, run(request(false)));
        assertNull(notification());
        // The id is still saved, so turning notifications off skips only the posting.
        assertNotNull(storedQuote());
    }

    @Test
    public void emptyDatabaseFailsTheRunWithoutNotificationOrId() {
        // Deleting the rows leaves the table in place, so onCreate does not refill it and the job
        // finds no quote.
        new DataBaseHandler(app).getWritableDatabase().delete("quotes", null, null);
        assertEquals(Job.Result.FAILURE, run(request(false)));
        assertNull(notification());
        // contains is used because no getInt default could prove the key is absent.
        assertFalse(preferences.contains("id"));
    }

    @Test
    public void scheduleNowRunsTheJobAtOnceAndKeepsTheDailyRequest() {
        JobRequest first = request(false);
        NotificationJob.scheduleNow();
        // scheduleNow adds a second, exact request beside the daily one instead of replacing it.
        assertEquals(2, requests().size());
        assertEquals(Job.Result.SUCCESS, run(request(true)));
        assertNotNull(notification());
        // The daily request keeps its job id, so a one-off run leaves it untouched.
        assertEquals(first.getJobId(), request(false).getJobId());
    }

    @Test
    public void creatorMakesTheNotificationJobForItsTagOnly() {
        assertTrue(new NotificationJobCreator().create(NotificationJob.TAG) instanceof NotificationJob);
        assertNull(new NotificationJobCreator().create("other_tag"));
    }

    @Test
    public void windowEndingPastMidnightReplacesTheDailyJobAndEndsNextDay() {
        Calendar late = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 57);
        // Rescheduling the daily job replaces the existing request, so only one remains.
        NotificationJob.schedulePeriodic(late);
        assertEquals(1, requests().size());
        assertEquals((23 * 60 + 57) * 60000L, request(false).getExtras().getLong("EXTRA_START_MS", -1));
        // The start is 23 × 60 + 57 = 1437 min, or 86,220,000 ms. The end adds 5 min to give 1442
        // min, or 86,520,000 ms, which is past the 86,400,000 ms of a day, so it is kept as a
        // next-day offset and not wrapped.
        assertEquals((24 * 60 + 2) * 60000L, request(false).getExtras().getLong("EXTRA_END_MS", -1));
    }
}
