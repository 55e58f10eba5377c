/*
 * Self-drawn on/off switch. A click flips checked through setChecked, which stores the value,
 * redraws the view and tells the listener. onMeasure asks for 48 by 28 dp. onDraw paints a rounded
 * track coloured by the state, with a white knob at the matching end.
 */
package com.fenvara.antilost.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: 点击切换状态. 状态真正改变时通知监听者, 但通知过程中再次 setChecked 不会重复通知
 * (与 CompoundButton 相同).
 */
public class SwitchButton extends View {
    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private boolean checked;
    private boolean broadcasting;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value is a no-op, so no redraw and no callback happen.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        // Example: the listener gets true and calls setChecked(false). The state becomes false and
        // the view redraws, but that inner call returns here, so the outer call finishes having
        // reported true while the state is now false.
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        broadcasting = false;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state changes before super.performClick runs, so ordinary click listeners already
        // see the new value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the desired size unless the spec is EXACTLY or is an AT_MOST smaller
        // than it. Example: density 2 gives 96 by 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the inner height makes the track's ends full semicircles and places the
        // knob centre one radius in from either end.
        float radius = h / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // 轨道: 开为绿色, 关为灰色
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 滑块: 开在右, 关在左
        paint.setColor(Color.WHITE);
        float cx = checked ? rect.right - radius : rect.left + radius;
        // The knob radius is 80% of the track radius, which leaves a ring of track colour around
        // it.
        canvas.drawCircle(cx, rect.centerY(), radius * 0.8f, paint);
    }
}
