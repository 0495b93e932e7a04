/*
 * Subclass of Glide's RequestBuilder that GlideRequestManager creates in this package. Its
 * constructors only pass their arguments to the superclass.
 */
package cn.obbetor.android.client.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/** The typed request that GlideRequestManager builds; it loads exactly as RequestBuilder does. */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    GlideRequest(@NonNull Glide glide, @NonNull RequestManager manager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, manager, transcodeClass, context);
    }

    @Override
    @NonNull
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // Overriding this keeps downloadOnly() returning this subclass. A File-typed copy of this
        // request is made, and DOWNLOAD_ONLY_OPTIONS is applied to it.
        return (GlideRequest<File>) new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }
}
