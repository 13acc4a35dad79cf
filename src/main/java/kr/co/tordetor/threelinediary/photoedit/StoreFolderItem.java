/*
 * Folder entry whose key comes from a language pack entry and whose shown name is that entry's
 * display name.
 */
package kr.co.tordetor.threelinediary.photoedit;

import kr.co.tordetor.threelinediary.common.vo.part.LangPackVo;

public class StoreFolderItem extends FolderItem {
    private final LangPackVo langPack;
    public StoreFolderItem(LangPackVo lpv) {
        super(lpv.getKey());
        langPack = lpv;
    }
    @Override
    public String getDisplayName() {
        return langPack.getDisplayName();
    }
}
