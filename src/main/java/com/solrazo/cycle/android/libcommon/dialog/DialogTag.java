/*
 * A dialog's priority and tag, passed through broadcasts as a Serializable.
 */
package com.solrazo.cycle.android.libcommon.dialog;

import java.io.Serializable;

/**
 * A dialog's priority and tag, kept on the DialogManager's stack.
 */
public class DialogTag implements Serializable {
    int priority;
    String tag;

    public DialogTag(int priority, String tag) {
        this.priority = priority;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof DialogTag) {
            DialogTag other = (DialogTag) obj;
            return priority == other.priority && tag.equals(other.tag);
        } else {
            return false;
        }
    }
}
