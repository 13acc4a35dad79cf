/*
 * Shows a grid of square image cells in a RecyclerView and tracks one selected cell. A cell can be
 * a folder, a store image, an uploaded image, a background colour, or one of several action tiles.
 * Items live in the adapter's own list, and the insert, add and addAll methods update it and tell
 * the RecyclerView. onBindViewHolder passes each item to ImageHolder.setData, which draws it
 * according to item.getType(). The selected index is shared by click handling, binding and the
 * random picks, and is redrawn through notifyItemChanged.
 */
package kr.co.tordetor.threelinediary.photoedit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBgColorVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;

public class ImageItemAdapter extends RecyclerView.Adapter<ImageItemAdapter.ImageHolder> {

    /**
     * Used only for type 0 (UploadImage) cells: the adapter hands over the target ImageView and
     * lets the caller load the thumbnail.
     */
    public interface ThumbnailPathCallback {
        void loadThumbnailImage(ImageView ivDisplay, UploadImage item);
    }

    /**
     * Called after a cell becomes selected by a tap, with the tapped item.
     */
    public interface OnImageItemClickListener {
        void onImageItemClicked(IFImageItem item);
    }

    /**
     * May be null (two of the constructors pass null); type 0 cells then show no image.
     */
    private final ThumbnailPathCallback mThumbnailPathCallback;
    /**
     * Width and height in pixels of every cell; onCreateViewHolder makes each cell a square of
     * this size.
     */
    private final int mViewSize;
    final OnImageItemClickListener mOnImageItemClickListener;
    /**
     * The adapter's own list: constructors copy the given items into a new instance, so later
     * inserts and adds do not change the caller's list.
     */
    final TLDCopyOnWriteArrayList<IFImageItem> list;

    /**
     * Adapter position of the selected cell, or -1 when none is selected; the click handler and
     * pickRandomItem write it, and onBindViewHolder reads it.
     */
    private int selected = -1;

    /**
     * A null list gives an empty adapter; the other three constructors delegate here with null for
     * whatever they leave out.
     */
    public ImageItemAdapter(int viewSize, ArrayList<IFImageItem> list, ThumbnailPathCallback callback,
                            OnImageItemClickListener onImageItemClickListener) {
        mViewSize = viewSize;
        this.list = new TLDCopyOnWriteArrayList<>();
        if (list != null) this.list.addAll(list);
        mThumbnailPathCallback = callback;
        mOnImageItemClickListener = onImageItemClickListener;
    }

    public ImageItemAdapter(int viewSize, ThumbnailPathCallback callback,
                            OnImageItemClickListener onImageItemClickListener) {
        this(viewSize, null, callback, onImageItemClickListener);
    }

    public ImageItemAdapter(int viewSize, OnImageItemClickListener onImageItemClickListener) {
        this(viewSize, null, null, onImageItemClickListener);
    }

    public ImageItemAdapter(int viewSize, ArrayList<IFImageItem> list, OnImageItemClickListener onImageItemClickListener) {
        this(viewSize, list, null, onImageItemClickListener);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.view_holder_image_store, viewGroup, false);
        // The layout params replace whatever the inflated root had, so each cell is exactly
        // mViewSize by mViewSize.
        v.setLayoutParams(new AbsListView.LayoutParams(mViewSize, mViewSize));
        TypeFaceUtils.setSystemFont(v);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageHolder viewHolder, final int i) {
        final IFImageItem item = list.get(i);
        viewHolder.setData(item, i);
        // The selection state is applied on every bind because recycled holders keep the selected
        // state of the cell they showed before.
        viewHolder.setSelected(i == selected);
        // The listener captures the position i from this bind and uses it as the new selection.
        viewHolder.itemView.setOnClickListener(v -> {
            // The old selection is redrawn through notifyItemChanged so it binds again as
            // unselected; the tapped view is marked selected directly and is not rebound. Example:
            // selected 2, tap 5, then cell 2 redraws unselected and cell 5 is highlighted.
            int temp = selected;
            selected = i;
            if (temp >= 0) {
                notifyItemChanged(temp);
            }
            v.setSelected(true);

            if (mOnImageItemClickListener != null) {
                mOnImageItemClickListener.onImageItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Puts the item at position 0, ahead of every existing item; null is ignored.
     */
    public void insert(IFImageItem newItem) {
        if (newItem == null) {
            return;
        }
        list.add(0, newItem);
        notifyItemInserted(0);
    }

    public void add(IFImageItem newItem) {
        if (newItem == null) {
            return;
        }
        list.add(newItem);
        // The notified position is found with indexOf, which returns the first equal element in
        // the list.
        notifyItemInserted(list.indexOf(newItem));
    }

    /**
     * An empty or null sublist is ignored, so no empty range is ever notified.
     */
    public void addAll(List<IFImageItem> subList) {
        if (DiaryUtils.isEmpty(subList)) {
            return;
        }
        list.addAll(subList);
        // The range starts at the index of the sublist's first element. Example: 5 existing items
        // plus 3 new ones gives notifyItemRangeInserted(5, 3).
        notifyItemRangeInserted(list.indexOf(subList.get(0)), subList.size());
    }

    /**
     * Moves the selection to a random position from DiaryUtils.pickRandomInt, redraws the old
     * selection if there was one, and returns the item now selected.
     */
    protected IFImageItem pickRandomItem() {
        int oldPos = selected;
        selected = DiaryUtils.pickRandomInt(list.size());
        if (oldPos >= 0) {
            notifyItemChanged(oldPos);
        }
        return list.get(selected);
    }

    /**
     * Each draw changes the selection. The loop stops at the first StoreImageVo drawn or after
     * getItemCount() draws; draws are independent, so one item can come up more than once. With an
     * empty list the loop never runs and null is returned.
     */
    public StoreImageVo pickRandomImage() {
        List<IFImageItem> ordered = new ArrayList<>();
        while (ordered.size() < getItemCount()) {
            IFImageItem randomItem = pickRandomItem();
            ordered.add(randomItem);
            if (randomItem instanceof StoreImageVo) {
                return (StoreImageVo) randomItem;
            }
        }
        return null;
    }

    /**
     * Finds every child view once. setData shows only the children that the item's type needs.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {

        final ImageView ivImage;
        final TextView tvDisplay;
        final View layoutBackhome;
        final View layoutCamera;
        final View layoutSearch;
        final View layoutColorPick;
        final View layoutRandomPick;

        ImageHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.holder_sticker_category_imageview);
            tvDisplay = itemView.findViewById(R.id.holder_image_store_textview);
            layoutBackhome = itemView.findViewById(R.id.layout_holder_gallery_backhome);
            layoutCamera = itemView.findViewById(R.id.layout_holder_gallery_camera);
            layoutSearch = itemView.findViewById(R.id.layout_holder_gallery_search);
            layoutColorPick = itemView.findViewById(R.id.layout_holder_gallery_color_pick);
            layoutRandomPick = itemView.findViewById(R.id.layout_holder_gallery_random_pick);
        }

        /**
         * Every optional child is hidden first so that a recycled holder does not keep views from
         * the type it showed before.
         */
        void setData(IFImageItem item, int position) {
            tvDisplay.setVisibility(View.GONE);

            layoutBackhome.setVisibility(View.GONE);
            layoutCamera.setVisibility(View.GONE);
            layoutSearch.setVisibility(View.GONE);
            layoutColorPick.setVisibility(View.GONE);
            layoutRandomPick.setVisibility(View.GONE);

            // tvDisplay's tag holds the last position bound. The image is cleared only when the
            // position changes, so a rebind at the same position, such as after a selection
            // change, keeps the current image.
            String posString = String.valueOf(position);
            if (!posString.equals(tvDisplay.getTag())) {
                ivImage.setImageBitmap(null);
            }
            tvDisplay.setTag(posString);

            // A null item leaves the cell blank, because everything was hidden above.
            if (item == null)
                return;

            // Each type value is cast to the class its case expects, so an item whose class does
            // not match its type fails with a ClassCastException. Types without a case show
            // nothing.
            switch (item.getType()) {
                case -1:
                    FolderItem folder = (FolderItem) item;
                    tvDisplay.setText(DiaryUtils.makeHashTagText(folder.getDisplayName()));
                    // 임의의 이미지를 가져온다.
                    if (!DiaryUtils.isEmpty(folder.getImageList())) {
                        // The folder's preview is chosen by this cell's position, so neighbouring
                        // folder cells tend to show different images. Example: position 7 with 3
                        // images uses index 1. Only StoreImageVo entries get loaded.
                        IFImageItem anyImage = folder.getImageList().get(
                                position % folder.getImageList().size());
                        if (anyImage instanceof StoreImageVo) {
                            StoreImageVo acutalImageItem = (StoreImageVo) anyImage;
                            StorageHelper.cacheImage(ivImage, acutalImageItem.getImageThumbPath(),
                                    R.drawable.store_loading_image, R.drawable.fab_item_close);
                        }
                    }
                    tvDisplay.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    StoreImageVo newItem = (StoreImageVo) item;
                    StorageHelper.cacheImage(ivImage, newItem.getImageThumbPath(),
                            R.drawable.store_loading_image, R.drawable.fab_item_close);
                    // The key text is shown only when ClientProperties.allowExtraInfo() is true;
                    // otherwise the label stays hidden.
                    if (ClientProperties.allowExtraInfo()) {
                        tvDisplay.setText(newItem.getKey());
                        tvDisplay.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    UploadImage uploadImage = (UploadImage) item;
                    if (mThumbnailPathCallback != null) {
                        mThumbnailPathCallback.loadThumbnailImage(ivImage, uploadImage);
                    }
                    break;
                case 2:
                    StoreBgColorVo colorItem = (StoreBgColorVo) item;
                    StorageHelper.loadColorValue(ivImage, colorItem.getColorValue());
                    tvDisplay.setText(colorItem.getDisplayName());
                    tvDisplay.setVisibility(View.VISIBLE);
                    break;
                case -5:
                    layoutCamera.setVisibility(View.VISIBLE);
                    break;
                case -4:
                    layoutSearch.setVisibility(View.VISIBLE);
                    break;
                case -3:
                    layoutColorPick.setVisibility(View.VISIBLE);
                    break;
                case -2:
                    layoutRandomPick.setVisibility(View.VISIBLE);
                    break;
                case -6:
                    // the back-home item also shows the camera layout
                    layoutBackhome.setVisibility(View.VISIBLE);
                    layoutCamera.setVisibility(View.VISIBLE);
                    break;
            }
        }

        void setSelected(boolean i) {
            itemView.setSelected(i);
        }
    }
}
