/*
 * Inflates a layout holding two LoopViews and keeps the chosen hour and minute in fields that the
 * wheels' callbacks update each time they settle. The constructor and setTime move the wheels with
 * setCurrentPosition, which fires no callback, so they also write the fields themselves. OK
 * reports the fields as numbers to an OnOkClickListener and as "HH:mm" text to an OKClickListener.
 * Either form, both or neither may be set, and close only reaches the first form.
 */
package water.reminder.tracker.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;
import java.util.Locale;

import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Time picker with an hour wheel and a minute wheel. It opens at the current time until setTime
 * gives another one. OK hands the shown time to whichever listener form was set.
 */
public class TimeWheelView extends LinearLayout {
    private OnOkClickListener listener;
    private OKClickListener okClickListener;
    private LoopView hourWheel;
    private LoopView minuteWheel;
    private TextView titleView;
    /**
     * Read once from the device clock at construction; a wheel index equals its value because the
     * items run from 00 upward.
     */
    private int hour = UnitConverter.getTimeField("H");
    private int minute = UnitConverter.getTimeField("m");

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loop_time, this);
        titleView = (TextView) findViewById(R.id.tv_data_title);
        titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), "futura.ttf"));
        hourWheel = (LoopView) findViewById(R.id.loopView_hour);
        minuteWheel = (LoopView) findViewById(R.id.loopView_minute);
        hourWheel.setCenterTextColor(getResources().getColor(R.color.Maincolor));
        minuteWheel.setCenterTextColor(getResources().getColor(R.color.Maincolor));
        hourWheel.setItems(numbers(24));
        minuteWheel.setItems(numbers(60));
        // setCurrentPosition does not call the listeners set below, so the order of these calls
        // does not matter.
        hourWheel.setCurrentPosition(hour);
        minuteWheel.setCurrentPosition(minute);
        hourWheel.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Updated only when the wheel settles, so pressing OK during a spin sends the last
                // settled value.
                hour = index;
            }
        });
        minuteWheel.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                minute = index;
            }
        });
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        findViewById(R.id.tv_selectOK).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Both listener forms are called when both are set.
                    listener.onOk(hour, minute);
                }
                if (okClickListener != null) {
                    // Locale.US keeps ASCII digits in any device locale, which is what setTime's
                    // parseInt reads back.
                    okClickListener.OKClick(String.format(Locale.US, "%02d:%02d", hour, minute));
                }
            }
        });
    }

    /** "00" up to count - 1, so an item's index is its value. */
    private static ArrayList<String> numbers(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    public void setTitleName(String name) {
        titleView.setText(name);
    }

    /** Shows an "HH:mm" time on the wheels. */
    public void setTime(String time) {
        // Expects "HH:mm": text without a colon throws ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException.
        String[] parts = time.split(":");
        hour = Integer.parseInt(parts[0]);
        minute = Integer.parseInt(parts[1]);
        hourWheel.setCurrentPosition(hour);
        minuteWheel.setCurrentPosition(minute);
    }

    /**
     * The two overloads choose the listener form by argument type, so a bare null needs a cast to
     * pick one.
     */
    public void setListenerOKClick(OnOkClickListener listener) {
        this.listener = listener;
    }

    public void setListenerOKClick(OKClickListener listener) {
        this.okClickListener = listener;
    }

    public interface OnOkClickListener {
        void onOk(int hour, int minute);

        void onClose();
    }

    public interface OKClickListener {
        void OKClick(String time);
    }
}
