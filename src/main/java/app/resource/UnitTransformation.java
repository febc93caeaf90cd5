/*
 * A no-op resource transformation shared as one instance: it returns the input unchanged and
 * contributes nothing to the disk cache key.
 */
package app.resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class UnitTransformation implements transform.ResourceTransformation<Object> {

    /**
     * Held with a wildcard type, so getInstance casts it back.
     */
    private static final transform.ResourceTransformation<?> INSTANCE = new UnitTransformation();

    public static UnitTransformation getInstance() {
        return (UnitTransformation) INSTANCE;
    }

    private UnitTransformation() { }

    /**
     * Writes no bytes, leaving cache keys unaffected.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public Resource<Object> transform(
            Context context,
            Resource<Object> resource,
            int outWidth,
            int outHeight) {
        // Ignores outWidth and outHeight and returns the same object.
        return resource;
    }
}
