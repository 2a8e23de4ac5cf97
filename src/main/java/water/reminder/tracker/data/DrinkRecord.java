package water.reminder.tracker.data;

/**
 * One row of the "log" table: a drink taken from a cup.
 */
public class DrinkRecord {
    /**
     * Row id (_id).
     */
    public long id;
    /**
     * What was drunk ("vol").
     */
    public float amount;
    /**
     * Size of the cup it came from ("cupvol").
     */
    public float cupSize;
    /**
     * When it was drunk, in ms.
     */
    public long time;
}
