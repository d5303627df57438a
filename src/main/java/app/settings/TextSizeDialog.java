/*
 * Fills a Dialog with two text size spinners and saves the chosen positions. Both spinners offer
 * multiples of 0.25x. The peak spinner always lists twelve sizes, while the other list stops
 * before the first size whose width estimate no longer fits half the surfaceView width. OK stores
 * both positions in GlobalVariable, commits them to the UserDefault preferences, calls
 * surfaceView.initPaints and dismisses the dialog, while Cancel only cancels it. SettingsActivity
 * sets the initial selections after construction and before showing the dialog.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lets the user pick two text sizes, which are stored as list positions in peakTextSize and
 * otherTextSize.
 */
public final class TextSizeDialog {
    public Activity activity;
    public CancelClickListener cancelClickListener;
    public Button cancelButton;
    public Dialog dialog;
    public GlobalVariable globalVariable;
    public OkClickListener okClickListener;
    public Button okButton;
    public Spinner otherSizeSpinner;
    public Spinner peakSizeSpinner;
    public Resources resources;
    public SurfaceView1 surfaceView;

    /**
     * The application object must be a GlobalVariable, and surfaceView's current width decides how
     * many sizes the second spinner offers.
     */
    public TextSizeDialog(Dialog dialog, Context context, Activity activity, SurfaceView1 surfaceView) {
        this.okClickListener = new OkClickListener();
        this.cancelClickListener = new CancelClickListener();
        this.dialog = dialog;
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.resources = context.getResources();
        this.globalVariable = (GlobalVariable) context.getApplicationContext();
        this.dialog.setTitle(this.resources.getString(R.string.Setting_Text));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_textsetting);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.peakSizeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_Size_Peak_Spinner);
        this.otherSizeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_Size_Other_Spinner);

        String[] textSizeOptions = new String[12];
        for (int i = 0; i <= 11; i++) {
            // Labels run 0.25x, 0.5x and so on up to 3.0x, printed as Java formats a double, so
            // 1.0x rather than 1x.
            textSizeOptions[i] = ((i + 1) * 0.25d) + "x";
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.spinner_item, textSizeOptions);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.peakSizeSpinner.setAdapter(arrayAdapter);

        ArrayList otherSizeOptions = new ArrayList();
        String sLanguage = Locale.getDefault().getLanguage();
        // Integer division, so an odd width is rounded down. An unlaid-out view has width 0, in
        // which case the first test below breaks at once and the other list is empty.
        int halfWidth = surfaceView.getWidth() / 2;

        // Sizes are offered until the first one that no longer fits into half the view width
        for (int index = 0; index <= 11; index++) {
            double scale = (index + 1) * 0.25d;
            // Chinese and Japanese use a base width of 112 instead of 135, and both are scaled by
            // screenDensity.
            float baseWidth = (sLanguage.equals("zh") || sLanguage.equals("ja") ? 112.0f : 135.0f) * this.globalVariable.screenDensity;
            // Example with screenDensity 1, English and halfWidth 540: 2.5x gives 345.5 against 365 and
            // is kept, while 2.75x gives 379.25 against 347.5 and ends the list at 10 entries. The
            // list is always a prefix of the first one, so positions mean the same in both.
            if (baseWidth * scale + 8.0d >= halfWidth - (this.globalVariable.screenDensity * 70.0f) * scale) {
                break;
            }
            // Each kept size uses the same label format as the peak list.
            otherSizeOptions.add(scale + "x");
        }

        ArrayAdapter otherSizeAdapter = new ArrayAdapter(context, R.layout.spinner_item, otherSizeOptions);
        otherSizeAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.otherSizeSpinner.setAdapter(otherSizeAdapter);
        this.okButton.setOnClickListener(this.okClickListener);
        this.cancelButton.setOnClickListener(this.cancelClickListener);

    }

    final class OkClickListener implements View.OnClickListener {

        OkClickListener() {
        }

        @Override
        public final void onClick(View view) {
            // Spinner positions are stored, not scale factors. Position p stands for (p+1)*0.25x,
            // so position 3 is 1.0x.
            TextSizeDialog.this.globalVariable.peakTextSize = TextSizeDialog.this.peakSizeSpinner.getSelectedItemPosition();
            TextSizeDialog.this.globalVariable.otherTextSize = TextSizeDialog.this.otherSizeSpinner.getSelectedItemPosition();
            // commit writes synchronously under the keys Text_Size_Peak and Text_Size_Other, and
            // its boolean result is ignored.
            TextSizeDialog.this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Text_Size_Peak", TextSizeDialog.this.globalVariable.peakTextSize).putInt("Text_Size_Other", TextSizeDialog.this.globalVariable.otherTextSize).commit();
            // initPaints is called only after both new positions have been stored, and the dialog
            // is dismissed last.
            TextSizeDialog.this.surfaceView.initPaints();
            TextSizeDialog.this.dialog.dismiss();
        }
    }
    final class CancelClickListener implements View.OnClickListener {

        CancelClickListener() {
        }

        @Override
        public final void onClick(View view) {
            // Cancel leaves the globals and the preferences unchanged.
            TextSizeDialog.this.dialog.cancel();
        }
    }
}
