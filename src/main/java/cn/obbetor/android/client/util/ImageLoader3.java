/*
 * Static facade over Glide in which each method forwards its arguments to the Glide static method
 * of the same purpose and returns that result, with request-manager lookups cast to
 * GlideRequestManager. The class keeps no state of its own. Everything lives in Glide's
 * process-wide instance, so setup, setGlide and tearDown change what every later getGlide,
 * getRequestManager or with call works against.
 */
package cn.obbetor.android.client.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class ImageLoader3 {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private ImageLoader3() {
    }
	
	/**
	 * @see Glide#getPhotoCacheDir(Context, String)
	 */
    @Nullable
    public static File getCacheFile(@NonNull Context context, @NonNull String cacheDirectoryName) {
        // Returns a directory named cacheDirectoryName under the app cache; the result may be
        // null, as the annotation allows, so callers must check it before use.
        return Glide.getPhotoCacheDir(context, cacheDirectoryName);
    }

    /**
     * @see Glide#getPhotoCacheDir(Context)
     */
    @Nullable
    public static File getCacheDirectory(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

 
    /**
     * @see Glide#with(Context)
     */
    @NonNull
    public static GlideRequestManager getRequestManager(@NonNull Context context) {
        // The cast assumes the manager Glide returns is a GlideRequestManager; every with overload
        // below relies on the same cast.
        return (GlideRequestManager)Glide.with(context);
    }
    
    /**
     * @see Glide#get(Context)
     */
    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }
    
    /**
     * @see Glide#init(Glide)
     */
    @Deprecated
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void setGlide(Glide glide) {
    	// Replaces the global Glide instance used by all other methods here, for use in tests.
    	Glide.init(glide);
    }
    
    /**
     * @see Glide#init(Context, GlideBuilder)
     */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void setup(@NonNull Context context, @NonNull GlideBuilder builder) {
    	// Initialises the global instance from the given builder, so options set on it apply to
    	// all later loads.
    	Glide.init(context, builder);
    }
    
    /**
     * @see Glide#tearDown()
     */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
    	// Discards the global instance shared by this class, so later calls work against whichever
    	// instance is set up next.
    	Glide.tearDown();
    }

    /**
     * @see Glide#with(Activity)
     */
    @NonNull
    public static GlideRequestManager with(@NonNull Activity activity) {
        return (GlideRequestManager)Glide.with(activity);
    }

    /**
     * @see Glide#with(FragmentActivity)
     */
    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return (GlideRequestManager)Glide.with(activity);
    }

    /**
     * @see Glide#with(Fragment)
     */
    @NonNull
    public static GlideRequestManager with(@NonNull Fragment fragment) {
        return (GlideRequestManager)Glide.with(fragment);
    }

    /**
     * Calls {@link Glide#with(android.app.Fragment)}.
     *
     * @deprecated {@link android.app.Fragment} is deprecated; use {@link #with(Fragment)}.
     */
    @Deprecated
    @NonNull
    public static GlideRequestManager with(@NonNull android.app.Fragment fragment) {
        return (GlideRequestManager)Glide.with(fragment);
    }

    /**
     * @see Glide#with(View)
     */
    @NonNull
    public static GlideRequestManager with(@NonNull View view) {
        // Glide binds the request's lifecycle to the Fragment or Activity that holds the view.
        return (GlideRequestManager)Glide.with(view);
    }
}
