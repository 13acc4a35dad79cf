/*
 * Lets the user pick one book cover from a two-column grid and returns it to the caller.
 * makeIntent passes the current cover in, and onCreate reads it as the first selection.
 * loadCoverList then streams covers from the store helper into the adapter one at a time and hides
 * the progress indicator once the size callback arrives. Group entries span both columns and show
 * only a title. Plain covers show a thumbnail and a check mark, and tapping one stores it in the
 * activity's selectedCover and redraws the rows. The done button puts selectedCover into the
 * result intent, which callers read back with parseResult.
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverGroupVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverVo;

public class SelectBookCoverActivity extends TLDBaseActivity {

    public static final String EXTRA_KEY_OBJECT_COVER = "extra_key_object_cover";
    /**
     * Kept private, so callers read the chosen cover through parseResult rather than by key.
     */
    private static final String RESULT_KEY_OBJECT_COVER = "result_key_object_cover";

    /**
     * View type values, also used as recycled-pool keys and to pick span sizes in
     * makeLayoutManager.
     */
    private static final int TYPE_COVER_PACK = 1;
    private static final int TYPE_COVER_ITEM = 2;

    private View btnClose;
    private View btnDone;
    private RecyclerView recyclerView;

    private BookCoverAdapter adapter;
    /**
     * Shared by the done button and every CoverHolder. Holders compare against it to draw the
     * check mark and overwrite it on tap. It starts as the cover passed in, which may be null.
     */
    private BookCoverVo selectedCover;

    /**
     * Returns null when no data intent came back, as on the close path, which sets no result.
     */
    public static BookCoverVo parseResult(Intent data) {
        if (data == null) {
            return null;
        }

        return (BookCoverVo) data.getSerializableExtra(RESULT_KEY_OBJECT_COVER);
    }

    public static Intent makeIntent(@NonNull Context context, @Nullable BookCoverVo currentCover) {
        Intent intent = new Intent(context, SelectBookCoverActivity.class);
        intent.putExtra(EXTRA_KEY_OBJECT_COVER, currentCover);
        return intent;
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book_cover);

        // A cover passed in becomes the first selection and is check-marked once its row binds.
        selectedCover = (BookCoverVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_COVER);
        initLayout();// bind views

        loadCoverList();
    }

    private void initLayout() {
        btnClose = findViewById(R.id.select_book_cover_btn_close);

        btnDone = findViewById(R.id.select_book_cover_btn_done);
        // The button starts deactivated even when a cover was passed in. Only tapping a cover
        // activates it.
        btnDone.setActivated(false);

        recyclerView = findViewById(R.id.select_book_cover_recyclerview);

        setSystemFont(findViewById(R.id.activity_root));

        adapter = new BookCoverAdapter(this);
        recyclerView.setRecycledViewPool(adapter.makeRecycledViewPool());
        recyclerView.setLayoutManager(adapter.makeLayoutManager());
        recyclerView.setAdapter(adapter);

        btnClose.setOnClickListener(v -> onBackPressed());
        btnDone.setOnClickListener(v -> {
            TLog.d("Select BookCover", selectedCover);
            // With nothing selected, the click only keeps the button deactivated, and the activity
            // stays open.
            if (selectedCover == null) {
                btnDone.setActivated(false);
                return;
            }

            Intent resultIntent = ExtraUtils.resultIntent();
            resultIntent.putExtra(RESULT_KEY_OBJECT_COVER, selectedCover);

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        });
    }

    private void loadCoverList() {
        showProgress();

        // addItem is called once per cover as it arrives. The size callback marks the end of the
        // load, so the progress indicator stays up until then.
        DBUtils.getStoreHelper().getBookCoverList(new MultipleItemCallback<BookCoverVo>() {
            @Override public void addItem(BookCoverVo vo) {
                adapter.add(vo);
            }

            @Override public void size(long size) {
                hideProgress();
            }
        });
    }



    public class BookCoverAdapter extends RecyclerView.Adapter<CoverPackHolder> {

        private final Context context;
        private final TLDCopyOnWriteArrayList<BookCoverVo> list;

        public BookCoverAdapter(Context context) {
            this.context = context;
            list = new TLDCopyOnWriteArrayList<>();
        }

        public void add(BookCoverVo cover) {
            list.add(cover);
            // The position is looked up after adding. For a cover not already in the list, this is
            // the last index, size - 1.
            notifyItemInserted(list.indexOf(cover));
        }

        /**
         * Any view type other than TYPE_COVER_PACK gets a CoverHolder. Both share the
         * CoverPackHolder base, so one adapter type serves both.
         */
        @NonNull @Override public CoverPackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_COVER_PACK) {
                return new CoverPackHolder(LayoutInflater.from(context).inflate(R.layout.view_item_cover_pack, parent, false));
            }

            return new CoverHolder(LayoutInflater.from(context).inflate(R.layout.view_item_cover, parent, false));
        }

        @Override public void onBindViewHolder(@NonNull CoverPackHolder holder, int position) {
            holder.setData(getItemAtPosition(position));
        }

        @Override public int getItemCount() {
            return list.size();
        }

        @Override public int getItemViewType(int position) {
            if (getItemAtPosition(position) instanceof BookCoverGroupVo) {
                return TYPE_COVER_PACK;
            }

            return TYPE_COVER_ITEM;
        }


        public BookCoverVo getItemAtPosition(int position) {
            return list.get(position);
        }

        /**
         * A limit of zero for both types keeps no holder for reuse, so each row that scrolls in is
         * inflated again by onCreateViewHolder.
         */
        public RecyclerView.RecycledViewPool makeRecycledViewPool() {
            RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
            recycledViewPool.setMaxRecycledViews(TYPE_COVER_PACK, 0);
            recycledViewPool.setMaxRecycledViews(TYPE_COVER_ITEM, 0);

            return recycledViewPool;
        }

        public RecyclerView.LayoutManager makeLayoutManager() {
            // Two spans per row: a pack returns span 2 and fills its row alone as a header, while
            // each cover takes span 1, so two covers sit side by side.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_COVER_PACK ? 2 : 1;
                }
            });
            return layoutManager;
        }
    }

    /**
     * Base holder that shows only the title. CoverHolder adds the thumbnail and the selection
     * state.
     */
    static class CoverPackHolder extends RecyclerView.ViewHolder {
        final Context context;

        final TextView tvTitle;
        public CoverPackHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            tvTitle = itemView.findViewById(R.id.item_cover_title);
            TypeFaceUtils.setSystemFont(itemView);
        }

        public void setData(BookCoverVo vo) {
            tvTitle.setText(vo.getTitle().getDisplayName());
        }
    }

    /**
     * Not static, so its listeners can reach the activity's selectedCover, btnDone and adapter.
     */
    class CoverHolder extends CoverPackHolder {

        final ImageView ivThumb;
        final View vChecked;
        public CoverHolder(View itemView) {
            super(itemView);

            ivThumb = itemView.findViewById(R.id.item_cover_thumb);
            vChecked = itemView.findViewById(R.id.item_cover_checked);
        }

        @Override public void setData(BookCoverVo vo) {
            super.setData(vo);

            StorageHelper.cacheImage(ivThumb, vo.getThumb());

            // The check mark comes from equality with the shared selection, so rebinding after a
            // tap moves it to the new cover.
            vChecked.setSelected(vo.equals(selectedCover));

            itemView.setOnClickListener(v -> {
                if (!btnDone.isActivated()) {
                    btnDone.setActivated(true);
                }

                selectedCover = vo;
                // A full refresh rebinds every visible holder, so the old cover's check mark
                // clears as the new one's appears.
                adapter.notifyDataSetChanged();
            });

            // Taps on the thumbnail go to this listener and open the detail viewer. Only taps
            // elsewhere on the item select the cover.
            ivThumb.setOnClickListener(v -> {
                startActivity(DetailCoverViewerActivity.makeIntent(SelectBookCoverActivity.this, vo));
            });
        }
    }



    @Override protected String getScreenName() {
        return "printbook_select_cover";
    }
}
