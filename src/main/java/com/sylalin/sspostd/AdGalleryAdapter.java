/*
 * Supplies the pages of an image carousel from a list of URL strings. The list goes to the
 * BannerAdapter base class. onCreateHolder builds one full-size, center-cropped ImageView per
 * page. onBindView has Glide load that page's string into the view, showing a bundled banner image
 * when the load fails.
 */
package com.sylalin.sspostd;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 广告画廊
 *
 */
public class AdGalleryAdapter extends BannerAdapter<String, AdGalleryAdapter.BannerViewHolder> {
    /**
     * 应用上下文
     */
    private final Context mContext;

    /**
     * mContext is the context used for Glide requests, and MainFragment passes its host activity
     * here.
     */
    public AdGalleryAdapter(Context _context, List<String> _data) {
        super(_data);
        mContext = _context;
    }

    /**
     * 创建视图holder
     *
     * @param _parent   父分组
     * @param _viewType 类型
     * @return BannerViewHolder
     */
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup _parent, int _viewType) {
        // The page view is created from the parent's context, not mContext, so it takes on the
        // parent's theme.
        ImageView imageView = new ImageView(_parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page and crops any overflow, so images with other aspect
        // ratios leave no empty bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    /**
     * 绑定数据
     *
     * @param _holder   holder
     * @param _data     data
     * @param _position position
     * @param _size     size
     */
    @Override
    public void onBindView(BannerViewHolder _holder, String _data, int _position, int _size) {
        //加载图片，失败时显示默认广告图
        Glide.with(mContext)
                .load(_data)
                .error(R.mipmap.abc_banner)
                .into(_holder.imageView);
    }

    /**
     * The item view is the ImageView itself, so the holder keeps a direct reference and onBindView
     * needs no view lookup.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(@NonNull ImageView view) {
            super(view);
            imageView = view;
        }
    }

}
