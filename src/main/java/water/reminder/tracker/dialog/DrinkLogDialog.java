/*
 * Edits one drink record in a dialog. It shows the record's time, an icon picked from the preset
 * cup sizes, and four buttons labelled with a quarter, a half, three quarters and all of
 * record.cupSize. onCreate preselects the top button whose portion equals record.amount. Saving
 * reads the bottom group, overwrites record.amount with that portion of cupSize and passes the
 * same record object to DrinkLogListener.onSave. Deleting asks for confirmation first and passes
 * only record.id. The static multiply and divide helpers do the portion arithmetic in BigDecimal,
 * so decimal inputs avoid binary rounding error.
 */
package water.reminder.tracker.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.math.BigDecimal;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.data.DrinkRecord;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * Every outcome goes through the nullable callback field, and the dialog dismisses itself only on
 * a confirmed delete.
 */
public final class DrinkLogDialog extends Dialog {
    /**
     * 上方单选组
     */
    private RadioGroup topGroup;
    RadioButton topRadio1, topRadio2, topRadio3, topRadio4;
    /**
     * 下方单选组，保存时按其选中项计算喝水量
     */
    RadioGroup bottomGroup;
    RadioButton bottomRadio1, bottomRadio2, bottomRadio3, bottomRadio4;


    /**
     * 点击保存按钮
     */
    private Button saveButton;

    /**
     * 点击取消按钮
     */
    private Button cancelButton;
    /**
     * 杯子图标
     */
    private ImageView cupImage;
    /**
     * Used for resources and to build the delete confirmation dialog.
     */
    private Context context;
    /**
     * Save changes this object in place, so the caller's reference sees the new amount.
     */
    DrinkRecord record;
    /**
     * 删除喝水记录按钮
     */
    private ImageView deleteButton;
    /**
     * May be null; each handler checks it before calling.
     */
    public DrinkLogListener callback;
    /**
     * 时间
     */
    private TextView drinkTimeLabel;
    /**
     * 标题
     */
    private TextView titleView;

    public DrinkLogDialog(Context context, DrinkRecord record) {
        super(context);
        this.context = context;
        this.record = record;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that the findViewById calls below return its views.
        setContentView(R.layout.dialog_log);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.setCanceledOnTouchOutside(true);
        cupImage = findViewById(R.id.cup);
        bottomGroup = findViewById(R.id.groupBottom);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        topGroup = findViewById(R.id.groupTop);
        drinkTimeLabel = findViewById(R.id.drinktime);
        deleteButton = findViewById(R.id.delete);
        saveButton = findViewById(R.id.ok);

        titleView = findViewById(R.id.title);
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "futura.ttf");
        titleView.setTypeface(typeface);

        topRadio1 = findViewById(R.id.b1);
        topRadio2 = findViewById(R.id.b2);
        topRadio3 = findViewById(R.id.b3);
        topRadio4 = findViewById(R.id.b4);

        bottomRadio1 = findViewById(R.id.a1);
        bottomRadio2 = findViewById(R.id.a2);
        bottomRadio3 = findViewById(R.id.a3);
        bottomRadio4 = findViewById(R.id.a4);


        drinkTimeLabel.setText(UnitConverter.formatTime(record.time));

        if (UnitConverter.isMetric()) {//判断公制
            // Metric sizes are truncated before matching, so 300.9 selects the coffee-cup icon
            // while 250 falls through to the custom-cup icon.
            if ((int) record.cupSize == 100) {
                cupImage.setBackgroundResource(R.mipmap.cup_0);
            } else if ((int) record.cupSize == 200) {
                cupImage.setBackgroundResource(R.mipmap.tea_cup_0);
            } else if ((int) record.cupSize == 300) {
                cupImage.setBackgroundResource(R.mipmap.coffee_cup_0);
            } else if ((int) record.cupSize == 400) {
                cupImage.setBackgroundResource(R.mipmap.sport_cup_0);
            } else if ((int) record.cupSize == 500) {
                cupImage.setBackgroundResource(R.mipmap.large_cup_0);
            } else {
                cupImage.setBackgroundResource(R.mipmap.customize_cup_2);
            }
        } else {//设置英制时
            // Imperial sizes are matched against the preset millilitre sizes converted with
            // convertFromMl; a size matching none of them gets the custom-cup icon.
            if (record.cupSize == UnitConverter.convertFromMl(100.0F)) {
                cupImage.setBackgroundResource(R.mipmap.cup_0);
            } else if ((int) record.cupSize == UnitConverter.convertFromMl(200.0F)) {
                cupImage.setBackgroundResource(R.mipmap.tea_cup_0);
            } else if ((int) record.cupSize == UnitConverter.convertFromMl(300.0F)) {
                cupImage.setBackgroundResource(R.mipmap.coffee_cup_0);
            } else if ((int) record.cupSize == UnitConverter.convertFromMl(400.0F)) {
                cupImage.setBackgroundResource(R.mipmap.sport_cup_0);
            } else if ((int) record.cupSize == UnitConverter.convertFromMl(500.0F)) {
                cupImage.setBackgroundResource(R.mipmap.large_cup_0);
            } else {
                cupImage.setBackgroundResource(R.mipmap.customize_cup_2);
            }
        }

        // 喝水量显示
        if (UnitConverter.isMetric()) {//公制时
            // The top buttons show a quarter, a half, three quarters and the whole of
            // record.cupSize. For a cup of 300 that is 75, 150, 225 and 300 ml. Metric values
            // truncate, so 250 gives 62, 125 and 187.
            float whole = record.cupSize;
            // The whole size is cast to int as well, so a cupSize of 300.9 is labelled 300.
            topRadio4.setText((int) whole + ConfigPrefs.requireInstance().getVolumeUnitShort());
            float quarter = divide(record.cupSize, 4d);
            topRadio1.setText((int) quarter + ConfigPrefs.requireInstance().getVolumeUnitShort());
            // Half is computed as cupSize*2/4 rather than /2, the same numerator-over-four form
            // that save uses.
            float half = divide(multiply(record.cupSize, 2d), 4d);
            topRadio2.setText((int) half + ConfigPrefs.requireInstance().getVolumeUnitShort());
            float threeQuarters = divide(multiply(record.cupSize, 3d), 4d);
            topRadio3.setText((int) threeQuarters + ConfigPrefs.requireInstance().getVolumeUnitShort());
        } else {//英制时
            // Imperial labels keep fractions and pass each portion through roundDisplayVolume
            // instead of truncating.
            float whole = UnitConverter.roundDisplayVolume(record.cupSize);
            topRadio4.setText(whole + ConfigPrefs.requireInstance().getVolumeUnitShort());
            float portion = UnitConverter.roundDisplayVolume(divide(record.cupSize, 4d));
            topRadio1.setText(portion + ConfigPrefs.requireInstance().getVolumeUnitShort());
            portion = UnitConverter.roundDisplayVolume(divide(multiply(record.cupSize, 2d), 4d));
            topRadio2.setText(portion + ConfigPrefs.requireInstance().getVolumeUnitShort());
            portion = UnitConverter.roundDisplayVolume(divide(multiply(record.cupSize, 3d), 4d));
            topRadio3.setText(portion + ConfigPrefs.requireInstance().getVolumeUnitShort());
        }

        /**
         * 上方单选组选中时勾选对应按钮
         */

        topGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.a1:
                        topRadio1.setChecked(true);
                        break;
                    case R.id.a2:
                        topRadio2.setChecked(true);
                        break;
                    case R.id.a3:
                        topRadio3.setChecked(true);
                        break;
                    case R.id.a4:
                        topRadio4.setChecked(true);
                        break;
                }
            }
        });
        /**
         * 下方单选组选中时勾选对应按钮
         */

        bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.b1:
                        bottomRadio1.setChecked(true);
                        break;
                    case R.id.b2:
                        bottomRadio2.setChecked(true);
                        break;
                    case R.id.b3:
                        bottomRadio3.setChecked(true);
                        break;
                    case R.id.b4:
                        bottomRadio4.setChecked(true);
                        break;
                }
            }
        });

        /**
         * 按已记录的喝水量勾选对应比例按钮
         */

        if (UnitConverter.isMetric()) {
            // Preselects the top button whose fraction of cupSize equals amount, falling back to
            // three quarters when none matches. For example, cupSize 400 and amount 100 give 400/4
            // = 100, so the quarter button is selected.
            if ((int) record.amount == (int) record.cupSize) {
                topRadio4.setChecked(true);//1
            } else if ((int) divide(record.cupSize, 4d) == (int) record.amount) {
                topRadio1.setChecked(true);//0.25
            } else if ((int) divide(multiply(record.cupSize, 2d), 4d) == (int) record.amount) {
                topRadio2.setChecked(true);//0.5
            } else {
                // Any amount matching no fraction lands here; for cupSize 400 and amount 250, the
                // three-quarters button (300) is checked.
                topRadio3.setChecked(true);//0.75
            }
        } else {
            // Imperial values are compared without truncation, so only exact float equality picks
            // a button. For example, cupSize 8.0 and amount 4.0 select the half button, since
            // 8.0*2/4 = 4.0.
            if (record.amount == record.cupSize) {
                topRadio4.setChecked(true);
            } else if (divide(record.cupSize, 4d) == record.amount) {
                topRadio1.setChecked(true);
            } else if (divide(multiply(record.cupSize, 2d), 4d) == record.amount) {
                topRadio2.setChecked(true);
            } else {
                topRadio3.setChecked(true);
            }
        }
        /**
         * 删除喝水记录
         */
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is removed only after the user confirms; the negative button does
                // nothing and leaves this dialog open.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.delete_cup))
                        .setPositiveButton(context.getResources().getString(R.string.confirm), (dialog, which) -> {
                            // Deletion goes through onDelete, which removes the record by id.
                            dismiss();
                            // dismiss runs before the callback, so the dialog is already closing
                            // when onDelete gets the id.
                            if (callback != null) {
                                callback.onDelete(record.id);
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                        })
                        .show();
            }
        });
        /**
         * 点击保存按钮
         */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is taken from the bottom group's checked button; the top group's
                // preselection is not read here.
                RadioButton checked = findViewById(bottomGroup.getCheckedRadioButtonId());
                int id = checked.getId();
                // The defaults of 1/4 cover b1 and any id not listed below. For example, cupSize
                // 400 with b3 gives 400*3/4 = 300.
                int numerator = 1;
                // A denominator of 1, set for b4, makes the amount the whole cupSize.
                int denominator = 4;
                switch (id) {
                    case R.id.b2:
                        numerator = 2;
                        break;
                    case R.id.b3:
                        numerator = 3;
                        break;
                    case R.id.b4:
                        denominator = 1;
                        break;
                }
                // The chosen portion of the cup becomes the amount drunk. The dialog also stays
                // open here.
                record.amount = divide(multiply(record.cupSize, numerator), denominator);

                // onSave receives the same record object, already carrying the recomputed amount;
                // for cupSize 250 and b2 it is 250*2/4 = 125.
                if (callback != null) {
                    callback.onSave(record);
                }
            }
        });
        /**
         * 点击取消按钮
         */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the callback; cancel does not dismiss the dialog itself.
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

    }

    /**
     * 计算函数
     */
    //乘
    public static double multiply(double v1, double v2) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1*3 yields 0.3
        // instead of the 0.30000000000000004 that plain double arithmetic gives.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.multiply(b2).doubleValue();
    }

    //除
    public static float divide(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        // Keeps ten decimal places with half-up rounding before narrowing to float. 250/4 gives
        // 62.5 exactly, while 100/3 gives 33.3333333333 and then the nearest float. A zero divisor
        // makes BigDecimal throw ArithmeticException; the callers here divide only by 4 or by 1.
        return (float) b1.divide(b2, 10, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * onDelete gets only the record's id, while onSave gets the whole record with its amount
     * already replaced.
     */
    public interface DrinkLogListener {
        void onCancel();

        void onDelete(long recordId);

        void onSave(DrinkRecord record);
    }
}
