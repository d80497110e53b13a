/*
 * Backs a ListView with one row per label, inflating item_user_center and setting the label text
 * in tv_text with the regular Sanomat typeface. The count comes from the length of labels, so
 * labels must not be null. Each item is its label, and each id is its position.
 */
package com.solrazo.cycle.android.modules.main.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.utils.FontManager;
import com.solrazo.wheels.R;

public class UserCenterAdapter extends BaseAdapter {

    private Activity activity;
    private int[] icons;
    private String[] labels;

    public UserCenterAdapter(Activity context, int[] icons, String[] labels) {
        this.activity = context;
        this.icons = icons;
        this.labels = labels;
    }


    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row is reused as it is; only its text and typeface are set again below.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_user_center, null);
        }
        TextView label = convertView.findViewById(R.id.tv_text);
        label.setText(labels[position]);
        label.setTypeface(FontManager.getSanomatRegular());
        return convertView;
    }
}
