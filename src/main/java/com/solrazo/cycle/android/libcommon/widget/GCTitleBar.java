/*
 * A title bar that inflates a fixed layout with left and right image buttons, a title, a
 * right-hand text and a divider, then configures them from XML attributes. The bar and each
 * clickable child carry a string tag, and one click handler passes the clicked view and its tag to
 * a single TitleItemActionListener, so callers tell items apart by tag. Text views with empty text
 * are made invisible, and buttons are made visible when a drawable is supplied.
 */
package com.solrazo.cycle.android.libcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrazo.cycle.android.libcommon.ResourceIds;
import com.solrazo.cycle.android.libcommon.utils.FontManager;

public class GCTitleBar extends RelativeLayout implements View.OnClickListener{

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView rightTextView;
    private TextView titleView;
    private View divider;
    private RelativeLayout root;

    /**
     * This is the only constructor, so the bar is always built with an attribute set, as from XML;
     * initViews must run first because the attribute handling below writes into the child views it
     * looks up.
     */
    public GCTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        // The TypedArray must be recycled after the last attribute is read, which happens at the
        // end of this constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.GCTitleBar);

        int font = 0;

        String titleString = a.getString(ResourceIds.Styleable.GCTitleBar_titleText);
        setTextOrHide(titleView, titleString);
        // A missing color falls back to opaque 0xff333333.
        int titleTextColor = a.getColor(ResourceIds.Styleable.GCTitleBar_titleColor, 0xff333333);
        titleView.setTextColor(titleTextColor);
        // A missing font attribute gives 1, the medium typeface in applyFont.
        font = a.getInt(ResourceIds.Styleable.GCTitleBar_titleFont, 1);
        applyFont(titleView, font);

        String rightTextString = a.getString(ResourceIds.Styleable.GCTitleBar_rightText);
        setTextOrHide(rightTextView, rightTextString);
        int rightTextColor = a.getColor(ResourceIds.Styleable.GCTitleBar_rightTextColor, 0xff333333);
        rightTextView.setTextColor(rightTextColor);
        font = a.getInt(ResourceIds.Styleable.GCTitleBar_rightTextFont, 1);
        applyFont(rightTextView, font);

        // A missing drawable yields null, which the setter ignores, leaving the button's
        // visibility as the layout defines it.
        Drawable leftButtonDrawble = a.getDrawable(ResourceIds.Styleable.GCTitleBar_leftButtonDrawable);
        setLeftButtonDrawable(leftButtonDrawble);
        Drawable rightButtonDrawble = a.getDrawable(ResourceIds.Styleable.GCTitleBar_rightButtonDrawable);
        setRightButtonDrawable(rightButtonDrawble);

        // The divider is INVISIBLE unless showDivider is true.
        boolean showDivider = a.getBoolean(ResourceIds.Styleable.GCTitleBar_showDivider,
                false);
        setDividerVisible(showDivider);

        a.recycle();
    }

    private void initViews(Context context) {
        // Inflated with no parent, so it is not attached yet; the layout params below are set
        // before addView makes it a child of this bar.
        root = (RelativeLayout) inflate(context, ResourceIds.Layout.widget_titlebar, null);
        // These tags are the strings handed to TitleItemActionListener, so renaming one changes
        // what listeners receive.
        root.setTag("tag_title_bar");

        leftButton = (ImageButton) root.findViewById(ResourceIds.Id.btn_left);
        leftButton.setTag("tag_btn_left");

        titleView = (TextView) root.findViewById(ResourceIds.Id.tv_title);
        titleView.setTag("tag_tv_title");

        rightButton = (ImageButton) root.findViewById(ResourceIds.Id.btn_right);
        rightButton.setTag("tag_btn_right");

        rightTextView = (TextView) root.findViewById(ResourceIds.Id.tv_right);
        rightTextView.setTag("tag_tv_right");

        // The divider gets neither a tag nor a click listener.
        divider = root.findViewById(ResourceIds.Id.divider);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);
        addView(root);

        // Runs after every child field is assigned, because bindClickListeners dereferences all of
        // them.
        bindClickListeners();
    }

    //0:light, 1:medium, 2:regular //default:medium
    private void applyFont(TextView textView, int font) {
        // Values outside 0 to 2 match no case and keep the typeface from the layout.
        switch (font) {
            case 0:
                textView.setTypeface(FontManager.getSanomatLight());
                break;
            case 1:
                textView.setTypeface(FontManager.getSanomatMedium());
                break;
            case 2:
                textView.setTypeface(FontManager.getSanomatRegular());
                break;
            default:
                break;
        }
    }

    private void bindClickListeners() {
        // Taps on the bar outside its children reach the listener with the tag "tag_title_bar".
        root.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, clicks are dropped.
        if (itemActionListener != null) {
            // Every view registered in bindClickListeners has a String tag, so the cast holds for
            // them.
            String tag = (String) view.getTag();
            itemActionListener.onTitleItemAction(view, tag);
        }

    }

    /**
     * 逻辑： 如果字符串为空，隐藏
     */
    private void setTextOrHide(TextView view, String text) {
        // INVISIBLE rather than GONE keeps the view's space, so siblings placed relative to it do
        // not move.
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(INVISIBLE);
        }
    }

    /**
     * 逻辑： 如果字符串为空，隐藏
     */
    public void setTitle(String string) {
        // Same rule as setTextOrHide, for callers outside the class.
        if (!TextUtils.isEmpty(string)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(string);
        } else {
            titleView.setVisibility(INVISIBLE);
        }
    }

    public void setLeftButtonDrawable(Drawable drawable) {
        // Null does not hide the button; it keeps the current drawable and visibility.
        if (drawable != null) {
            leftButton.setVisibility(VISIBLE);
            leftButton.setImageDrawable(drawable);
        }
    }

    public void setRightButtonDrawable(Drawable drawable) {
        // As with the left button, null leaves the button unchanged.
        if (drawable != null) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageDrawable(drawable);
        }
    }

    /**
     * 逻辑： visible or invisible
     */
    private void setDividerVisible(Boolean visible) {
        // The argument is unboxed here, so callers must pass a non-null value; the constructor
        // passes a primitive.
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(INVISIBLE);
        }
    }

    //<editor fold=“title item click listener">
    private TitleItemActionListener itemActionListener;

    public interface TitleItemActionListener {
        void onTitleItemAction(View view, String tag);
    }

    public void setOnTitleItemActionListener(TitleItemActionListener listener) {
        // A null listener is ignored, so once one is set it can be replaced but not cleared.
        if (listener != null) {
            this.itemActionListener = listener;
        }
    }

    //</editor>
}
