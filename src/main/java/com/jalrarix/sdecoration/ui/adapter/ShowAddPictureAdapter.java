/*
 * Shows ImageItem pictures in item_show_add_pic rows. When showFromNet is false, each row's
 * thumbnail and image paths go to BitmapCache. When it is true, each row loads its thumbpath
 * through ImageLoaderUtil, and the shared listener shows a LoadingDialog when a load starts and
 * dismisses it when the load completes, fails or is cancelled. getLoadingDialog creates the dialog
 * lazily on the first network bind and reuses it afterwards.
 */
package com.jalrarix.sdecoration.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.picture.BitmapCache;
import com.jalrarix.sdecoration.ui.picture.ImageItem;
import com.jalrarix.sdecoration.ui.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 显示添加的照片
 * 
 */
public class ShowAddPictureAdapter extends ListAdapter<ImageItem> {
    /**
     * Created only for network display. The listener dereferences it, so it must exist before any
     * load starts, and getView ensures this by calling getLoadingDialog before displayImage.
     */
    private LoadingDialog loadingDialog;
    /**
     * False when the one-argument constructor is used, so pictures then come from local paths.
     */
    private boolean showFromNet;

    public ShowAddPictureAdapter(Context context) {
        super(context);
    }

    public ShowAddPictureAdapter(Context context, boolean showFromNet) {
        super(context);
        this.showFromNet = showFromNet;
    }

    /**
     * One listener serves every row and is tied to the single dialog, so each load start shows the
     * same dialog and each load end dismisses it.
     */
    private ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingDialog.show();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
            loadingDialog.dismiss();
        }
    
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadingDialog.dismiss();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadingDialog.dismiss();
        }
    };
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        if (vi == null) {
            vi = LinearLayout.inflate(context, R.layout.item_show_add_pic, null);
            holder = new ViewHolder();

            holder.iv_photo = (ImageView) vi.findViewById(R.id.iv_photo);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();
        if (!showFromNet) {
            BitmapCache.getInstance().displayBmp(holder.iv_photo, list.get(position).getThumbnailPath(),
                    list.get(position).getImagePath());
        } else {
            // After the first call this assignment changes nothing, since getLoadingDialog then
            // returns the existing field.
            loadingDialog = getLoadingDialog(context);
            ImageLoaderUtil.getInstance().displayImage(list.get(position).getThumbpath(), holder.iv_photo, listener);
        }

        return vi;
    }

    public LoadingDialog getLoadingDialog(Context context) {
        // Cancelable lets the user close the dialog with the back key while an image is still
        // loading.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(context,R.style.dialog);
            loadingDialog.setCancelable(true);
        }
        return loadingDialog;
    }

    static class ViewHolder {
        ImageView iv_photo;
    }
}
