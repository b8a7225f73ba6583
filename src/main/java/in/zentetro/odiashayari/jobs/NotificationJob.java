package in.zentetro.odiashayari.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import in.zentetro.odiashayari.DataBaseHandler;
import in.zentetro.odiashayari.Quote;
import in.zentetro.odiashayari.QuoteActivity;
import in.zentetro.odiashayari.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

//Daily job that shows a random quote as a notification

public class NotificationJob extends DailyJob {

    public static final String TAG = "odia_shayari_tag";//We creating a Tag for job request to identifiy the job

    /**
     * integer id of notification
     */
    private static final int NOTIFICATION = 1132;

    private DataBaseHandler db;
    private Quote qte;

    /**
     * Kept as a field, so quotes accumulate if the same job object runs showNotification more than
     * once.
     */
    private ArrayList<Quote> quoteList = new ArrayList<Quote>();//Alternative to array but not fixes in size like array, this is use to creating a dynamic list

    @Override
    @NonNull
    protected DailyJobResult onRunDailyJob(Params params) {
        showNotification();
        // Always reports success, so the job stays scheduled for the next day.
        return DailyJobResult.SUCCESS;
    }

    //Schedulig new job request for notification
    //JobRequest is use to perform background Task
    public static void scheduleNow(){
        // Runs the daily job once right away without changing its daily schedule.
        DailyJob.startNowOnce(new JobRequest.Builder(TAG));
    }

    // Schedules the daily job in a 5 minute window starting at the given time of day
    public static void schedulePeriodic(Calendar date){
        Log.d("SCHEDULE_STARTED","JOB schedule started");
        // Any scheduling failure is logged, and no job is scheduled.
        try {
            // The window is start to start plus five minutes in milliseconds of the day, e.g.
            // 21:30 gives 77,400,000 to 77,700,000; an end past midnight wraps, e.g. 23:57 ends at 120,000.
            DailyJob.schedule(new JobRequest.Builder(TAG),
                    TimeUnit.HOURS.toMillis(date.getTime().getHours()) +
                            TimeUnit.MINUTES.toMillis(date.getTime().getMinutes()),
                    (TimeUnit.HOURS.toMillis(date.getTime().getHours()) +
                            TimeUnit.MINUTES.toMillis(date.getTime().getMinutes() +5))
                            % TimeUnit.DAYS.toMillis(1));
        }catch (Exception e){
            Log.e("SCHEDULE_FAILED","JOB schedule failed",e);
        }

    }

    private void showNotification(){

        //Getting all sms from database to pick one at random
        db = new DataBaseHandler(getContext());
        List<Quote> quotes = db.getAllQuotes("");
        for (Quote quote : quotes) {
            quoteList.add(quote);//Add in dynamic list created above
        }

        Random r = new Random();

        // Throws when the database returns no quotes, since nextInt needs a bound above zero; the
        // job then fails before any notification or preference write.
        qte = quoteList.get(r.nextInt(quoteList.size()));

        //Add value in shared preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();//allowing to write data in shared perence
        // Stores the chosen quote id even when notifications are turned off, so the stored id
        // always matches the last pick.
        editor.putInt("id", qte.getID());
        editor.commit();


        // Channels exist only from Android O; the channel id must equal TAG because the builder
        // below passes TAG to setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//For android notification settings

            NotificationChannel channel = new NotificationChannel(TAG, "Odia Shayari Tag",
                    NotificationManager.IMPORTANCE_HIGH);//An Importance of every notificaton, HIGH here means sound and visual interruptions
            channel.setDescription("Odia Shayari Tag Des");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Defaults to true, so notifications show until the user turns the preference off.
        boolean prefNotif = preferences.getBoolean("prefNotif", true);//Getting vslue from shared preference
        if (prefNotif) {

            //Creating a notification name
            CharSequence title = getContext().getResources().getString(R.string.quote_of_day);
            String smsText = qte.getQuote();
            // Removes the two-character sequence backslash-n as stored in the text, not real line
            // breaks.
            smsText = smsText.replace("\\n", "");

            //BigPictureStyle object used to customize a notification as a bitmap with big picture styling when the notification is expanded.
            // To use this style with your Notification, pass it to Builder.setStyle()
            NotificationCompat.BigPictureStyle bigPictureStyle =
                    new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);//By setBigContentTitle we creating a title
            bigPictureStyle.setSummaryText(Html.fromHtml("Open now and read HD sms...").toString());//To set summary



            // Convert Text to Bitmap
            Bitmap image = drawText(smsText);
            bigPictureStyle.bigPicture(image);//we can set the image we want to set as a notification image when notification is big style

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext())//By using these we creating a notification
                    .setSmallIcon(R.drawable.notif)//setSmallIcon  is use ti set left bar icon
                    .setStyle(bigPictureStyle)
                    .setChannelId(TAG)
                    .setContentTitle(title)
                    .setContentText(smsText).setAutoCancel(true);

            Intent intent1 = new Intent(getContext().getApplicationContext(), QuoteActivity.class);
            intent1.putExtra("id", qte.getID());
            intent1.putExtra("mode", "qteday");

            //Set the intents during clicking in the notifications using mBuilder
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());//TaskStackBuilder builds the back stack so navigating back returns to the parent activities
            stackBuilder.addParentStack(QuoteActivity.class);
            stackBuilder.addNextIntent(intent1);
            // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier pending
            // intent, so a tap opens the latest quote.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);//Giving all these in mBuilder
            // A fixed id replaces the previous day's notification instead of stacking a new one.
            NotificationManagerCompat.from(getContext()).notify(NOTIFICATION, mBuilder.build());//This is use because of backward compatbility
        }
    }

    /**
     * Get Text and Draw in a bitmap finally return it.
     *
     * @param text get text to write
     * @return Bitmap img of canvas
     */
    public Bitmap drawText(String text) {

        int textWidth = 450;
        TextPaint textPaintMain = new TextPaint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaintMain.setStyle(Paint.Style.FILL);
        textPaintMain.setColor(Color.parseColor("#FFFFFF"));
        textPaintMain.setTextSize(30);


        // Lines wrap at 450 pixels and are centred; text taller than the 180 pixel bitmap is
        // clipped.
        StaticLayout mTextLayout = new StaticLayout(text, textPaintMain, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth.
        Bitmap b = Bitmap.createBitmap(textWidth, 180, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);

        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(randomColor()));// fetch random color from code

        c.drawPaint(paint);

        int textHeight = mTextLayout.getHeight();

        // calculate x and y position where your text will be placed
        float x = (b.getWidth() - textWidth) / 2;
        // Negative when the text is taller than 180 pixels, which starts drawing above the top
        // edge.
        float y = (b.getHeight() - textHeight) / 2;

        // Saves the canvas state so the translate is undone by restore.
        c.save();

        c.translate(x, y);
        mTextLayout.draw(c); // draw the text layout onto the canvas

        c.restore();

        return b;
    }


    // Function for random color
    private String randomColor() {
        // Every entry must be a format Color.parseColor accepts; the brown shade is listed twice,
        // so it is picked twice as often.
        String[] colors = {
                "#F44336",
                "#E91E63",
                "#9C27B0",
                "#673AB7",
                "#3F51B5",
                "#2196F3",
                "#009688",
                "#4CAF50",
                "#8BC34A",
                "#FF9800",
                "#795548",
                "#795548",
                "#607D8B",
                "#000000"
        };

        int rnd = new Random().nextInt(colors.length);
        return colors[rnd];
    }


}
