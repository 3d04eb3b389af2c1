/*
 * Displays one zoomable page of the image pager: it loads the page's link with Fresco into a
 * PhotoDraweeView and shows or hides the action bar on each tap. onCreate takes the link and
 * cookie from saved state and the arguments, and it registers a listener on the action bar, which
 * every page shares. onViewCreated builds the image controller. For web links it tries the cached
 * copy first and the network link second; local paths are loaded directly. Closing the options
 * menu starts a 4-second timer that hides the bar. Pausing or hiding the bar cancels that timer,
 * and onDestroy removes the listener.
 */
package com.wellaren.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.las.ratitas.fans.R;

import app.common.util.ErrorLogger;
import app.common.ui.ActivityHelper;

import java.io.File;
import java.util.HashMap;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class ImageViewerItemFragment extends Fragment implements OnViewTapListener {
    public String imageLink;
    /**
     * Only saved and restored; the arguments never set it.
     */
    public int position;
    public ApplicationContext appContext;
    public PhotoDraweeView photoView;
    public ProgressBar progressBar;
    /**
     * Set by the menu listener; the hide timer checks it so the bar is not hidden while the menu
     * is open.
     */
    public boolean menuVisible;
    public String cookieString;
    /**
     * Both are created lazily by resetHideTimer and stay null until the menu first closes, which
     * is why the callers check them for null.
     */
    public Runnable hideUiRunnable;
    public Handler handler;
    public ActionBar.OnMenuVisibilityListener menuVisibilityListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Saved state is read first, and an IMAGE_LINK argument then overrides it, because the
            // arguments survive recreation as well.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("POSITION")) {
                    position = savedInstanceState.getInt("POSITION", 0);
                }

                if (savedInstanceState.containsKey("IMAGE_LINK")) {
                    imageLink = savedInstanceState.getString("IMAGE_LINK");
                }
            }

            appContext = (ApplicationContext) getActivity().getApplicationContext();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("IMAGE_LINK")) {
                    imageLink = getArguments().getString("IMAGE_LINK");
                }
                if (args.containsKey("COOKIE_STRING")) {
                    cookieString = args.getString("COOKIE_STRING");
                }
                if (args.containsKey("COOKIE_DOMAIN")) {
                    args.getString("COOKIE_DOMAIN");
                }
            }

            // The host must be an AppCompatActivity with a support action bar; a failure here is
            // only logged.
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // When the options menu closes, the hide timer restarts, so the bar disappears again
            // after 4 s.
            // The bar is shared by every page, so onDestroy removes the listener again.
            menuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
                @Override
                public void onMenuVisibilityChanged(boolean isVisible) {
                    menuVisible = isVisible;
                    if (!isVisible) {
                        resetHideTimer();
                    }
                }
            };
            bar.addOnMenuVisibilityListener(menuVisibilityListener);

            HashMap<String, String> customHeaders = new HashMap<String, String>();
            customHeaders.put("Cookie", cookieString);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.image_viewer_item, null);
    }

    @Override
    public void onDestroy() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(menuVisibilityListener);
        // Removal needs the same listener instance that onCreate added; otherwise the shared bar
        // keeps calling back into this destroyed page.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clears the displayed bitmap on detach. photoView is set only once onViewCreated has run.
        photoView.setImageBitmap(null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a pending hide from firing after the page leaves the foreground.
        if (handler != null && hideUiRunnable != null)
            handler.removeCallbacks(hideUiRunnable);
    }

    @Override
    public void onResume() {
        // Runs on every resume of this page; with the parent's adapter behavior, only the visible
        // page resumes.
        ActivityHelper.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate under the same keys.
        savedInstanceState.putInt("POSITION", position);
        savedInstanceState.putString("IMAGE_LINK", imageLink);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            View v = getView();
            progressBar = v.findViewById(R.id.progress);
            photoView = v.findViewById(R.id.image);

            try {
                if (imageLink != null) {
                    Uri imageUri = null;
                    Uri cachedImageUri = null;
                    // The "http" prefix also covers https; any other value is taken as a file
                    // path.
                    if (imageLink.startsWith("http")) {
                        imageUri = Uri.parse(imageLink);
                        // Null when the image cache has no copy, and in that case no cache request
                        // is built.
                        cachedImageUri = appContext.imageCache.getCachedUri(imageUri);

                        ImageRequest requestCache = null;
                        if (cachedImageUri != null) {
                            ImageRequestBuilder builderCache = ImageRequestBuilder.newBuilderWithSource(cachedImageUri);
                            builderCache.setProgressiveRenderingEnabled(false);
                            builderCache.setLocalThumbnailPreviewsEnabled(false);
                            requestCache = builderCache.build();
                        }
                        ImageRequest request = null;
                        if (imageUri != null) {
                            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);
                            builder.setProgressiveRenderingEnabled(false);
                            builder.setLocalThumbnailPreviewsEnabled(false);
                            request = builder.build();
                        }
                        // Fresco uses the first request in order whose image can be delivered, so
                        // a cached copy is shown without a network fetch. Without a cache entry,
                        // only the network request is passed, so the array never holds a null.
                        ImageRequest[] requests = {requestCache, request};
                        ImageRequest[] networkOnlyRequests = {request};

                        AbstractDraweeControllerBuilder builderController = Fresco.newDraweeControllerBuilder();
                        if (requestCache != null)
                            builderController.setFirstAvailableImageRequests(requests);
                        else
                            builderController.setFirstAvailableImageRequests(networkOnlyRequests);
                        // Animated images start playing as soon as they are set.
                        builderController.setAutoPlayAnimations(true);
                        // Passing the old controller lets Fresco reuse it instead of creating a
                        // new one for the same view.
                        builderController.setOldController(photoView.getController());
                        builderController.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                // The spinner is hidden on success. The real width and height then
                                // go to the zoom view so it scales to the image, unless no info
                                // was delivered.
                                progressBar.setVisibility(View.GONE);
                                if (imageInfo == null) {
                                    return;
                                }
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // Failure only hides the spinner; no error image is set.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        photoView.setController(builderController.build());
                    } else {
                        // Local paths use a single request with no cache fallback.
                        File file = new File(imageLink);
                        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file));
                        builder.setProgressiveRenderingEnabled(false);
                        builder.setLocalThumbnailPreviewsEnabled(false);
                        ImageRequest request = builder.build();

                        AbstractDraweeControllerBuilder builderController = Fresco.newDraweeControllerBuilder();
                        builderController.setOldController(photoView.getController());
                        builderController.setImageRequest(request);
                        builderController.setAutoPlayAnimations(true);
                        builderController.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                progressBar.setVisibility(View.GONE);
                                if (imageInfo == null) {
                                    return;
                                }
                                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        photoView.setController(builderController.build());
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            // Set even when loading threw, because the inner try already caught that failure.
            photoView.setOnViewTapListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Each tap toggles the bar based on whether it is showing right now.
        if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
            hideUi();
        } else {
            showUi();
        }
    }

    public final void hideUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Low-profile mode dims the system bars while the bar is hidden.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        // A pending timed hide is dropped, because the bar is already hidden.
        if (handler != null && hideUiRunnable != null)
            handler.removeCallbacks(hideUiRunnable);
    }

    public final void showUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Showing the bar starts no timer, so it stays up until a tap or a menu close.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    // Hides the action bar again 4 seconds after the options menu closes
    public final void resetHideTimer() {
        if (handler == null)
            handler = new Handler();
        if (hideUiRunnable == null) {
            hideUiRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the menu was reopened within the 4 seconds, the bar is left showing.
                        if (!menuVisible) {
                            ((AppCompatActivity) ImageViewerItemFragment.this.getActivity()).getSupportActionBar().hide();
                            ImageViewerItemFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            };
        }
        // Removing first restarts the delay instead of stacking posts. Closing the menu at 0 s and
        // again at 3 s hides the bar at 7 s, not at 4 s.
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(hideUiRunnable, 4000);
    }
}
