/*
 * Shows picked media as a grid of square tiles. While addMode is on and the list is below
 * maxLength, one extra "add" tile follows the real items. Callers fill mData through the addData
 * overloads or addDatas, and read the results back with getData. Tapping the add tile passes the
 * number of free slots to the PictureClickListener. Tapping a real tile opens the video player or
 * a large image, depending on isVideo, and the delete icon removes that entry. Only setMaxLength
 * and setVideo refresh the grid; setAddMode, setEditMode and setAddResource take effect at the
 * next bind.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.technician.utils.WUtils;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {
    /**
     * Picked items in display order. Grid position n shows mData.get(n), and the add tile, when
     * shown, sits at position mData.size().
     */
    private final List<LocalMedia> mData = new ArrayList<>();
    private final Context mContext;
    private PictureClickListener listener;
    /**
     * Upper limit on items: once mData reaches it, getItemCount drops the add tile. Video mode
     * forces it to 1.
     */
    private int maxLength = 3;
    /**
     * Zero means the default R.mipmap.add_picture icon is used for the add tile.
     */
    private int addResource = 0;
    private boolean editMode;
    /**
     * Column count, used to split the screen width in onBindViewHolder.
     */
    private int gridSize = 3;
    private boolean isVideo = false;
    /**
     * When true, getItemCount reserves one extra position for the add tile while there is room.
     */
    private boolean addMode = true;

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public PictureAdapter(Context context) {
        this(context, false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Turning video on lowers maxLength to 1, but turning it off does not raise it again, so call
     * setMaxLength afterwards if more items are wanted.
     */
    public void setVideo(boolean video) {
        isVideo = video;
        if (isVideo) {
            maxLength = 1;
        }
        notifyDataSetChanged();
    }

    public boolean getVideo() {
        return isVideo;
    }

    public PictureAdapter(Context context, boolean isvideo) {
        this(context, isvideo, 3);
    }

    /**
     * Video mode caps the grid at a single item before the first layout.
     */
    public PictureAdapter(Context context, boolean isvideo, int gridSize) {
        mContext = context;
        isVideo = isvideo;
        if (isvideo) {
            maxLength = 1;
        }
        this.gridSize = gridSize;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        notifyDataSetChanged();
    }

    public void setAddResource(int addResource) {
        this.addResource = addResource;
    }

    /**
     * For each item, this uses the cut path when cut but not compressed, otherwise the compressed
     * path when compressed, otherwise the original path. The same choice is made in
     * getFinallyPath, but here there is no null or empty-path guard.
     */
    public List<String> getData() {
        List<String> stringList = new ArrayList<>();
        for (LocalMedia localMedia : mData) {
            stringList.add(WUtils.getRealPathFromUri(localMedia.isCut() && !localMedia.isCompressed()? localMedia.getCutPath() : (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed()))? localMedia.getCompressPath() : localMedia.getPath()));
        }
        return stringList;
    }

    public void addData(LocalMedia imagePath) {
        mData.add(imagePath);
        notifyDataSetChanged();
    }

    /**
     * Sets both path and realPath, because the click handlers open getRealPath while tiles render
     * from getFinallyPath.
     */
    public void addData(String imagePath) {
        LocalMedia localMedia = new LocalMedia();
        localMedia.setPath(imagePath);
        localMedia.setRealPath(imagePath);
        mData.add(localMedia);
        notifyDataSetChanged();
    }

    public void addData(List<LocalMedia> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Wraps every string like addData(String) but refreshes once, after the whole loop.
     */
    public void addDatas(List<String> data) {
        for (int i = 0; i < data.size(); i++) {
            LocalMedia item = new LocalMedia();
            item.setPath(data.get(i));
            item.setRealPath(data.get(i));
            mData.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Count of real items only, excluding the add tile.
     */
    public int getRealCount() {
        return mData.size();
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add_pics, parent, false));
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Tile width is (screen width minus 30dp) split into gridSize columns, less 16dp. For
        // example, at 1080px wide and density 3 with 3 columns: (1080 - 90) / 3 - 48 = 282px.
        // Height copies the width to keep tiles square.
        layoutParams.width = (WUtils.getScreenWidth(mContext) - WUtils.dp2px(30)) / gridSize - WUtils.dp2px(16);
        layoutParams.height = layoutParams.width;
        holder.itemView.setLayoutParams(layoutParams);
        // Empty list with add mode on: the single tile is the add tile.
        if (mData.size() == 0 && getItemCount() == 1) {
            holder.delete.setVisibility(View.GONE);
            holder.image.setTag("add");
            holder.image.setImageResource(addResource == 0 ? R.mipmap.add_picture : addResource);
            holder.video.setVisibility(View.GONE);
        } else if (mData.size() == maxLength) {
            holder.image.setTag("normal");
            holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
            LocalMedia localImage = mData.get(position);
            Glide.with(mContext).load(getFinallyPath(localImage)).into(holder.image);
            holder.video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        } else {
            // Partly filled list: the position just past the last item is the add tile.
            if (position == mData.size()) {
                holder.image.setTag("add");
                holder.delete.setVisibility(View.GONE);
                holder.image.setImageResource(addResource == 0 ? R.mipmap.add_picture : addResource);
                holder.video.setVisibility(View.GONE);
            } else {
                holder.image.setTag("normal");
                holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
                LocalMedia localImage = mData.get(position);
                Glide.with(mContext).load(getFinallyPath(localImage)).into(holder.image);
                holder.video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            }
        }
        // Reads back the tag set above. The add icon is stretched with FIT_XY, while media is
        // cropped to fill the square and loaded again through getFinallyPath.
        if (holder.image.getTag().equals("add")) {
            holder.image.setImageResource(addResource == 0 ? R.mipmap.add_picture : addResource);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LocalMedia localImage = mData.get(position);
            Glide.with(mContext).load(getFinallyPath(localImage)).into(holder.image);
        }
        // The lambda captures the position at bind time. Every data change calls
        // notifyDataSetChanged, which rebinds all tiles, so the captured index stays in step with
        // mData.
        holder.image.setOnClickListener(view -> {
            if (listener != null) {
                if ("add".equals(holder.image.getTag())) {
                    // Passes the free slots, e.g. maxLength 3 with 1 item gives 2.
                    listener.add(getRemainingLength());
                } else {
                    if (isVideo) {
                        // The player and the image viewer both receive the item's realPath, not
                        // the cut or compressed path used for the thumbnail.
                        mContext.startActivity(new Intent(mContext, JustVideoPlayActivity.class).putExtra("url", mData.get(position).getRealPath()));
                    } else {
                        WUtils.showBigImage(mContext, mData.get(position).getRealPath());
                    }

                }
            }
        });
        // Removes the entry at the position captured when this tile was bound.
        holder.delete.setOnClickListener(view -> removeData(position));
    }

    public int getRemainingLength() {
        // Can be zero, or negative if maxLength was lowered below the current size.
        return maxLength - mData.size();
    }

    /**
     * Refreshes the whole grid so the remaining tiles rebind with shifted positions.
     */
    public void removeData(int pos) {
        mData.remove(pos);
        notifyDataSetChanged();
    }

    public void setOnPictureClickListener(PictureClickListener Listener) {
        listener = Listener;
    }

    @Override
    public int getItemCount() {
        // With add mode and maxLength 3: 0 items gives 1, 2 items give 3, 3 items give 3.
        if (addMode) {
            return mData.size() < maxLength ? mData.size() + 1 : maxLength;
        }
        return mData.size();
    }

    /**
     * Caches the tile image, the delete badge and the video marker from item_add_pics.
     */
    static class PictureHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;
        ImageView video;

        public PictureHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            delete = view.findViewById(R.id.iv_delete);
            video = view.findViewById(R.id.iv_video);
        }
    }

    /**
     * Receives the number of slots still free when the add tile is tapped.
     */
    public interface PictureClickListener {
        void add(int length);
    }

    public static boolean isImageFile(String path) {
        // Listed image suffixes return true. Any other path returns true unless it ends in a
        // listed video suffix, so unknown extensions count as images. Matching is case-sensitive.
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")) {
            return true;
        }
        return !(path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".rmvb") ||
                path.endsWith(".wmv") || path.endsWith(".avi")
                || path.endsWith(".mkv") || path.endsWith(".flv")
                || path.endsWith(".vob") || path.endsWith(".dat")
                || path.endsWith(".mov") || path.endsWith(".m4v")
                || path.endsWith(".amv"));
    }

    public static boolean isImageFile(LocalMedia localMedia) {
        // Checks the displayed path from getFinallyPath. For a null item or one with an empty
        // path, that is "", which matches no suffix and so returns true.
        String path = getFinallyPath(localMedia);
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
            return true;
        }
        return !(path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".rmvb") ||
                path.endsWith(".wmv") || path.endsWith(".avi")
                || path.endsWith(".mkv") || path.endsWith(".flv")
                || path.endsWith(".vob") || path.endsWith(".dat")
                || path.endsWith(".mov") || path.endsWith(".m4v")
                || path.endsWith(".amv"));
    }

    public static String getFinallyPath(LocalMedia localMedia) {
        // Returns "" when the original path is empty, even if a cut or compressed path exists.
        if (localMedia == null || TextUtils.isEmpty(localMedia.getPath())) {
            return "";
        } else {
            String path;
            if (localMedia.isCut() && !localMedia.isCompressed()) {
                path = localMedia.getCutPath();
            } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                path = localMedia.getCompressPath();
            } else {
                path = localMedia.getPath();
            }
            return WUtils.getRealPathFromUri(path);
        }
    }

}
