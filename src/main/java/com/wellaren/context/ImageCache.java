package com.wellaren.context;

import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Looks up images in Fresco's main disk cache.
 */
public class ImageCache {

    /** The cached file of the image at uri as a file: Uri, or null when it is not on disk. */
    public Uri getCachedUri(Uri uri) {
        // The key is built the way the image pipeline keys encoded images, so a request for the
        // same uri finds the file the pipeline stored.
        CacheKey key = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        // A resource with no backing file has nothing to point a Uri at, so it counts as not
        // cached.
        if (resource instanceof FileBinaryResource) {
            return Uri.fromFile(((FileBinaryResource) resource).getFile());
        }
        return null;
    }
}
