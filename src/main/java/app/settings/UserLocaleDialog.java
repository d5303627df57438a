/*
 * Dialog for choosing the app's display language from a fixed list. The constructor installs and
 * styles the layout, fills the spinner and wires the buttons. OK stores the chosen spinner index
 * in GlobalVariable.userLanguage and, only if it changed, in the "UserDefault" preferences under
 * "UserLanguage". Cancel closes the dialog without saving.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

//ユーザ言語設定
public final class UserLocaleDialog {

    public Dialog dialog;
    public Activity activity;
    public Resources res;
    public GlobalVariable globalVariable;
    public Button okButton, cancelButton;
    public Spinner localeSpinner; //ユーザ言語設定用スピナー

    public UserLocaleDialog(Dialog dialogObj, Context context, Activity activityObj) {
        dialog = dialogObj;
        activity = activityObj;
        res = context.getResources();
        // The application object is cast to GlobalVariable, so the app's Application class must be
        // that type.
        globalVariable = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(res.getString(R.string.Setting_UserLocale));
        dialog.setCancelable(true); //キャンセルを有効にするか否か
        dialog.setContentView(R.layout.dialog_userlocale);
        // getWindow is non-null here because the dialog already has its content view. Title and
        // background colours are set on that window.
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        localeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_UserLocale_Spinner1);

        // The saved value is the position in this array, not the text. Index 0 means follow the
        // system language, and "English" is 3. Inserting or reordering entries changes what every
        // stored index means.
        String[] arrayUserLocale = {
                res.getString(R.string.Setting_UserLocale_SystemLanguage),
                "Bahasa Indonesia [*]",
                "Deutsch",
                "English",
                "Español [*]",
                "Français",
                "Italiano",
                "Nederlands [*]",
                "Português [*]",
                "Ελληνικά [*]",
                "Русский [*]",
                "Українська [*]",
                "العربية [*]",
                "ไทย",
                "한국어 [*]",
                "中文(繁體)",
                "中文(香港)",
                "中文(简体)",
                "日本語"
        };
        // The same item layout serves both the closed spinner and its drop-down list.
        ArrayAdapter<String> adapterUserLocale = new ArrayAdapter<String>(context, R.layout.spinner_item, arrayUserLocale);
        adapterUserLocale.setDropDownViewResource(R.layout.spinner_item);
        localeSpinner.setAdapter(adapterUserLocale);

        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }


    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // The preferences write is skipped when the selection equals the current value, so
            // pressing OK unchanged costs no disk write.
            if (globalVariable.userLanguage != localeSpinner.getSelectedItemPosition()) {
                globalVariable.userLanguage = localeSpinner.getSelectedItemPosition();
                SharedPreferences userDefault = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userDefault.edit();
                editor.putInt("UserLanguage", globalVariable.userLanguage);
                // commit writes synchronously before the dialog is dismissed.
                editor.commit();
            }
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // cancel closes without touching userLanguage.
            dialog.cancel();
        }
    };
}
