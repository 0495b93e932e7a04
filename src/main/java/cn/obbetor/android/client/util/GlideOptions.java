package cn.obbetor.android.client.util;

import com.bumptech.glide.request.RequestOptions;

/** The app's Glide request options type (as Glide's generated API names it), used by GlideRequestManager. */
public final class GlideOptions extends RequestOptions {
}
