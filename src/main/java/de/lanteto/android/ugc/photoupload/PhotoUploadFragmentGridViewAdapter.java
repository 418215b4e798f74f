package de.lanteto.android.ugc.photoupload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;

import java.util.ArrayList;

/**
 * Adapter of the photo upload grid. It holds the image cells followed by the add-image cell, and
 * starts with the add-image cell alone. Cells are square and as wide as a grid column.
 */
public class PhotoUploadFragmentGridViewAdapter extends BaseAdapter {

    private final BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private final ArrayList<PhotoUploadFragmentGridViewItemAbstract> mItems = new ArrayList<PhotoUploadFragmentGridViewItemAbstract>();
    private GridView mGridView;

    public PhotoUploadFragmentGridViewAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mItems.add(new PhotoUploadFragmentGridViewItemAddImage());
    }

    /**
     * Sets this adapter on the grid; the grid's column width then gives the cell size.
     */
    public void attachTo(GridView gridView) {
        mGridView = gridView;
        mGridView.setAdapter(this);
    }

    /**
     * The image goes before the add-image cell. The caller notifies the grid.
     */
    public void addImage(UploadImage uploadImage) {
        int addImageItemIndex = getAddImageItemIndex();
        PhotoUploadFragmentGridViewItemImage item = new PhotoUploadFragmentGridViewItemImage(uploadImage);
        if (addImageItemIndex >= 0) {
            mItems.add(addImageItemIndex, item);
        } else {
            mItems.add(item);
        }
    }

    /**
     * Removes the cell of the image. The caller notifies the grid.
     */
    public void removeImage(UploadImage uploadImage) {
        PhotoUploadFragmentGridViewItemImage item = findImageItem(uploadImage);
        if (item != null) {
            mItems.remove(item);
        }
    }

    /**
     * The image handed in may be a copy of the one in the grid, so the cell takes it over before it
     * shows the new caption.
     */
    public void updateImageCaption(UploadImage uploadImage) {
        PhotoUploadFragmentGridViewItemImage item = findImageItem(uploadImage);
        if (item != null) {
            item.setUploadImage(uploadImage);
            item.updateCaption();
        }
    }

    /**
     * The images of the grid in display order, without the add-image cell.
     */
    public ArrayList<UploadImage> getImagesForUpload() {
        ArrayList<UploadImage> uploadImages = new ArrayList<UploadImage>();
        for (PhotoUploadFragmentGridViewItemAbstract item : mItems) {
            if (item instanceof PhotoUploadFragmentGridViewItemImage) {
                uploadImages.add(((PhotoUploadFragmentGridViewItemImage) item).getUploadImage());
            }
        }
        return uploadImages;
    }

    public void addAddImageItemIfItDoesNotAlreadyExist() {
        if (getAddImageItemIndex() < 0) {
            mItems.add(new PhotoUploadFragmentGridViewItemAddImage());
            notifyDataSetChanged();
        }
    }

    public void removeAddImageItem() {
        int addImageItemIndex = getAddImageItemIndex();
        if (addImageItemIndex >= 0) {
            mItems.remove(addImageItemIndex);
            notifyDataSetChanged();
        }
    }

    private int getAddImageItemIndex() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof PhotoUploadFragmentGridViewItemAddImage) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches the same object, or a copy of it: an unparcelled image has the same URI and file
     * name.
     */
    private PhotoUploadFragmentGridViewItemImage findImageItem(UploadImage uploadImage) {
        if (uploadImage != null) {
            for (PhotoUploadFragmentGridViewItemAbstract item : mItems) {
                if (item instanceof PhotoUploadFragmentGridViewItemImage) {
                    UploadImage itemImage = ((PhotoUploadFragmentGridViewItemImage) item).getUploadImage();
                    if (itemImage == uploadImage
                            || (itemImage.getImageFilename() != null && itemImage.getImageFilename().equals(uploadImage.getImageFilename())
                                && itemImage.getImageUri() != null && itemImage.getImageUri().equals(uploadImage.getImageUri()))) {
                        return (PhotoUploadFragmentGridViewItemImage) item;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PhotoUploadFragmentGridViewItemAbstract getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return PhotoUploadFragmentGridViewItemAbstract.IconType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    /**
     * Each cell builds its own view, so convertView is not used. Before the grid has measured its
     * columns the width is split evenly, e.g. 900 px and 3 columns give 300 x 300.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int cellSize = 0;
        if (mGridView != null) {
            cellSize = mGridView.getColumnWidth();
            if (cellSize <= 0 && mGridView.getNumColumns() > 0) {
                cellSize = (mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight()) / mGridView.getNumColumns();
            }
        }

        View view = mItems.get(position).getView(mBaseFragmentActivityWeakReference, cellSize, cellSize);
        if (view != null && cellSize > 0) {
            view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        return view;
    }
}
