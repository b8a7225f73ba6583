package in.zentetro.odiashayari.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

//Creates the notification job for its tag

public class NotificationJobCreator implements JobCreator {

    //Returns a NotificationJob for the matching tag, otherwise null
    @Override
    @Nullable
    public Job create(@NonNull String tag) {
        Job job = null;
        // Only tags equal to NotificationJob.TAG create a job; any other tag returns null so
        // another creator can handle it.
        switch (tag) {
            case NotificationJob.TAG:
                job = new NotificationJob();
                break;
            default:
                break;
        }
        return job;
    }
}
