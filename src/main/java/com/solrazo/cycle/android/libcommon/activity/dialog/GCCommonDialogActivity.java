/*
 * Static show methods pack the icon, title, content, button labels and the cancelable and help
 * flags into intent extras and start this activity for a result. onCreate reads the extras back,
 * and bind shows each text view only when its text is non-empty, giving each button a click
 * handler that sets its result code and finishes. The result starts as RESULT_LEFT, so any close
 * that is not a button click reports the left result. The static dialogShowing flag is set in
 * onCreate and cleared in onDestroy.
 */
package com.solrazo.cycle.android.libcommon.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.R;

/**
 * The app's common dialog screen: an optional icon, title and content, one or two buttons and an
 * optional help link. It finishes with RESULT_RIGHT for the right-hand (or only) button,
 * RESULT_HELP for the help link, and RESULT_LEFT for the left-hand button and back.
 */
public class GCCommonDialogActivity extends AppCompatActivity {
    /**
     * The codes start at 1 because bind treats a result code of 0 as "no click handler".
     */
    public static final int RESULT_LEFT = 1;
    public static final int RESULT_RIGHT = 2;
    public static final int RESULT_HELP = 3;

    /** True while a dialog screen is shown. */
    public static boolean dialogShowing;

    /**
     * Read from the intent, defaulting to true when the extra is absent; it governs both back
     * presses and touches outside.
     */
    private boolean cancelable;

    /** One button; nothing comes back. */
    public static void show(Activity activity, String title, String content, String button, boolean cancelable) {
        // A request code of -1 starts the activity without asking for a result.
        showSingleButtonDialog(activity, -1, title, content, button, cancelable, false, -1);
    }

    public static void show(Activity activity, String title, String content, String button, boolean cancelable, int requestCode) {
        showSingleButtonDialog(activity, -1, title, content, button, cancelable, false, requestCode);
    }

    public static void showOneButtonDialog(Activity activity, String title, String content, String button,
                                           boolean cancelable, boolean showHelpLink, int requestCode) {
        showSingleButtonDialog(activity, -1, title, content, button, cancelable, showHelpLink, requestCode);
    }

    /** An iconRes of -1 shows no icon. */
    public static void showSingleButtonDialog(Activity activity, int iconRes, String title, String content, String button,
                                              boolean cancelable, boolean showHelpLink, int requestCode) {
        // The single label goes into the right-hand slot with a null left label, so bind hides the
        // left button and a tap reports RESULT_RIGHT.
        startDialog(activity, iconRes, title, content, null, button, cancelable, showHelpLink, requestCode);
    }

    public static void showTwoButtonDialog(Activity activity, int iconRes, String title, CharSequence content,
                                           String left, String right, boolean cancelable, int requestCode) {
        startDialog(activity, iconRes, title, content, left, right, cancelable, false, requestCode);
    }

    private static void startDialog(Activity activity, int iconRes, String title, CharSequence content, String left,
                                    String right, boolean cancelable, boolean showHelpLink, int requestCode) {
        // These extra keys must match the ones onCreate reads. Content is read back with
        // getCharSequenceExtra, and the other texts with getStringExtra.
        Intent intent = new Intent(activity, GCCommonDialogActivity.class)
                .putExtra("icon", iconRes).putExtra("title", title).putExtra("content", content)
                .putExtra("left", left).putExtra("right", right)
                .putExtra("cancelable", cancelable).putExtra("help", showHelpLink);
        // A negative request code starts it without a result.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_dialog);
        dialogShowing = true;
        // This is the default outcome. Back presses and touches outside finish without setting a
        // result, so they report RESULT_LEFT, while button clicks overwrite it.
        setResult(RESULT_LEFT);
        Intent intent = getIntent();
        cancelable = intent.getBooleanExtra("cancelable", true);
        // A touch outside the window closes the dialog only when it is cancelable.
        setFinishOnTouchOutside(cancelable);

        int iconRes = intent.getIntExtra("icon", -1);
        // The default of -1 and a value of 0 both skip this step, so the icon view keeps its
        // layout visibility.
        if (iconRes > 0) {
            ImageView icon = findViewById(R.id.iv_dialog_icon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        bind(R.id.tv_dialog_title, intent.getStringExtra("title"), 0);
        bind(R.id.tv_dialog_content, intent.getCharSequenceExtra("content"), 0);
        bind(R.id.btn_dialog_left, intent.getStringExtra("left"), RESULT_LEFT);
        bind(R.id.btn_dialog_right, intent.getStringExtra("right"), RESULT_RIGHT);
        // Without the flag bind is not called, so the help view keeps whatever visibility the
        // layout gives it.
        if (intent.getBooleanExtra("help", false)) {
            bind(R.id.tv_dialog_help, getString(R.string.common_dialog_help), RESULT_HELP);
        }
    }

    /** Shows the text, or hides the view when it is empty; a result code of 0 makes no button. */
    private void bind(int viewId, CharSequence text, final int resultCode) {
        // Every id passed in must be a TextView or a subclass such as Button.
        TextView view = findViewById(viewId);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        // The title and content pass 0, so only the buttons and the help link react to clicks.
        if (resultCode != 0) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish so the caller's onActivityResult receives
                    // this code.
                    setResult(resultCode);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When the dialog is not cancelable, back is ignored and only a button or the help link
        // closes it.
        if (cancelable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        dialogShowing = false;
        super.onDestroy();
    }
}
