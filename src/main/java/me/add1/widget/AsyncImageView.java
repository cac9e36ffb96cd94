package me.add1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.add1.resource.ImageResource;
import me.add1.resource.ResourceHandler;

/**
 * ImageView that shows an {@link ImageResource}: the default drawable while it loads (or when it
 * fails or is null), then the loaded bitmap. A result that arrives after another resource has
 * been set is dropped. Drawing can be clipped to a circle or a rounded rectangle.
 */
public class AsyncImageView extends ImageView {

    public enum Shape {
        NORMAL, CIRCLE, ROUND;

        /**
         * @return the shape at this position, NORMAL for any other value
         */
        public static Shape valueOf(int value) {
            Shape[] shapes = values();
            return value >= 0 && value < shapes.length ? shapes[value] : NORMAL;
        }
    }

    private Shape mShape = Shape.NORMAL;
    private float mRadius;
    private Drawable mDefaultDrawable;
    private ImageResource mResource;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public AsyncImageView(Context context) {
        super(context);
    }

    /**
     * An image given in the layout (android:src) serves as the default drawable.
     */
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultDrawable = getDrawable();
    }

    public void setShape(Shape shape) {
        mShape = shape == null ? Shape.NORMAL : shape;
        invalidate();
    }

    /**
     * Corner radius for {@link Shape#ROUND}.
     */
    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        if (mResource == null) {
            setImageDrawable(drawable);
        }
    }

    /**
     * Shows the resource; null shows the default drawable.
     */
    public void setResource(ImageResource resource) {
        mResource = resource;
        if (resource == null) {
            setImageDrawable(mDefaultDrawable);
            return;
        }
        ResourceHandler handler = ResourceHandler.getInstance(getContext());
        Bitmap cached = handler.getBitmap(resource);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        setImageDrawable(mDefaultDrawable);
        handler.requestResource(resource, new ResourceHandler.Callback() {
            @Override
            public void onResourceLoaded(ImageResource loaded, Bitmap bitmap) {
                if (bitmap != null && loaded.equals(mResource)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShape == Shape.NORMAL) {
            super.onDraw(canvas);
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mShape == Shape.CIRCLE) {
            mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
                    Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
