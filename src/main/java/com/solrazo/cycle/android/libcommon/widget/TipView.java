/*
 * A frame layout that inflates a tip layout holding an image, a message and a button, and offers
 * setters for each part's content, visibility and click handling. Setting content also makes that
 * part visible, and the visibility setters take View.VISIBLE, INVISIBLE or GONE.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.ResourceIds;
import com.solrazo.cycle.android.libcommon.utils.FontManager;

/**
 * 提示视图：图片 + 提示文字 + 按钮
 * <P/>
 */
public class TipView extends FrameLayout {
    private ImageView tipImage;
    private TextView tipText;
    private TextView tipButton;

    public TipView(Context context) {
        this(context, null);
      }

    public TipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With this as root the inflated views are attached, and the returned view is this TipView
        // itself.
        View contentView = LayoutInflater.from(context).inflate(ResourceIds.Layout.tip_view, this);
        tipImage = (ImageView) contentView.findViewById(ResourceIds.Id.tip_imageview);
        tipText = (TextView) contentView.findViewById(ResourceIds.Id.tip_text);
        tipText.setTypeface(FontManager.getSanomatRegular());
        tipButton = (TextView) contentView.findViewById(ResourceIds.Id.tip_btn);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // tip are consumed instead of reaching views behind it.
        setOnClickListener(null);
    }

    public void setImage(int resId) {
        tipImage.setVisibility(View.VISIBLE);
        // A resId of 0 only shows the image, keeping whatever drawable it already has.
        if (resId!=0){
            tipImage.setImageResource(resId);
        }
    }

    public void setImageVisibility(int visibility) {
        tipImage.setVisibility(visibility);
    }

    public void setImageClickListener(OnClickListener onClickListener) {
        tipImage.setOnClickListener(onClickListener);
    }

    public void setTipTvVisibility(int visibility) {
        tipText.setVisibility(visibility);
    }

    public void setTipString(int resId) {
        tipText.setVisibility(View.VISIBLE);
        // Unlike setImage and setBtnString, 0 is not filtered here; getString throws
        // Resources.NotFoundException for an id that does not exist.
        tipText.setText(getResources().getString(resId));
    }

    public void setTipString(String string) {
        tipText.setVisibility(View.VISIBLE);
            tipText.setText(string);
    }

    public void setTipStringColor(int color) {
        tipText.setTextColor(color);
    }

    public void setBtnVisibility(int visibility) {
        tipButton.setVisibility(visibility);
    }

    public void setBtnString(int resId) {
        tipButton.setVisibility(View.VISIBLE);
        // A resId of 0 shows the button with its current text.
        if (resId!=0){
            tipButton.setText(getResources().getString(resId));
        }
    }

    public void setBtnClickListener(OnClickListener onClickListener) {
        tipButton.setOnClickListener(onClickListener);
    }


}
