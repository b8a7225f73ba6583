/*
 * Wraps an SQLite file holding one table of integer ids and quote strings. The helper builds and
 * fills it on first open, and getAllQuotes reads it back as Quote objects, so callers never write
 * SQL.
 */
package in.zentetro.odiashayari;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

//The app's database of quotes, filled from the shipped sample quotes when it is created

public class DataBaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "quotes.db";
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY aliases the rowid, so each insert below that omits id gets the
        // next id, in array order from 1.
        db.execSQL("CREATE TABLE quotes (id INTEGER PRIMARY KEY, quote TEXT)");
        for (String quote : context.getResources().getStringArray(R.array.quotes)) {
            db.execSQL("INSERT INTO quotes (quote) VALUES (?)", new Object[]{quote});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //Returns the quotes whose text contains the given text, in id order
    public List<Quote> getAllQuotes(String text) {
        List<Quote> quotes = new ArrayList<Quote>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, quote FROM quotes WHERE quote LIKE ? ORDER BY id", new String[]{"%" + text + "%"});
        while (cursor.moveToNext()) {
            quotes.add(new Quote(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return quotes;
    }
}
