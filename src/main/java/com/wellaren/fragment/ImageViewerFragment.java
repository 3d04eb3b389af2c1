/*
 * Shows a swipeable full-screen pager of images whose links, start index, cookie and button
 * switches come from the host activity's intent extras. onCreate calls loadArguments before any
 * view exists, so the adapter and start page in onViewCreated rely on it. The inner adapter builds
 * one ImageViewerItemFragment per link and hands it the link and cookie. Page changes arrive
 * through the line indicator and update currentPosition, which is the shared state read by
 * download, share, the gallery picker and the open-in button. The picker's result moves the pager
 * to the chosen link, and open-in returns the current link to the caller.
 */
package com.wellaren.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellaren.activity.ImageViewerActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.mediapicker.MultiImageSelectorActivity;
import com.wellaren.view.PhotoViewPager;
import com.las.ratitas.fans.R;
import com.viewpagerindicator.LinePageIndicator;
import com.viewpagerindicator.PageIndicator;

import app.common.analytics.Analytics;
import app.common.util.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered through the page indicator for page changes and as the share-target listener; every
 * action acts on the link at currentPosition.
 */
public class ImageViewerFragment extends Fragment implements ViewPager.OnPageChangeListener, ShareActionProvider.OnShareTargetSelectedListener {
    /**
     * Links or local file paths, null until the IMAGE_LINKS extra is read; the adapter reports 0
     * pages while it is null.
     */
    public ArrayList<String> imageLinks;
    /**
     * Index into imageLinks of the page on screen; the gallery, open-in, download and share paths
     * all read it.
     */
    public int currentPosition;
    public PhotoViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;
    public ApplicationContext appContext;
    public PageIndicator pageIndicator;
    /**
     * Forwarded to every page and, only when the link's host matches cookieDomain, to downloads.
     */
    public String cookieString;
    public String cookieDomain;
    /**
     * Defaults apply whenever the matching SHOW_* extra is absent.
     */
    public boolean showGalleryButton = true;
    public boolean showOpenInButton = false;
    public boolean showDownload = true;
    /**
     * Each open-in tap appends the current link, and the whole list is returned as the activity
     * result.
     */
    public ArrayList<String> selectedResults = new ArrayList<String>();
    /**
     * Only passed through to the picker as "is_json".
     */
    public boolean isJson;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10012 is the request code of the gallery picker
        if (requestCode == 10012 && data != null && data.hasExtra("select_result")) {
            // Only the first selected entry is used; it is matched by string equality, and the
            // first equal link in imageLinks wins.
            ArrayList<String> results = data.getStringArrayListExtra("select_result");
            if (results != null && results.size() > 0) {
                String selected = results.get(0);
                int index = 0;
                for (String link : imageLinks) {
                    if (link.equals(selected)) {
                        setCurrentPosition(index);
                        // false jumps without the scroll animation; the indicator is moved as well
                        // so both stay on the same page.
                        viewPager.setCurrentItem(currentPosition, false);
                        if (pageIndicator != null) {
                            pageIndicator.setCurrentItem(currentPosition);
                        }
                        // Returning here keeps a handled result from also reaching the superclass.
                        return;
                    }
                    index++;
                }
            }
        }
        // Other request codes, a missing result, or a selection not in imageLinks all end up here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // Without this, onCreateOptionsMenu is never called and the download and share items do
        // not appear.
        setHasOptionsMenu(true);
        // Must run before onViewCreated, because the adapter count and the start page come from
        // the fields it fills.
        loadArguments();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.image_viewer_option_menu, menu);

        // The item is hidden when the SHOW_DOWNLOAD extra is false.
        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        if (!showDownload) {
            downloadItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.image_viewer, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up in the action bar closes the whole viewer activity.
                    getActivity().finish();
                    break;
                case R.id.menu_download:
                    // On a tap without the storage permission, EasyPermissions requests it with
                    // code 123 and nothing is downloaded on that tap.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        downloadImage();
                    } else {
                        // Do not have permissions, request them now
                        EasyPermissions.requestPermissions(getActivity(), null,
                                123, perms);
                    }
                    break;
                case R.id.menu_share:
                    shareImage();
                    // Returns at once and skips the superclass handling.
                    return false;
            }
        } catch (Exception exception) {
            // Any failure in an action is logged, and handling falls through to the superclass.
            ErrorLogger.log(exception);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called through the indicator's listener, so currentPosition follows the visible page for
        // the buttons and menu actions.
        currentPosition = position;
        setCurrentPosition(position);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The screen is tracked on every resume, not only the first.
        appContext.analytics.trackScreen(Analytics.ScreenName.ImageViewer);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onViewCreated, where it overrides the start page taken from the extras.
        savedInstanceState.putInt("pageItem", viewPager.getCurrentItem());
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider shareActionProvider,
                                         Intent intent) {

        // In modes 3 and 4 nothing is started here; in other modes the chosen intent is started
        // from the application context.
        if (appContext.mode == 3 || appContext.mode == 4) {
            return false;
        } else {
            appContext.startActivity(intent);
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = getView().findViewById(R.id.pager);
        // An adapter kept from an earlier view is reused. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
        // onResume.
        if (pagerAdapter == null) {
            pagerAdapter = new ImagePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // The start page comes from the SELECTED_POSITION extra; a saved "pageItem" then moves the
        // pager again.
        viewPager.setCurrentItem(currentPosition);
        setCurrentPosition(currentPosition);

        if (savedInstanceState != null)
            viewPager.setCurrentItem(savedInstanceState.getInt("pageItem", 0));

        // The indicator becomes the pager's listener and forwards page changes to this fragment,
        // which is how onPageSelected is reached.
        pageIndicator = (LinePageIndicator) getView().findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        pageIndicator.setCurrentItem(this.currentPosition);

        // The host must be an ImageViewerActivity, or this cast throws.
        ActionBar bar = ((ImageViewerActivity) getActivity()).getSupportActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        ImageButton btnGallery = getView().findViewById(R.id.gallery);
        if (showGalleryButton) {
            btnGallery.setVisibility(View.VISIBLE);
            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The picker gets the full link list and the current link as its default
                        // selection, with camera and video off and select_count_mode 0; its result
                        // comes back to onActivityResult under code 10012.
                        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                        ArrayList<String> defaultImages = new ArrayList<String>();
                        defaultImages.add(imageLinks.get(currentPosition));
                        intent.putExtra("show_camera", false);
                        intent.putExtra("show_video", false);
                        intent.putExtra("is_json", isJson);
                        intent.putStringArrayListExtra("default_list", defaultImages);
                        intent.putStringArrayListExtra("user_defined_image_list", imageLinks);
                        intent.putExtra("user_defined_image_position", currentPosition);
                        intent.putExtra("select_count_mode", 0);
                        startActivityForResult(intent, 10012);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            });
        } else {
            btnGallery.setVisibility(View.GONE);
        }

        ImageButton btnOpenIn = getView().findViewById(R.id.openin);
        if (showOpenInButton) {
            btnOpenIn.setVisibility(View.VISIBLE);
            btnOpenIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        // The current link goes back to whoever started the viewer, as
                        // "select_result" with RESULT_OK, and the viewer then finishes.
                        selectedResults.add(imageLinks.get(currentPosition));
                        intent.putStringArrayListExtra("select_result", selectedResults);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            });
        } else {
            btnOpenIn.setVisibility(View.GONE);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public final void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * Each extra is read only if its key is present, so a missing key keeps the field's default;
     * any exception is logged and leaves the fields as they are at that point.
     */
    public final void loadArguments() {
        try {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("SHARE_TITLE")) {
                    extras.getString("SHARE_TITLE");
                }

                if (extras.containsKey("SHARE_URL")) {
                    extras.getString("SHARE_URL");
                }

                if (extras.containsKey("SELECTED_POSITION")) {
                    // Used as is, with no range check against the size of imageLinks.
                    currentPosition = extras.getInt("SELECTED_POSITION");
                }

                if (extras.containsKey("IMAGE_LINKS")) {
                    imageLinks = extras.getStringArrayList("IMAGE_LINKS");
                }
                if (extras.containsKey("COOKIE_STRING")) {
                    cookieString = extras.getString("COOKIE_STRING");
                }
                if (extras.containsKey("COOKIE_DOMAIN")) {
                    cookieDomain = extras.getString("COOKIE_DOMAIN");
                }
                if (extras.containsKey("SHOW_GALLERY_BUTTON")) {
                    showGalleryButton = extras.getBoolean("SHOW_GALLERY_BUTTON");
                }
                if (extras.containsKey("SHOW_OPENIN_BUTTON")) {
                    showOpenInButton = extras.getBoolean("SHOW_OPENIN_BUTTON");
                }
                if (extras.containsKey("SHOW_DOWNLOAD")) {
                    showDownload = extras.getBoolean("SHOW_DOWNLOAD");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void downloadImage() {
        // Downloads the link on screen through the system DownloadManager and shows a toast with
        // the file name.
        String imageUrl = imageLinks.get(currentPosition);

        // prepare is called before getFileName and getFileUri are used.
        appContext.fileManager.prepare();

        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Activity.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));

        // The name is derived with the fixed type "image/png" and serves as destination, download
        // title and toast text.
        String name = appContext.fileManager.getFileName(null, imageUrl, "image/png");
        request.setDestinationUri(appContext.fileManager.getFileUri(name));
        // Older SDKs use the running-notification flag instead of notification visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        else
            request.setShowRunningNotification(true);

        // The wifi-only setting restricts the download to Wi-Fi; otherwise mobile data is allowed
        // too.
        if (appContext.settings.isWifiOnly())
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        else
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // The page cookie is forwarded so the download is sent with the same session as the
        // viewer, but only when the link's host is the cookie's domain or one of its subdomains.
        String host = Uri.parse(imageUrl).getHost();
        // A leading dot is dropped, so ".example.com" becomes "example.com". A host
        // "img.example.com" matches through the ".example.com" suffix, while "badexample.com" does
        // not, because the suffix requires the dot.
        String domain = cookieDomain == null ? "" : cookieDomain.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT);
        if (!TextUtils.isEmpty(cookieString) && host != null && !domain.isEmpty()
                && (host.equalsIgnoreCase(domain) || host.toLowerCase(Locale.ROOT).endsWith("." + domain)))
            request.addRequestHeader("Cookie", cookieString);

        // Downloads never run while roaming.
        request.setAllowedOverRoaming(false);
        request.setTitle(name);
        request.setDescription(imageUrl);
        // The MIME type is always image/png, whatever the source format.
        request.setMimeType("image/png");
        dm.enqueue(request);

        Toast.makeText(appContext, getString(R.string.downloading)+": "+name, Toast.LENGTH_LONG).show();
    }

    /**
     * Shares the shown image through the app's FileProvider: a local file as it is, a web image as
     * the image pipeline's cached file. If a web image is not cached, nothing happens.
     */
    public final void shareImage() {
        String imageUrl = imageLinks.get(currentPosition);

        // The "http" prefix also covers https links; anything else is treated as a local file
        // path.
        Uri fileUri = imageUrl.startsWith("http")
                ? appContext.imageCache.getCachedUri(Uri.parse(imageUrl)) : Uri.fromFile(new File(imageUrl));
        if (fileUri != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // The provider authority is the package name plus ".provider", and the URI's path is
            // used as the file path.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".provider", new File(fileUri.getPath())));
            // Lets the receiving app read the content URI without holding storage permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share Image"));
        }
    }

    /**
     * Inner class, so it reads the outer imageLinks and cookie fields at the time each call is
     * made.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return imageLinks != null ? imageLinks.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose arguments carry its link and both cookie values.
            ImageViewerItemFragment fragment = new ImageViewerItemFragment();
            Bundle args = new Bundle();
            args.putString("IMAGE_LINK", imageLinks.get(position));
            args.putString("COOKIE_DOMAIN", cookieDomain);
            args.putString("COOKIE_STRING", cookieString);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE means every existing page is rebuilt whenever the adapter is notified
            // of a change.
            return POSITION_NONE;
        }
    }

}
