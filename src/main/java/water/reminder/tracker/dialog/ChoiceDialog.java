/*
 * Presents a two-option radio dialog with a title, preselecting the option that matches the given
 * value, and reports the choice through OnChoiceListener. The constructor stores the strings, and
 * onCreate applies them after looking up the views and wiring the save and close handlers. The
 * listener field must be assigned before either button is tapped, since neither button acts, not
 * even to dismiss, while it is null.
 */
package water.reminder.tracker.dialog;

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

/**
 * A Simple Dialog To Select Values
 */
public final class ChoiceDialog extends Dialog
{

    public OnChoiceListener listener;
    private Context context;
    private String selectedValue;
    String firstOption;
    private RadioButton secondRadio;
    String secondOption;
    RadioButton firstRadio;
    private TextView titleView;
    private Button saveButton;
    RadioGroup choiceGroup;
    private ImageView closeButton;
    private String titleText;

    public ChoiceDialog(Context context, String titleText, String first, String second, String selectedValue)
    {
        super(context);
        this.context = context;
        this.selectedValue = selectedValue;
        this.firstOption = first;
        this.secondOption = second;
        this.titleText = titleText;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set);
        // An empty BitmapDrawable replaces the default window background of the dialog.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Tapping outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        titleView = findViewById(R.id.title);
        firstRadio = findViewById(R.id.btn1);
        secondRadio = findViewById(R.id.btn2);
        saveButton = findViewById(R.id.save);
        closeButton = findViewById(R.id.close);
        choiceGroup = findViewById(R.id.group);
        firstRadio.setText(firstOption);
        secondRadio.setText(secondOption);
        titleView.setText(titleText);
        titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "futura.ttf"));
        // selectedValue must be non-null. Any value other than the first option, including one
        // that matches neither option, preselects the second.
        if (selectedValue.equals(firstOption))
            firstRadio.setChecked(true);
        else
            secondRadio.setChecked(true);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Reports the chosen label with its 1-based index, 1 for the first radio and 2
                // otherwise, then dismisses.
                if (listener != null)
                {
                    if (firstRadio.isChecked())
                        listener.onSave(firstOption, 1);
                    else
                        listener.onSave(secondOption, 2);
                    dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onClose();
                    dismiss();
                }
            }
        });
    }

    /**
     * Receives the dialog's result: onSave gets the chosen text and its 1-based position, and
     * onClose is called on a tap of the close icon.
     */
    public interface OnChoiceListener
    {
        void onSave(String value, int index);

        void onClose();
    }
}
