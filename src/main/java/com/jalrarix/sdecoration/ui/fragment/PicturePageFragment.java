/*
 * Shows one picture in a zoomable PhotoView, loaded through ImageLoaderUtil from the path stored
 * in the fragment's argument Bundle. Only the path goes into the arguments; the optional ImageItem
 * and custom load listener are held in plain fields set by the second factory. In onCreateView the
 * fragment picks either the built-in listener, which shows a loading dialog while loading and
 * stores the loaded bitmap into the ImageItem, or the caller's listener, then starts the load.
 */
package com.jalrarix.sdecoration.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * Instances of this class are fragments representing a single object in our collection.
 */
public class PicturePageFragment extends Fragment {

    ImageItem imageItem;

    private LoadingDialog loadingDialog;

    /**
     * When non-null, this replaces the built-in listener entirely, so the loading dialog and the
     * bitmap hand-off to imageItem are then left to the caller.
     */
    ImageLoadingListener listener_init = null;


    /**
     * Shows the dialog on start and dismisses it on success, failure and cancel, so the dialog
     * does not stay up after a load ends.
     */
    private ImageLoadingListener listener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingDialog.show();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadingDialog.dismiss();
            ActivityUtil.showToast(getActivity(), R.string.load_error);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // imageItem is null when the fragment was made with the path-only factory, so there is
            // nowhere to keep the bitmap.
            if (imageItem != null) {
                imageItem.setBitmap(loadedImage);
            }
            loadingDialog.dismiss();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadingDialog.dismiss();
        }
    };

    public ImageLoadingListener getListener_init() {
        return listener_init;
    }

    public void setListener_init(ImageLoadingListener listener_init) {
        this.listener_init = listener_init;
    }

    public static final String PATH = "picture_path";


    /**
     * Create a new instance of PicturePageFragment, providing "path"
     * as an argument.
     */
    public static PicturePageFragment create(String path) {
        PicturePageFragment picturePageFragment = new PicturePageFragment();

        Bundle arg = new Bundle();
        arg.putString(PATH, path);
        picturePageFragment.setArguments(arg);

        return picturePageFragment;
    }


    /**
     * Create a new instance of PicturePageFragment, providing the image's path
     * as an argument.
     */
    public static PicturePageFragment create(ImageItem imageItem, ImageLoadingListener listener_init) {
        PicturePageFragment picturePageFragment = new PicturePageFragment();
        picturePageFragment.setListener_init(listener_init);
        Bundle arg = new Bundle();
        // imageItem must be non-null here because its path is read on the next line to fill the
        // arguments.
        picturePageFragment.imageItem = imageItem;
        arg.putString(PATH, imageItem.getImagePath());
        picturePageFragment.setArguments(arg);

        return picturePageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        PhotoView imageView = (PhotoView) inflater.inflate(R.layout.photoview, null);
        // The dialog has to exist before displayImage, because the built-in listener calls show on
        // it when loading starts.
        loadingDialog = getLoadingDialog(getActivity());
        // Once replaced, listener keeps the custom one, so any later view creation also uses it.
        listener = listener_init == null ? listener : listener_init;
        ImageLoaderUtil.getInstance().displayImage(getArguments().getString(PATH), imageView, R.drawable.photoview_default, listener);

        return imageView;
    }

    /**
     * Creates the dialog lazily, once per fragment; later calls return the same dialog whatever
     * context they pass.
     */
    public LoadingDialog getLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.style.dialog);
            loadingDialog.setResLayout(R.layout.dialog_decoration_big_image);
            loadingDialog.setCancelable(true);
        }
        return loadingDialog;
    }

}
