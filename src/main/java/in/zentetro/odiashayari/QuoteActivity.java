package in.zentetro.odiashayari;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

//Shows the quote whose id the intent carries, as the notification opens it

public class QuoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);

        // The fallback of 0 matches no row, because ids start at 1, so the view keeps its layout
        // text.
        int id = getIntent().getIntExtra("id", 0);
        // Every quote is loaded and scanned for the id; empty text matches all rows.
        for (Quote qte : new DataBaseHandler(this).getAllQuotes("")) {
            if (qte.getID() == id) {
                // Stored text holds the two-character sequence backslash-n for a line break
                ((TextView) findViewById(R.id.quote)).setText(qte.getQuote().replace("\\n", "\n"));
            }
        }
    }
}
