/*
 * Stand-in for co.mobiwise.materialintro.view.MaterialIntroView of MaterialIntroView 1.6.0, which
 * no registry here serves. Written from SearchActivity.showIntro(): only the builder calls it makes.
 * show() puts, after the delay, a light overlay over the activity with a circle around the target
 * view and the info text, in the given colour and size, next to it; a tap removes it. Dot, icon and
 * fade animations are not drawn, and the usage id is not stored: the caller records the tour itself.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {

    private final TextView infoView;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean performClick;
    private float circleX;
    private float circleY;
    private float circleRadius;

    private MaterialIntroView(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        setBackgroundColor(0xE6FFFFFF);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(6);
        infoView = new TextView(activity);
        infoView.setPadding(48, 24, 48, 24);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialIntroView.this);
                if (performClick && target != null) {
                    target.performClick();
                }
            }
        });
    }

    /**
     * Places the circle on the target and the text under it, or over it when the target sits in
     * the lower half of the parent.
     */
    private void placeOn(ViewGroup parent) {
        int[] parentAt = new int[2];
        int[] targetAt = new int[2];
        parent.getLocationInWindow(parentAt);
        target.getLocationInWindow(targetAt);
        int top = targetAt[1] - parentAt[1];
        int bottom = top + target.getHeight();
        circleX = targetAt[0] - parentAt[0] + target.getWidth() / 2f;
        circleY = top + target.getHeight() / 2f;
        circleRadius = Math.min(target.getWidth(), target.getHeight()) / 2f;
        LayoutParams params = (LayoutParams) infoView.getLayoutParams();
        if (bottom < parent.getHeight() / 2) {
            params.topMargin = bottom;
        } else {
            infoView.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            params.topMargin = Math.max(0, top - infoView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(circleX, circleY, circleRadius, circlePaint);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;
        private long delayMillis;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity);
        }

        /**
         * This setter and the icon, gravity, focus, fade and shape setters below ignore their
         * argument in this stub. The library uses those values to style and animate the overlay.
         */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder enableIcon(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setTextColor(int color) {
            view.infoView.setTextColor(color);
            view.circlePaint.setColor(color);
            return this;
        }

        public Builder setInfoTextSize(int size) {
            view.infoView.setTextSize(size);
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.infoView.setText(text);
            return this;
        }

        public Builder setShape(ShapeType shape) {
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /**
         * The id is dropped in this stub. The library stores it and does not show a tour whose id
         * was already used, so this stub shows one every time show() runs.
         */
        public Builder setUsageId(String usageId) {
            return this;
        }

        public MaterialIntroView show() {
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view.target != null) {
                        view.placeOn(content);
                    }
                    content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }, delayMillis);
            return view;
        }
    }
}
