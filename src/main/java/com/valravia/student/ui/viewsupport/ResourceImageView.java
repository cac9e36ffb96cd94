/*
 * Image view that reads a default image, shape, corner radius and thumbnail size from XML
 * attributes and turns a Uri or URL string into an ImageResource for the base class to load. Both
 * setters make the same choice: a size-limited, croppable thumbnail request when thumbnail mode is
 * on, otherwise a plain resource. Null or empty input clears the image.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.valravia.student.graduate.R;

import me.add1.resource.ImageResource;
import me.add1.widget.AsyncImageView;

/**
 * AsyncImageView that asks for a size-limited thumbnail when both thumbnail dimensions are
 * positive. The one-argument constructor leaves mUseThumbnail false, so full images are loaded.
 */
public class ResourceImageView extends AsyncImageView{
    int mThumbnailWidth = 0;
    int mThumbnailHeight = 0;
    /**
     * Passed to supportCrop on every thumbnail request; nothing here sets it to false.
     */
    boolean isCrop = true;
    float mRadius;
    boolean mUseThumbnail = false;
    public ResourceImageView(Context context) {
        super(context);
    }

    public ResourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResourceImageView);
        int resourceId = typedArray.getResourceId(R.styleable.ResourceImageView_rivDefault, 0);
        int shape = typedArray.getInt(R.styleable.ResourceImageView_rivShape,0);
        // getLayoutDimension also returns the negative match_parent and wrap_content constants, so
        // those values turn thumbnail mode off just as a missing attribute does.
        mThumbnailWidth = typedArray.getLayoutDimension(R.styleable.ResourceImageView_rivWidth, 0);
        mThumbnailHeight = typedArray.getLayoutDimension(R.styleable.ResourceImageView_rivHeight, 0);
        mRadius = typedArray.getLayoutDimension(R.styleable.ResourceImageView_rivRadius,0);
        // The integer shape attribute, default 0, is mapped through Shape.valueOf.
        setShape(AsyncImageView.Shape.valueOf(shape));
        mUseThumbnail = !(mThumbnailWidth <= 0 || mThumbnailHeight <= 0);
        if(mRadius > 0){
            setRadius(mRadius);
        }
        Log.d("ResourceImageView","radius:"+mRadius+" shape:"+shape);
        if(resourceId != 0){
            // Shown through setDefaultDrawable; 0 means no rivDefault attribute was given.
            setDefaultDrawable(getResources().getDrawable(resourceId));
        }
        typedArray.recycle();
    }

    public void setImageUri(Uri uri) {
        if(uri == null){
            setResource(null);
        }else{
            ImageResource resource;
            if (mUseThumbnail) {
                resource = new ImageResource.Builder().uri(uri).limitHeight(mThumbnailHeight).limitWidth(mThumbnailWidth).supportThumb(true).supportCrop(isCrop).build();
            } else {
                resource = new ImageResource(uri);
            }
            setResource(resource);
        }
    }

    public void setImageUrl(String url){
        if(TextUtils.isEmpty(url)){
            setResource(null);
        }else{
            ImageResource resource;
            if (mUseThumbnail) {
                resource = new ImageResource.Builder().uri(Uri.parse(url)).limitHeight(mThumbnailHeight).limitWidth(mThumbnailWidth).supportThumb(true).supportCrop(isCrop).build();
            } else {
                resource = new ImageResource(url);
            }
            setResource(resource);
        }
    }

}
