/*
 * Shows a bottom-anchored picker of up to nine cup sizes, each drawn in a fixed slot of three
 * parallel view arrays indexed like cupSizes. onCreate sizes the window and fills the arrays from
 * the layout, then calls refreshCups. refreshCups rebuilds every visible slot and rebinds its
 * listeners, and it runs again after each add or delete. When there are fewer than nine cups, the
 * first unused slot becomes an add button that opens CupSizeDialog; the new size is appended,
 * saved through ConfigPrefs and redrawn. Long-pressing an unchecked cup from the sixth slot on
 * deletes it, and tapping a cup reports its index through Callback.
 */
package water.reminder.tracker.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import java.util.ArrayList;

import water.reminder.tracker.data.ConfigPrefs;
import water.reminder.tracker.ui.dialog.UnitConverter;

/**
 * 选择预设杯子容量大小
 */
public final class CupPickerDialog extends Dialog {
    /**
     * Receives close and selection events; it may stay null, and every use checks for that before
     * calling.
     */
    public Callback callback;
    /**
     * 杯子容量数组
     */
    ArrayList<Float> cupSizes;
    private TextView titleView;
    /**
     * 点击空白杯子按钮布局
     */
    private LinearLayout[] cupButtons = new LinearLayout[9];
    /**
     * 选择杯子单选组
     */
    private CheckBox[] cupChecks = new CheckBox[9];
    /**
     * 勾选杯子按钮上的文字
     */
    private TextView[] cupLabels = new TextView[9];
    /**
     * 选择杯子关闭按钮
     */
    private ImageView closeButton;
    /**
     * 设置的杯子容量大小
     */
    float selectedCup;
    private Context context;

    /**
     * The list is stored by reference, so adds and deletes made in this dialog change the caller's
     * list as well as the saved copy. cupSizes must hold at most nine entries, because each index
     * addresses the nine-slot view arrays.
     */
    public CupPickerDialog(Context context, ArrayList<Float> cupSizes, float selectedCup) {
        super(context);
        this.context = context;
        this.cupSizes = cupSizes;
        this.selectedCup = selectedCup;
    }



    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Tapping outside closes the dialog without going through the close handler, so onClose is
        // not called in that case.
        this.setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Anchors the dialog to the bottom edge; with zero decor padding and MATCH_PARENT width
        // below, it spans the full screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setContentView(R.layout.dialog_cup);
        // Components in dialog_cup.xml.
        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        // The title uses a typeface loaded from the app's assets each time the dialog is created.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "futura.ttf");
        titleView.setTypeface(typeface);

        // Slot k of cupButtons, cupChecks and cupLabels belongs to the same cup, so the three
        // lookup blocks must keep the same id order.
        cupButtons[0] = findViewById(R.id.button1);
        cupButtons[1] = findViewById(R.id.button2);
        cupButtons[2] = findViewById(R.id.button3);
        cupButtons[3] = findViewById(R.id.button4);
        cupButtons[4] = findViewById(R.id.button5);
        cupButtons[5] = findViewById(R.id.button6);
        cupButtons[6] = findViewById(R.id.button7);
        cupButtons[7] = findViewById(R.id.button8);
        cupButtons[8] = findViewById(R.id.button9);

        cupChecks[0] = findViewById(R.id.image1);
        cupChecks[1] = findViewById(R.id.image2);
        cupChecks[2] = findViewById(R.id.image3);
        cupChecks[3] = findViewById(R.id.image4);
        cupChecks[4] = findViewById(R.id.image5);
        cupChecks[5] = findViewById(R.id.image6);
        cupChecks[6] = findViewById(R.id.image7);
        cupChecks[7] = findViewById(R.id.image8);
        cupChecks[8] = findViewById(R.id.image9);

        cupLabels[0] = findViewById(R.id.text1);
        cupLabels[1] = findViewById(R.id.text2);
        cupLabels[2] = findViewById(R.id.text3);
        cupLabels[3] = findViewById(R.id.text4);
        cupLabels[4] = findViewById(R.id.text5);
        cupLabels[5] = findViewById(R.id.text6);
        cupLabels[6] = findViewById(R.id.text7);
        cupLabels[7] = findViewById(R.id.text8);
        cupLabels[8] = findViewById(R.id.text9);

        // Views exist only after setContentView, and refreshCups indexes all three arrays, so it
        // must run after every lookup above.
        refreshCups();
    }

    /**
     * Redraws every slot from cupSizes and selectedCup and replaces all listeners, so it can be
     * called repeatedly. It never hides a slot, which is why the deletion handler hides the stale
     * slot itself before calling it.
     */
    @SuppressLint("NewApi")
    final void refreshCups() {
        // Add customization button at the end.
        /**
         *自定义杯子按钮
         */
        if (cupSizes.size() < 9) {
            // The add slot sits at index cupSizes.size(), right after the last cup. With seven
            // cups it is slot 7, and with nine cups there is none.
            cupButtons[cupSizes.size()].setVisibility(View.VISIBLE);
            cupLabels[cupSizes.size()].setText(R.string.customize);

            cupChecks[cupSizes.size()].setBackground(context.getResources().getDrawable(R.mipmap.customize_cup_1));
            // No-op long-click and check listeners replace any a cup left on this slot, so after a
            // deletion the slot no longer deletes or selects anything.
            cupChecks[cupSizes.size()].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            cupChecks[cupSizes.size()].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
            cupChecks[cupSizes.size()].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CupSizeDialog dialog = new CupSizeDialog(context);
                    dialog.callback = new CupSizeDialog.ValueListener() {
                        @Override
                        public void onValueSet(float value) {
                            // Closes the size dialog, appends the value only while fewer than nine
                            // cups exist, persists the list and redraws. With eight cups, adding
                            // fills slot 8 and the add slot disappears.
                            dialog.dismiss();
                            if (cupSizes.size() < 9) {
                                cupSizes.add(value);
                            }
                            ConfigPrefs.requireInstance().setCupList(cupSizes);
                            refreshCups();
                        }
                    };
                    dialog.show();
                }
            });
        }

        for (int i = 0; i < cupSizes.size(); i++) {

            // cupSizes.get(i) is unboxed here, so this is a numeric float comparison with
            // selectedCup; the matching cup is checked and its label coloured.
            if (cupSizes.get(i) != selectedCup) {
                cupButtons[i].setVisibility(View.VISIBLE);
                cupChecks[i].setChecked(false);
            } else {
                cupButtons[i].setVisibility(View.VISIBLE);
                cupLabels[i].setTextColor(context.getResources().getColor(R.color.Maincolor));
                cupChecks[i].setChecked(true);
            }
            if (i > 4) { // The first five cups are defaults.
                cupChecks[i].setBackground(context.getResources().getDrawable(R.drawable.cup6));
            }
            // Metric labels truncate with intValue, so 250.7 shows as 250 followed by the short
            // unit name.
            if (UnitConverter.isMetric()) {
                // Get the display text of the cup capacity according to the metric system.
                cupLabels[i].setText(cupSizes.get(i).intValue() + ConfigPrefs.requireInstance().getVolumeUnitShort());
            } else {//Get the display text of the cup capacity according to the imperial system.
                cupLabels[i].setText(UnitConverter.roundDisplayVolume(cupSizes.get(i)) + ConfigPrefs.requireInstance().getVolumeUnitShort());
            }

            /**
             * 长按删除杯子
             */
            final int cupIndex = i;
            // cupIndex is a final copy of i for the listeners. Deletion needs both a custom slot
            // (index above 4) and an unchecked box, so a checked cup cannot be removed.
            cupChecks[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (cupIndex > 4 && !cupChecks[cupIndex].isChecked()) {  //cupIndex > 4 !=默认杯子不会被删除  cupChecks钩是否取消选中
                        // Delete a custom cup. 删除自定义杯子
                        cupSizes.remove(cupIndex);
                        ConfigPrefs.requireInstance().setCupList(cupSizes);//更新保存数据
                        // Saves where selectedCup now sits, since the removal shifts later cups
                        // down by one; indexOf gives -1 if no entry equals it.
                        ConfigPrefs.requireInstance().setNowCup(cupSizes.indexOf(selectedCup));
                        // With seven cups, the add slot was 7. After removal the size is 6, so
                        // slot 7 is hidden here and refreshCups moves the add button to slot 6.
                        if (cupSizes.size() + 1 < cupButtons.length) {//杯子数量小于9个时隐藏多余按钮
                            cupButtons[cupSizes.size() + 1].setVisibility(View.GONE);
                        }
                        refreshCups();//刷新杯子显示控件
                    }
                    return true;
                }
            });


            /**
             * 单选点击杯子，勾选杯子设置显示
             */
            cupChecks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            cupChecks[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed limits this to touches, because the setChecked calls made by
                    // refreshCups and by the loop below also fire check listeners and must not
                    // report a selection. It clears all checks and label colours, then passes the
                    // cup's position in cupSizes.
                    if (buttonView.isPressed()) {
                        // Only one cup can be selected.
                        for (int i1 = 0; i1 < cupSizes.size(); i1++) {
                            cupChecks[i1].setChecked(false);
                            cupLabels[i1].setTextColor(context.getResources().getColor(R.color.black));//勾选完杯子后杯子还原颜色不变色
                        }
                        if (buttonView.isPressed() && callback != null) {
                            callback.onCupSelected(cupIndex);
                        }
                    }
                }
            });
        }

        // "close" Button
        closeButton.setOnClickListener(new View.OnClickListener() {
            // Only notifies the callback; the dialog itself is not dismissed here.
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    /**
     * onCupSelected receives an index into cupSizes, not a capacity.
     */
    public interface Callback {
        void onClose();

        void onCupSelected(final int cupIndex);
    }
}
