package in.zentetro.odiashayari;

//One quote of the database: its id and its text

public class Quote {

    private final int id;
    private final String quote;

    /**
     * Immutable; id is the row id that the notification intent carries.
     */
    public Quote(int id, String quote) {
        this.id = id;
        this.quote = quote;
    }

    public int getID() {
        return id;
    }

    public String getQuote() {
        return quote;
    }
}
