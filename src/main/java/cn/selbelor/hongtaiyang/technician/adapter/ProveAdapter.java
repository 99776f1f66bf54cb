/*
 * Renders a fixed set of LocalMedia items as square tiles, sized to fit gridSize columns. Items
 * come in through the addData overloads or addDatas and leave through getData as resolved file
 * paths. Each tile loads its thumbnail through getFinallyPath. Tapping a tile opens the video
 * player or a large image view depending on isVideo, and the delete icon removes the item and
 * rebinds the whole list. Item count always equals the number of items, so no extra add tile is
 * counted in.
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

public class ProveAdapter extends RecyclerView.Adapter<ProveAdapter.PictureHolder> {
    /**
     * Items in display order; the bound position indexes straight into this list.
     */
    private final List<LocalMedia> mData = new ArrayList<>();
    private final Context mContext;
    private PictureClickListener listener;
    /**
     * Item limit checked by the bind branches and by getRemainingLength; it becomes 1 when video
     * mode is on.
     */
    private int maxLength = 3;
    /**
     * Zero selects the default R.mipmap.add_picture icon wherever an add icon is drawn.
     */
    private int addResource = 0;
    /**
     * Controls whether the delete badge is shown on media tiles; it takes effect at the next bind,
     * since the setter does not refresh.
     */
    private boolean editMode;
    /**
     * Columns used to divide the screen width when sizing tiles.
     */
    private int gridSize = 3;
    private boolean isVideo = false;

    public ProveAdapter(Context context) {
        this(context, false);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Video mode lowers the limit to 1; switching video off keeps whatever limit is current.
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

    public ProveAdapter(Context context, boolean isvideo) {
        this(context, isvideo, 3);
    }

    /**
     * Sets up video mode and the column count; the list starts empty.
     */
    public ProveAdapter(Context context, boolean isvideo, int gridSize) {
        mContext = context;
        isVideo = isvideo;
        if (isvideo) {
            maxLength = 1;
        }
        this.gridSize = gridSize;
    }

    /**
     * Refreshes all tiles, since the full-list branch in onBindViewHolder depends on this value.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        notifyDataSetChanged();
    }

    public void setAddResource(int addResource) {
        this.addResource = addResource;
    }

    /**
     * Same path choice as getFinallyPath, cut, then compressed, then original, but with no guard
     * for an empty original path.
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
     * Path and realPath both hold the string, so thumbnails and the tap-to-open actions use the
     * same file.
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
     * Adds one item per string and refreshes once at the end.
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
        // Worked example: a 1080px screen at density 3 with 3 columns gives (1080 - 90) / 3 - 48 =
        // 282px per tile. Integer division drops any remainder.
        layoutParams.width = (WUtils.getScreenWidth(mContext) - WUtils.dp2px(30)) / gridSize - WUtils.dp2px(16);
        layoutParams.height = layoutParams.width;
        holder.itemView.setLayoutParams(layoutParams);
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
        // Second pass keyed on the tag: media tiles are cropped to the square and their thumbnail
        // requested again; add tiles are stretched.
        if (holder.image.getTag().equals("add")) {
            holder.image.setImageResource(addResource == 0 ? R.mipmap.add_picture : addResource);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LocalMedia localImage = mData.get(position);
            Glide.with(mContext).load(getFinallyPath(localImage)).into(holder.image);
        }
        // Taps do nothing until a listener is set, even for media tiles.
        holder.image.setOnClickListener(view -> {
            if (listener != null) {
                if ("add".equals(holder.image.getTag())) {
                    listener.add(getRemainingLength());
                } else {
                    if (isVideo) {
                        // The video player gets the item's realPath under the "url" extra.
                        mContext.startActivity(new Intent(mContext, JustVideoPlayActivity.class).putExtra("url", mData.get(position).getRealPath()));
                    } else {
                        WUtils.showBigImage(mContext,mData.get(position).getRealPath());
                    }

                }
            }
        });
        // Uses the position captured at bind time; notifyDataSetChanged in removeData rebinds
        // every tile, so captured positions are renewed.
        holder.delete.setOnClickListener(view -> removeData(position));
    }

    /**
     * Free slots, e.g. maxLength 3 with 2 items gives 1.
     */
    public int getRemainingLength() {
        return maxLength - mData.size();
    }

    public void removeData(int pos) {
        mData.remove(pos);
        notifyDataSetChanged();
    }

    public void setOnPictureClickListener(PictureClickListener Listener) {
        listener = Listener;
    }

    @Override
    public int getItemCount() {
        // Counts only real items, so every bound position is a valid index into mData.
        return mData.size();
    }

    /**
     * Holds the three views looked up from item_add_pics.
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
     * Callback given the number of free slots.
     */
    public interface PictureClickListener {
        void add(int length);
    }

    public static boolean isImageFile(String path) {
        // Known image suffixes return true; otherwise only a known video suffix returns false, so
        // "a.txt" is treated as an image.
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
        // Resolves the displayed path first; a null item resolves to "" and is reported as an
        // image.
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
        // Returns "" for a null item or an empty original path, before any cut or compressed path
        // is considered.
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
            // The chosen path still passes through WUtils.getRealPathFromUri before it is
            // returned.
            return WUtils.getRealPathFromUri(path);
        }
    }

}
