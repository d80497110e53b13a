/*
 * Tracks shown dialogs as a stack of DialogTag entries ordered by priority. push accepts a tag
 * only if its priority is at least that of the current top. A local broadcast with action
 * "action_dialog_dismiss" and a serialised "dialog_tag" extra removes the matching entry. The one
 * instance registers its receiver once, with the application context.
 */
package com.solrazo.cycle.android.libcommon.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Stack;

public class DialogManager {
    private static DialogManager instance = null;
    private Stack<DialogTag> stack = new Stack<DialogTag>();
    private DismissReceiver dismissReceiver = new DismissReceiver();

    private DialogManager(Context context) {
        IntentFilter filter = new IntentFilter("action_dialog_dismiss");
        LocalBroadcastManager.getInstance(context).registerReceiver(dismissReceiver, filter);
    }

    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep an activity
                    // alive.
                    instance = new DialogManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Pushes the tag unless the tag on top of the stack has a higher priority.
     */
    public boolean push(DialogTag dialogTag) {
        if (stack.size() > 0) {
            DialogTag top = stack.peek();
            // Equal priority is accepted. With a top of priority 5, pushing 5 returns true and
            // pushing 3 returns false, leaving the stack unchanged.
            if (dialogTag.priority >= top.priority) {
                stack.push(dialogTag);
                return true;
            } else {
                return false;
            }
        } else {
            stack.push(dialogTag);
            return true;
        }
    }

    private void remove(DialogTag dialogTag) {
        // The broadcast extra is a deserialised copy, so this match depends on DialogTag.equals
        // comparing values. Only the topmost equal entry is removed, and an unmatched tag leaves
        // the stack as it is.
        int index = stack.lastIndexOf(dialogTag);
        if (index >= 0) {
            stack.removeElementAt(index);
        }
    }

    public class DismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                DialogTag dialogTag = (DialogTag) intent.getSerializableExtra("dialog_tag");
                DialogManager.this.remove(dialogTag);
            }
        }
    }
}
