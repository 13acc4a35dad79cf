/*
 * RecyclerView that sets a default view pool and layout manager from DiaryUtils in every
 * constructor and toggles an optional empty-state view. setAdapter registers an observer on each
 * non-null adapter. That observer shows the empty view when the item count reaches zero, and hides
 * it on inserts or on full changes that leave items. Passing null shows the empty view. Visibility
 * changes only on these events, so setEmptyView should be called before them.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;

public class TLDRecyclerView extends RecyclerView {

    private View emptyView; // 어댑터가 비었을 때 보여줄 뷰

    public TLDRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TLDRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TLDRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // Every constructor calls this, so instances inflated from XML get the same pool and
        // layout manager.
        setRecycledViewPool(DiaryUtils.makeDefaultPool());
        setLayoutManager(DiaryUtils.makeDefaultLayoutManager(context));
    }

    /**
     * 어댑터가 비었을 때 보여줄 뷰 설정
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void setAdapter(@Nullable final RecyclerView.Adapter adapter) {
        // No visibility update happens here for a non-null adapter; the empty view keeps its state
        // until the first change notification.
        super.setAdapter(adapter);

        // 어댑터 셋 상태 진입
        if (adapter != null) {
            // 데이터 변경 감시
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

                /**
                 * 데이터 전체 변경
                 */
                @Override
                public void onChanged() {
                    if (emptyView != null) {
                        // A full refresh, such as notifyDataSetChanged, recomputes visibility from
                        // the item count.
                        if (adapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }

                /**
                 * 데이터 추가
                 */
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (emptyView != null) {
                        // Any insert means at least one item exists, so no count check is needed.
                        emptyView.setVisibility(View.GONE);
                    }
                }

                /**
                 * 데이터 삭제
                 */
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    // Removal can only show the view, never hide it.
                    if (emptyView != null && adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else { // 어댑터 unset 상태 진입
            // adapter가 없을 경우 빈 상태 뷰 보여주기
            if (emptyView != null) {
                // With no adapter there is nothing to list, so the empty state is shown.
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
