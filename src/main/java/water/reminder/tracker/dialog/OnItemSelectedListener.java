/*
 * Callback a LoopView calls once its settle animation ends without being cancelled, with the index
 * already wrapped into the item list.
 */
package water.reminder.tracker.dialog;

/**
 * Told which item a LoopView settled on after a drag, fling or tap.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
