/*
 * Wraps a SeekBar in a FrameLayout and floats a time label with a tinted indicator image above the
 * thumb. init inflates the layout, tints the bar and registers this as the bar's listener. Every
 * progress change repositions the label through setIndicator and is then forwarded to the optional
 * outside listener. The first global layout measures the track width and pushes the bar down by
 * the indicator's height, which setIndicator needs before it can place the label. A minimum offset
 * is kept apart from the bar itself.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class SeekBarIndicated extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar mSeekBar;

    private TextView mTextViewProgress;
    private ImageView mImageViewIndicator;
    /**
     * Width of the track inside the seek bar's horizontal padding, set once on the first layout.
     * It is zero until then, which places the indicator at the left padding.
     */
    private int mMeasuredWidth;
    private ViewGroup mWrapperIndicator;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private Context mContext;
    /**
     * Offset that getProgress adds to the bar's progress and that setMax subtracts from the max.
     */
    private int mSeekBarMin = 0;

    public SeekBarIndicated(Context context) {
        super(context);
        // Skipped in the layout editor, so no child view is bound in the preview.
        if (!isInEditMode()) init(context);
    }

    public SeekBarIndicated(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context);
    }

    public SeekBarIndicated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) init(context);
    }

    private void init(Context context){

        bindViews(LayoutInflater.from(context).inflate(R.layout.view_seekbar_indicated, this));
        mContext = context;

        int color = Utils.getAppColor(mContext);

        mSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        mSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mImageViewIndicator.setImageResource(R.drawable.time_trim);
        mImageViewIndicator.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        mSeekBar.setOnSeekBarChangeListener(this);

        mTextViewProgress.setText(String.valueOf(mSeekBar.getProgress()));

        // Runs on the first layout pass, once widths are known. Removing the listener afterwards
        // matters: each run adds the indicator height to the top padding again, so repeated runs
        // would keep pushing the bar down.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mMeasuredWidth = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
                mSeekBar.setPadding(
                        mSeekBar.getPaddingLeft(),
                        mSeekBar.getPaddingTop() + mWrapperIndicator.getHeight(),
                        mSeekBar.getPaddingRight(),
                        mSeekBar.getPaddingBottom()
                );
                setIndicator();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void bindViews(View view) {
        mWrapperIndicator = (ViewGroup) view.findViewById(R.id.wrapper_seekbar_indicator);
        mImageViewIndicator = (ImageView) view.findViewById(R.id.img_seekbar_indicator);
        mTextViewProgress = (TextView) view.findViewById(R.id.txt_seekbar_indicated_progress);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        setIndicator();

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }

    private void setIndicator(){

        // The label shows the offset value from getProgress, formatted as time by
        // Utils.formatTime, not the raw bar value.
        String time = Utils.formatTime(getProgress());
        mTextViewProgress.setText(time);

        Rect thumbRect = new Rect();
        mSeekBar.getThumb().getPadding(thumbRect);

        // The thumb position is the left paddings plus the progress fraction of the measured
        // width. For example, padding 16, wrapper padding 0, progress 30 of max 120 and width 400
        // give 16 + 0.25 × 400 = 116.
        int x =
        (int) Math.ceil((int) (mSeekBar.getPaddingLeft() + mWrapperIndicator.getPaddingLeft() +
                (mSeekBar.getProgress() / (float) mSeekBar.getMax()) * mMeasuredWidth));

        // Centres the indicator over that point, so a 60 px wide wrapper is placed at x 86. The
        // width is halved with integer division, so an odd width rounds the half down.
        mWrapperIndicator.setX(
                x - (int) Math.ceil(mWrapperIndicator.getWidth() / 2)
        );
    }

    /**
     * Stores max minus the minimum, so setMin must be called first for the range to match. For
     * example, min 10 and max 100 give the bar a max of 90.
     */
    public void setMax(int max){

        mSeekBar.setMax(max - mSeekBarMin);
    }

    public void setMin(int min){

        mSeekBarMin = min;
    }

    /**
     * The value goes to the bar unchanged, without removing the minimum. The indicator is
     * refreshed here even when the progress did not change and so no callback fires.
     */
    public void setValue(int value){
        mSeekBar.setProgress(value);
        setIndicator();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        mOnSeekBarChangeListener = listener;
    }

    /**
     * Adds the magnitude of the minimum to the bar's progress; with min 5 and progress 10, the
     * result is 15.
     */
    public int getProgress(){

        int valueToAdd;

        if(mSeekBarMin < 0) valueToAdd = mSeekBarMin * - 1;
        else valueToAdd = mSeekBarMin;

        return mSeekBar.getProgress() + valueToAdd;
    }

    public void setImageViewIndicatorColor(int color){
        mImageViewIndicator.clearColorFilter();
        mImageViewIndicator.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setSeekBarColor(int colorProgress, int colorThumb){
        mSeekBar.getProgressDrawable().clearColorFilter();
        mSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(colorProgress, PorterDuff.Mode.SRC_ATOP));
        mSeekBar.getThumb().clearColorFilter();
        mSeekBar.getThumb().setColorFilter(colorThumb, PorterDuff.Mode.SRC_ATOP);
    }

    public void setSecondaryProgress(int value){
        mSeekBar.setSecondaryProgress(value);
    }

    /**
     * Unlike setValue, this relies on onProgressChanged to move the indicator, and the bar calls
     * that only when the value actually changes.
     */
    public void setProgress(int value){
        mSeekBar.setProgress(value);
    }

    public void setProgressColor(int color){
        mSeekBar.getProgressDrawable().clearColorFilter();
        mSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public void setIndicatorVisibility(int visibility){
        mWrapperIndicator.setVisibility(visibility);
    }

    /**
     * Overwrites the label until the next setIndicator call replaces it with the formatted
     * progress.
     */
    public void setIndicatorText(String text){
        mTextViewProgress.setText(text);
    }
}
