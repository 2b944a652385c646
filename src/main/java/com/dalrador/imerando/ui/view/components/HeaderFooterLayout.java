/*
 * Builds a frame of three equally sized ovals: a header oval with logo and text placed above a
 * centre oval, and a footer oval with two footer texts placed below it, plus icons in the top-left
 * and bottom-left corners. The constructor sizes everything once from the window height. Each
 * layout pass then moves any child that is neither an oval nor tagged "keep", such as views
 * declared inside this layout in XML, into the centre oval. Callers set the header and footer
 * texts, switch which footer text shows, pulse the main footer text and attach tap listeners to
 * the footer oval.
 */
package com.dalrador.imerando.ui.view.components;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.imerando.R;
import com.dalrador.imerando.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterLayout extends RelativeLayout {
    private Context context;
    private OvalLinearLayout centerLayout;
    private OvalLinearLayout footerLayout;
    private OvalLinearLayout headerLayout;
    private ImageView logoImage;
    private TextView headerText;
    private TextView altFooterText;
    /**
     * Diameter of each oval in pixels, computed once during construction and kept even.
     */
    public int circleSize;
    /**
     * Corner icon size derived from circleSize; the header icon uses 80 percent of it.
     */
    public int iconSize;
    /**
     * Fixed pixel gap used in the circleSize formula and in the centre, header and footer margins.
     */
    private int padding;

    /**
     * Kept so that a new pulse can cancel the running one and stopPulse can stop it.
     */
    private ObjectAnimator pulseAnimator;

    public ImageView headerIcon;
    public ImageView footerIcon;
    public TextView footerMainText;

    public HeaderFooterLayout(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public HeaderFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public HeaderFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews() {
        // Must be set before layoutAll, which uses it to compute circleSize.
        padding = 50;

        // Child order sets drawing order, so the header and footer ovals are drawn after the
        // centre oval.
        addCenterLayout();
        addHeaderLayout();
        addFooterLayout();

        layoutAll();
    }

    private void addFooterLayout() {
        footerLayout = new OvalLinearLayout(context);
        addView(footerLayout);
    }

    private void addHeaderLayout() {
        headerLayout = new OvalLinearLayout(context);
        addView(headerLayout);
    }

    private void addCenterLayout() {
        centerLayout = new OvalLinearLayout(context);
        addView(centerLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs on every layout pass, so views added to this layout later are also moved into the
        // centre oval.
        moveChildrenToCenter();
    }

    private void moveChildrenToCenter() {
        // Copy the children first, since removing views changes the child indices
        List<View> viewsToMove = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++) {
            viewsToMove.add(getChildAt(i));
        }

        for (View v : viewsToMove) {
            // Skips the three ovals and the two icons, which carry the "keep" tag; every other
            // child is detached and re-added as the last child of centerLayout.
            if (!(v.getTag() != null && v.getTag().toString().equals("keep"))
             && !(v instanceof OvalLinearLayout)) {
                removeView(v);
                centerLayout.addView(v);
            }
        }

        viewsToMove.clear();
    }

    private void layoutAll() {
        // Ensure even sizes
        circleSize = ((getCanvasHeight() - padding * 2) / 4) * 2;
        // Example: a visible height of 1800 px gives circleSize ((1800 - 100) / 4) * 2 = 850, so
        // iconSize = (int)(850 / 9.85) = 86.
        iconSize = (int)(circleSize / 9.85);

        // layoutCenter must run first, because it gives centerLayout the id that the header and
        // footer ABOVE and BELOW rules refer to.
        layoutCenter();
        layoutHeader();
        layoutFooter();
        layoutIcons();
    }

    private void layoutHeader() {
        layoutHeaderLayout();
        addLogo();
        addHeaderText();
    }

    private void layoutCenter() {
        // Square params make the drawn oval a circle, and CENTER_IN_PARENT puts it in the middle
        // of this layout.
        LayoutParams centerParams = new LayoutParams(circleSize, circleSize);
        centerParams.setMargins(0, padding, 0, padding);
        centerParams.addRule(CENTER_IN_PARENT);

        centerLayout.setLayoutParams(centerParams);

        // View.generateViewId exists only from API 17, so older devices use the UiUtils helper
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            centerLayout.setId(View.generateViewId());
        else
            centerLayout.setId(UiUtils.generateViewId());
    }

    private void layoutFooter() {
        layoutFooterLayout();
        addFooterMainText();
        addAltFooterText();
    }

    private void layoutIcons() {
        addFooterIcon();
        addHeaderIcon();
    }

    private void addHeaderIcon() {
        // With iconSize 86 this gives a 68 px icon, inset 34 px from the left and circleSize / 4
        // from the top.
        int headerIconSize = (int)(iconSize * 0.8);

        headerIcon = new ImageView(context);
        // The "keep" tag stops moveChildrenToCenter from moving this icon into the centre oval.
        headerIcon.setTag("keep");
        LayoutParams iconLayoutParams = new LayoutParams(headerIconSize, headerIconSize);
        iconLayoutParams.setMargins(headerIconSize / 2, circleSize / 4, 0, 0);
        iconLayoutParams.addRule(ALIGN_PARENT_LEFT);
        iconLayoutParams.addRule(ALIGN_PARENT_TOP);
        headerIcon.setLayoutParams(iconLayoutParams);
        addView(headerIcon);
    }

    private void addFooterIcon() {
        footerIcon = new ImageView(context);
        footerIcon.setTag("keep");
        LayoutParams iconLayoutParams = new LayoutParams(iconSize, iconSize);
        // Mirrors the header icon at the bottom left, at the full iconSize.
        iconLayoutParams.setMargins(iconSize / 2, 0, 0, circleSize / 4);
        iconLayoutParams.addRule(ALIGN_PARENT_LEFT);
        iconLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        footerIcon.setLayoutParams(iconLayoutParams);
        addView(footerIcon);
    }

    private void addAltFooterText() {
        altFooterText = new TextView(context);
        altFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        altFooterText.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            altFooterText.setTextAppearance(context, R.style.ImerandoTextView);
        else
            altFooterText.setTextAppearance(R.style.ImerandoTextView);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_HORIZONTAL);
        textParams.setMargins(0, (int)(circleSize*0.12), 0, 0);
        altFooterText.setLayoutParams(textParams);

        // Both footer texts go into footerLayout, the oval placed below the centre.
        footerLayout.addView(altFooterText);
    }

    private void addFooterMainText() {
        footerMainText = new TextView(context);
        footerMainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerMainText.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            footerMainText.setTextAppearance(context, R.style.ImerandoTextView);
        else
            footerMainText.setTextAppearance(R.style.ImerandoTextView);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_HORIZONTAL);
        // The main text sits 30 percent of circleSize below the oval's top and the alternate text
        // 12 percent, which is 255 and 102 px for an 850 px circle.
        textParams.setMargins(0, (int)(circleSize*0.3), 0, 0);
        footerMainText.setLayoutParams(textParams);

        footerLayout.addView(footerMainText);
    }

    private void layoutFooterLayout() {
        LayoutParams footerParams = new LayoutParams(circleSize, circleSize);
        // With circleSize 850 and padding 50 the bottom margin is -425 - 50 = -475 px; because
        // circleSize is even, the halving is exact.
        footerParams.setMargins(0, 0, 0, -1 * circleSize / 2 - padding);
        footerParams.addRule(BELOW, centerLayout.getId());
        footerParams.addRule(CENTER_IN_PARENT);

        footerLayout.setLayoutParams(footerParams);
    }

    private void addHeaderText() {
        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            headerText.setTextAppearance(context, R.style.ImerandoTextView);
        else
            headerText.setTextAppearance(R.style.ImerandoTextView);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_HORIZONTAL);
        // BELOW needs the logo's id, which is why layoutHeader calls addLogo before this method.
        textParams.addRule(BELOW, logoImage.getId());
        headerText.setLayoutParams(textParams);
        headerLayout.addView(headerText);
    }

    private void addLogo() {
        logoImage = new ImageView(context);
        logoImage.setImageResource(R.drawable.horizontal_imerando_logo);
        // The logo is 60 by 25 percent of circleSize, which is 510 by 212 px at 850, and sits 55
        // percent of circleSize below the header oval's top.
        LayoutParams logoParams = new LayoutParams((int)(circleSize * 0.6), (int)(circleSize*0.25));
        logoParams.setMargins(0, (int)(circleSize*0.55), 0, 0);
        logoParams.addRule(CENTER_HORIZONTAL);

        logoImage.setLayoutParams(logoParams);
        headerLayout.addView(logoImage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            logoImage.setId(View.generateViewId());
        else
            logoImage.setId(UiUtils.generateViewId());
    }

    private void layoutHeaderLayout() {
        LayoutParams headerParams = new LayoutParams(circleSize, circleSize);
        headerParams.addRule(ABOVE, centerLayout.getId());
        headerParams.addRule(CENTER_IN_PARENT);
        // Same value as the footer margin, applied at the top instead: -475 px in the 850 px
        // example.
        headerParams.setMargins(0, -1 * circleSize / 2 - padding, 0, 0);

        headerLayout.setLayoutParams(headerParams);
    }

    private int getCanvasHeight() {
        // Uses display metrics rather than this view's height, which is still zero while the
        // constructor runs.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        Rect rectangle = new Rect();
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Window window = ((Activity) getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // Removes the area above the visible window frame, such as a status bar: for example, 1920
        // - 120 = 1800.
        height -= rectangle.top;

        return height;
    }

    public void setFooterMainText(String text) {
        // Showing the main text this way hides the alternate text.
        showFooterMainText(text, true);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    public void startPulse() {
        // Cancelling first keeps only one pulse animator running on footerMainText.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        // Scales the text to 1.5 and back every 500 ms, repeating until stopPulse cancels it.
        PropertyValuesHolder growX = PropertyValuesHolder.ofFloat("scaleX", 1.5f);
        PropertyValuesHolder growY = PropertyValuesHolder.ofFloat("scaleY", 1.5f);
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(footerMainText, growX, growY);
        pulseAnimator.setDuration(500);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.start();
    }

    public void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            // Cancelling leaves the text at whatever scale it had reached, so a separate animation
            // returns it to 1.
            resetAnimation(footerMainText);
        }
    }

    private void resetAnimation(View v) {
        PropertyValuesHolder growX = PropertyValuesHolder.ofFloat("scaleX", 1f);
        PropertyValuesHolder growY = PropertyValuesHolder.ofFloat("scaleY", 1f);
        ObjectAnimator.ofPropertyValuesHolder(v, growX, growY).start();
    }

    public void showAltFooterText(String text, boolean hideOther) {
        // INVISIBLE rather than GONE keeps the hidden text's space in the footer oval.
        if (hideOther)
            footerMainText.setVisibility(View.INVISIBLE);
        altFooterText.setVisibility(View.VISIBLE);
        altFooterText.setText(text);
    }

    public void showFooterMainText(String text, boolean hideOther) {
        if (hideOther)
            altFooterText.setVisibility(View.INVISIBLE);
        footerMainText.setVisibility(View.VISIBLE);
        footerMainText.setText(text);
    }

    public void setFooterTapListener(OvalLinearLayout.TapListener listener) {
        // Taps on the footer oval reach this listener through OvalLinearLayout's gesture detector.
        footerLayout.setTapListener(listener);
    }

    public void clearFooterTapListener() {
        footerLayout.clearTapListener();
    }

    public void setFooterLongTapListener(OvalLinearLayout.LongTapListener listener) {
        this.footerLayout.setLongTapListener(listener);
    }
}
