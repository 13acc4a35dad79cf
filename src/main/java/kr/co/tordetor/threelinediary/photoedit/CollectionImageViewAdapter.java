/*
 * Groups store images into folder cells by hashtag. Hashtag lang packs must be added before the
 * images: addHashtagLangPack creates an empty folder per key, and addImage files each image under
 * every known hashtag. A folder is added to the grid when it gets its first image. shownFolders
 * keeps folders in the order they appeared and backs the tag list, the folder lookup and the
 * random pick. Category lang packs only supply display names.
 */
package kr.co.tordetor.threelinediary.photoedit;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;

/**
 * The store collection: one folder cell per hashtag, filled with the store images carrying that
 * hashtag. A hashtag's folder is shown once its first image arrives.
 */
public class CollectionImageViewAdapter extends ImageItemAdapter {

    private final HashMap<String, LangPackVo> categoryMap = new HashMap<>();
    /**
     * Holds every folder, shown or still empty, keyed by hashtag key.
     */
    private final HashMap<String, StoreFolderItem> hashtagFolderMap = new HashMap<>();
    private final ArrayList<StoreFolderItem> shownFolders = new ArrayList<>();

    public CollectionImageViewAdapter(int viewSize, OnImageItemClickListener onImageItemClickListener) {
        super(viewSize, onImageItemClickListener);
    }

    public void addCategoryLangPack(LangPackVo langPack) {
        categoryMap.put(langPack.getKey(), langPack);
    }

    public void addHashtagLangPack(LangPackVo langPack) {
        // A repeated key replaces the folder with a new, empty one.
        hashtagFolderMap.put(langPack.getKey(), new StoreFolderItem(langPack));
    }

    public void addImage(StoreImageVo image) {
        for (String hashtag : image.getHashtags()) {
            StoreFolderItem folder = hashtagFolderMap.get(hashtag);
            // Hashtags without a lang pack are skipped, so an image that has none of the known
            // hashtags is never shown.
            if (folder == null) continue;
            folder.addImageItem(image);
            // Only the first image reveals the folder, so a folder enters shownFolders and the
            // grid just once. An image with two known hashtags goes into both folders.
            if (folder.getImageList().size() == 1) {
                shownFolders.add(folder);
                add(folder);
            }
        }
    }

    /**
     * Falls back to the key when no lang pack names it.
     */
    public String getCategoryDisplayName(String category) {
        LangPackVo langPack = categoryMap.get(category);
        return langPack != null ? langPack.getDisplayName() : category;
    }

    public String getHashTagDisplayName(String hashtag) {
        StoreFolderItem folder = hashtagFolderMap.get(hashtag);
        return folder != null ? folder.getDisplayName() : hashtag;
    }

    /**
     * Display names of the shown folders, the texts offered by the tag search.
     */
    public ArrayList<String> getTagsList() {
        ArrayList<String> tags = new ArrayList<>();
        for (StoreFolderItem folder : shownFolders) {
            tags.add(folder.getDisplayName());
        }
        return tags;
    }

    /**
     * Finds a shown folder by hashtag key or by display name (the search returns display names).
     */
    public StoreFolderItem getStoreFolderItem(String hashtag) {
        for (StoreFolderItem folder : shownFolders) {
            if (folder.getFolderTitle().equals(hashtag) || hashtag.equals(folder.getDisplayName())) {
                return folder;
            }
        }
        return null;
    }

    public StoreFolderItem pickRandomFolderItem() {
        if (shownFolders.isEmpty()) return null;
        return shownFolders.get(DiaryUtils.pickRandomInt(shownFolders.size()));
    }
}
