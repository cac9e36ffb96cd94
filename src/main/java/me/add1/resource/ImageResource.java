package me.add1.resource;

import android.net.Uri;

/**
 * An image to load: its uri (http(s), file or content) and, optionally, the size to decode it at.
 * With both limits set, supportThumb decodes a reduced image and supportCrop crops it to the
 * limits' aspect ratio. Two resources are equal when they would give the same bitmap.
 */
public class ImageResource {
    Uri uri;
    int limitWidth;
    int limitHeight;
    boolean supportThumb;
    boolean supportCrop;

    public ImageResource(Uri uri) {
        this.uri = uri;
    }

    public ImageResource(String url) {
        this(Uri.parse(url));
    }

    /** Cache key: the uri plus the decode options. */
    String getKey() {
        return uri + "#" + limitWidth + "x" + limitHeight + (supportThumb ? "t" : "")
                + (supportCrop ? "c" : "");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageResource && getKey().equals(((ImageResource) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public static class Builder {
        private final ImageResource resource = new ImageResource((Uri) null);

        public Builder uri(Uri uri) {
            resource.uri = uri;
            return this;
        }

        public Builder limitWidth(int width) {
            resource.limitWidth = width;
            return this;
        }

        public Builder limitHeight(int height) {
            resource.limitHeight = height;
            return this;
        }

        public Builder supportThumb(boolean thumb) {
            resource.supportThumb = thumb;
            return this;
        }

        public Builder supportCrop(boolean corp) {
            resource.supportCrop = corp;
            return this;
        }

        public ImageResource build() {
            return resource;
        }
    }
}
