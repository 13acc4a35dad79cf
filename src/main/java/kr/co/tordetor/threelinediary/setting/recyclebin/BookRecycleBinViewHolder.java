/*
 * Binds one recycle-bin entry into a row: cover thumbnail, title, deletion time, expiry time and a
 * recover button. A click on the button hands the entry to the callback passed to setData. Views
 * are looked up once in the constructor and reused each time setData rebinds the holder to another
 * entry.
 */
package kr.co.tordetor.threelinediary.setting.recyclebin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class BookRecycleBinViewHolder extends RecyclerView.ViewHolder {

    private final ImageView ivDiaryCover;
    private final TextView tvTitle;
    private final TextView tvDeleted;
    private final TextView tvRemain;
    private final View btnRecovery;

    public BookRecycleBinViewHolder(View view) {
        super(view);

        ivDiaryCover = view.findViewById(R.id.holder_recyclebin_diary_iv_cover);
        tvTitle = view.findViewById(R.id.holder_recyclebin_diary_tv_title);
        tvDeleted = view.findViewById(R.id.holder_recyclebin_diary_tv_deleted);
        tvRemain = view.findViewById(R.id.holder_recyclebin_diary_tv_remain);
        btnRecovery = view.findViewById(R.id.holder_recyclebin_diary_btn_recover);

        TypeFaceUtils.setSystemFont(view);
    }

    public void setData(RecycleBinItem recycleBinItem, SimpleObjectCallback<RecycleBinItem> onRecoveryListener) {

        // The holder is recycled, so the previous entry's cover is cleared first. Otherwise it
        // would stay visible until the async load of the new cover finishes or falls back to the
        // default image.
        ivDiaryCover.setImageDrawable(null);
        StorageHelper.loadImage(ivDiaryCover, String.valueOf(recycleBinItem.get("cover_s")), R.drawable.default_page_image);

        // String.valueOf turns a missing title into the text "null".
        tvTitle.setText(String.valueOf(recycleBinItem.get("title")));
        tvDeleted.setText(itemView.getContext().getString(R.string.text_deleted_timestamp, DiaryUtils.makeFullTimeStamp(recycleBinItem.getDeletedTimeInMillis())));

        // expires seven days after deletion
        tvRemain.setText(tvRemain.getContext()
            .getString(R.string.text_expired_date_time, DiaryUtils.makeStampDateTimeString(recycleBinItem.getDeletedTimeInMillis() + 604800000L)));

        // Each bind replaces the old listener, so a click always reports the entry bound now, not
        // one from an earlier bind.
        btnRecovery.setOnClickListener(v -> {
            onRecoveryListener.getObject(recycleBinItem);
        });

        // The extra row is filled and shown only when ClientProperties.allowExtraInfo() returns
        // true. It shows the entry's diaryType field as "diaryType : value".
        if(ClientProperties.allowExtraInfo()) {

            TextView tvSecondary = itemView.findViewById(R.id.dev_holder_recyclebin_diary_tv_secondary);
            tvSecondary.setText(DiaryUtils.joinStrings(" : ", false, "diaryType", DiaryUtils.parseString(recycleBinItem.get("diaryType"))));
            tvSecondary.setVisibility(View.VISIBLE);
        }
    }
}
