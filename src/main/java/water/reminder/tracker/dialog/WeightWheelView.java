/*
 * Builds a weight picker from three wheels: a whole-number wheel, a tenths wheel and a unit wheel.
 * The constructor inflates the layout, fills the lists through initItems, then places each wheel
 * at the stored weight from ConfigPrefs. Wheel listeners keep weightInt, decimal, type and select
 * in step with the user's choice. Switching unit swaps the whole-number list and clamps weightInt
 * into its range. The ok button joins these values into a float and passes it with type to
 * OnOkClickListener, and the close icon only forwards onClose.
 */
package water.reminder.tracker.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.ui.dialog.UnitConverter;

public class WeightWheelView extends LinearLayout {
    private OnOkClickListener listener;
    private LoopView weightWheel;
    private LoopView decimalWheel;
    private LoopView unitWheel;
    private ImageView closeButton;
    private TextView okButton;
    private TextView titleView;
    private TextView todayButton;
    private TextView pointView;

    /**
     * Whole part of the weight; the constructor replaces it with the stored weight, and each
     * whole-number wheel selection replaces it again.
     */
    private int weightInt = 70;

    /**
     * type is 0 while the 30–300 list is shown and 1 while the 60–660 list is shown; it is the
     * type passed to onOk.
     */
    private int type = 0;
    private int decimal = 0;

    /**
     * select mirrors the unit wheel position: 0 for the lbsUnit entry, 1 for the other one.
     */
    private int select = 1;

    /**
     * Once initItems runs, weightList is not a list of its own: it refers to lbList or kgList.
     */
    private ArrayList<String> weightList = new ArrayList<>();
    private ArrayList<String> unitList = new ArrayList<>();
    private ArrayList<String> decimalList = new ArrayList<>();
    private ArrayList<String> lbList = new ArrayList<>();
    private ArrayList<String> kgList = new ArrayList<>();

    public void setTitleName(String name) {
        titleView.setText(String.valueOf(name));
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleBackground(int color) {
        titleView.setBackgroundColor(color);
    }

    /**
     * Without a listener, the ok and close taps do nothing.
     */
    public void setListenerOKClick(OnOkClickListener listener) {
        this.listener = listener;
    }

    public WeightWheelView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.layout_loop_weight, this);
        closeButton = (ImageView) findViewById(R.id.close);
        weightWheel = (LoopView) findViewById(R.id.loopView_year);
        weightWheel.setCenterTextColor(getContext().getResources().getColor(R.color.Maincolor));
        decimalWheel = (LoopView) findViewById(R.id.loopView_mouth);
        decimalWheel.setCenterTextColor(getContext().getResources().getColor(R.color.Maincolor));
        unitWheel = (LoopView) findViewById(R.id.loopView_day);
        unitWheel.setCenterTextColor(getContext().getResources().getColor(R.color.Maincolor));
        okButton = (TextView) findViewById(R.id.tv_selectOK);
        titleView = (TextView) findViewById(R.id.tv_data_title);
        todayButton = (TextView) findViewById(R.id.tv_selectToday);
        pointView = (TextView) findViewById(R.id.point);
        titleView.setText(R.string.weight);
        titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "futura.ttf"));
        if (UnitConverter.isMetric()) {
            select = 1;
        } else {
            select = 0;
        }
        // This must run after the views are looked up, because initItems hides pointView and
        // decimalWheel in metric mode.
        initItems();

        weightWheel.setItems(weightList);
        decimalWheel.setItems(decimalList);
        unitWheel.setItems(unitList);

        weightInt = (int) ConfigPrefs.requireInstance().getWeight();
        // decimal is the tenths digit; for example, 72.5 gives 725 % 10 = 5.
        decimal = (int) ((ConfigPrefs.requireInstance().getWeight() * 10) % 10);
        if (UnitConverter.isMetric()) {
            // Positions count from the first list entry: in the 30–300 list, 70 is index 40, and
            // in the 60–660 list, 154 is index 94.
            weightWheel.setCurrentPosition(weightInt - 30);
        } else {
            weightWheel.setCurrentPosition(weightInt - 60);
        }
        decimalWheel.setCurrentPosition(decimal);
        unitWheel.setCurrentPosition(select);

        weightWheel.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The list entries are plain digit strings, so parseInt gets a valid number.
                // weightList is read when the callback runs, so it follows unit switches.
                weightInt = Integer.parseInt(weightList.get(index));
            }
        });

        decimalWheel.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                decimal = Integer.parseInt(decimalList.get(index));
            }
        });
        unitWheel.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The select checks make each branch act only when the unit actually changes, so
                // repeated callbacks for the same entry leave the state alone.
                if (unitList.get(index).equals(ConfigPrefs.lbsUnit)) {
                    if (select == 1) {
                        weightList = lbList;
                        weightWheel.setItems(weightList);
                        pointView.setVisibility(View.VISIBLE);
                        decimalWheel.setVisibility(VISIBLE);
                        type = 1;
                        select = 0;
                        // The number is kept, not converted, but pulled into the 60–660 range; for
                        // example, 45 becomes 60.
                        if (weightInt < 60) {
                            weightInt = 60;
                        }
                        decimalWheel.setCurrentPosition(decimal);
                        unitWheel.setCurrentPosition(select);
                        weightWheel.setCurrentPosition(weightInt - 60);
                    }
                } else {
                    if (select == 0) {
                        weightList = kgList;
                        weightWheel.setItems(weightList);
                        pointView.setVisibility(View.GONE);
                        decimalWheel.setVisibility(GONE);
                        type = 0;
                        select = 1;
                        // Likewise, the number is capped at 300 for the 30–300 list, so 500
                        // becomes 300. The tenth is kept in decimal, but while type is 0 it is
                        // hidden and ok ignores it.
                        if (weightInt > 300) {
                            weightInt = 300;
                        }
                        weightWheel.setCurrentPosition(weightInt - 30);
                        decimalWheel.setCurrentPosition(decimal);
                        unitWheel.setCurrentPosition(select);
                    }
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole part and the tenth are joined as text, e.g. 72 and 4 give 72.4. The kg
                // list hides the tenth's wheel, so it gives a whole number.
                String weight = weightInt + "." + (type == 0 ? 0 : decimal);
                if (listener != null) {
                    listener.onOk(Float.valueOf(weight), type);
                }
            }
        });

        weightWheel.isLoop = false;
        unitWheel.isLoop = false;
        decimalWheel.isLoop = false;
    }

    private void initItems() {
        // weightList ends up pointing at lbList or kgList, so clearing it after that would empty
        // that unit list as well.
        weightList.clear();
        decimalList.clear();
        unitList.clear();

        // lbList and kgList are appended to without clearing, so a second call would duplicate
        // their entries; the constructor is the only caller.
        for (int i = 60; i <= 660; i++) {
            lbList.add(String.valueOf(i));
        }

        for (int i = 30; i <= 300; i++) {
            kgList.add(String.valueOf(i));
        }

        if (!UnitConverter.isMetric()) {
            weightList = lbList;
            type = 1;
            select = 0;
        } else {
            weightList = kgList;
            type = 0;
            select = 1;
        }

        for (int i = 0; i <= 9; i++) {
            decimalList.add(String.valueOf(i));
        }

        // When isMask is false, the unit wheel holds lbsUnit at index 0 and defaultUnit at index
        // 1, matching select; otherwise it holds the single unit from getUnit.
        if (!ConfigPrefs.requireInstance().isMask()) {
            unitList.add(ConfigPrefs.lbsUnit);
            unitList.add(ConfigPrefs.defaultUnit);
        } else {
            unitList.add(ConfigPrefs.requireInstance().getUnit());
        }

        if (UnitConverter.isMetric()) {
            pointView.setVisibility(View.GONE);
            decimalWheel.setVisibility(View.GONE);
        }
    }

    private int getSeconds() {
        return UnitConverter.getTimeField("s");
    }

    private int getMinutes() {
        return UnitConverter.getTimeField("m");
    }

    private int getHours() {
        return UnitConverter.getTimeField("H");
    }

    /**
     * onOk gets the weight, such as 72.4, and the type value; the close icon sends onClose.
     */
    public interface OnOkClickListener {
        void onOk(float weight, int type);

        void onClose();
    }
}
