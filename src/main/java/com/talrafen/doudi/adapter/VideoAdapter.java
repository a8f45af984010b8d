/*
 * Binds Image items to RecyclerView cells through CommonRecycleAdapter, handing it the
 * MultiTypeSupport, and loads each item's path into the iv_image view with ImageUtil. The list of
 * selected images and the two listeners are only stored here.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.Image;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

/**
 * 视频适配器
 */
public class VideoAdapter extends CommonRecycleAdapter<Image> {

    private Context mContext;
    private List<Image> mSelectImages;
    private onSelectImageCountListener mSelectImageCountListener;
    private onCameraClickListener mOnCameraClickListener;

    public VideoAdapter(Context context, List<Image> data,
                        List<Image> selectImages, MultiTypeSupport multiTypeSupport) {
        super(context, data, multiTypeSupport);
        this.mContext = context;
        this.mSelectImages = selectImages;
    }

    @Override
    protected void convert(CommonViewHolder holder, final Image item, int position) {
        // Items with a null or empty path are skipped, and the cell's image is left as it was.
        if (!TextUtils.isEmpty(item.getPath())) {
            ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
            //加载图片封面（视频）
            ImageUtil.loadImg(mContext,item.getPath(),imageView);
        }

    }

    public void setSelectImageCountListener(onSelectImageCountListener selectImageCountListener) {
        this.mSelectImageCountListener = selectImageCountListener;
    }

    //选中图片回传接口
    public interface onSelectImageCountListener {
        /**
         * onSelectImageCount receives a count and onSelectImageList receives the list of chosen
         * images.
         */
        void onSelectImageCount(int count);

        void onSelectImageList(List<Image> imageList);
    }

    public void setOnCameraClickListener(onCameraClickListener cameraClickListener) {
        this.mOnCameraClickListener = cameraClickListener;
    }

    public interface onCameraClickListener {
        void onCameraClick();
    }
}
