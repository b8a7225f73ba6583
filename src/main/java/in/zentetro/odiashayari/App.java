package in.zentetro.odiashayari;

import android.app.Application;

import com.evernote.android.job.JobManager;

import in.zentetro.odiashayari.jobs.NotificationJob;
import in.zentetro.odiashayari.jobs.NotificationJobCreator;

import java.util.Calendar;

//Starts android-job with the notification job's creator and schedules the daily quote notification

public class App extends Application {

    /**
     * Hour of the day (00 minutes) at which the daily quote is shown
     */
    private static final int NOTIFICATION_HOUR = 9;

    @Override
    public void onCreate() {
        super.onCreate();
        // The creator is registered before anything is scheduled, so the job manager can build
        // NotificationJob when its tag comes due.
        JobManager.create(this).addJobCreator(new NotificationJobCreator());

        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, NOTIFICATION_HOUR);
        time.set(Calendar.MINUTE, 0);
        // Runs on every app start; the tests expect a single daily request afterwards, not one per
        // start.
        NotificationJob.schedulePeriodic(time);
    }
}
