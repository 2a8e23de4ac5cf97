/*
 * Shows a dialog from the dialog_result layout, with the title text passed to the constructor.
 * Tapping either the ok button or the close icon closes it. The window is widened to full width
 * with 24 dp of side padding, and a touch outside it also dismisses it.
 */
package water.reminder.tracker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hsjh.asfi.drink.bxg.R;

import water.reminder.tracker.ui.dialog.DensityUtil;

public final class ResultDialog extends Dialog {
    private Context context;
    private String message;
    private String title;
    private TextView titleView;
    private ImageView imageView;
    private Button okButton;
    private ImageView closeButton;

    public ResultDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        this.message = message;
        this.title = title;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_result);
        // An empty BitmapDrawable replaces the window's default background, so only the layout's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // The decor view padding keeps 24 dp on each side, even though the width below is
        // MATCH_PARENT.
        window.getDecorView().setPadding(DensityUtil.dpToPx(context, 24),
                0, DensityUtil.dpToPx(context, 24), 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window is full width and as tall as its content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);

        // The views are looked up only after setContentView has inflated the layout, and the title
        // from the constructor is applied to them here.
        this.titleView = (TextView) findViewById(R.id.title);
        closeButton = (ImageView) findViewById(R.id.close);

        this.okButton = (Button) findViewById(R.id.ok);
        this.imageView = (ImageView) findViewById(R.id.image);

        titleView.setText(title);

        this.okButton.setOnClickListener(new OkListener(this));

        closeButton.setOnClickListener(new CloseListener(this));
    }

    /**
     * Both listener classes keep a reference to the dialog and only call dismiss, so ok and close
     * act the same.
     */
    private static final class CloseListener implements View.OnClickListener {
        private final ResultDialog dialog;

        CloseListener(ResultDialog dialog) {
            this.dialog = dialog;
        }

        public final void onClick(View view) {
            dialog.dismiss();
        }
    }

    private static final class OkListener implements View.OnClickListener {
        private final ResultDialog dialog;

        OkListener(ResultDialog dialog) {
            this.dialog = dialog;
        }

        public final void onClick(View view) {
            dialog.dismiss();
        }
    }
}
