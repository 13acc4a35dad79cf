/*
 * Places sticker images inside a FrameLayout at positions stored relative to the parent's center.
 * draw adds a plain image. create adds an inflated editor with delete, resize and outline handles,
 * and stores an EditorViewHolder as its tag. Tapping a sticker toggles its handles and brings it
 * to the front. Dragging moves it, and the resize handle scales it as a square; both write the new
 * size and relative position back into the StoreStickerVo on release. The parent stays clickable
 * while a sticker is selected, so a tap on empty space hides every sticker's handles.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;

public class StickerDrawer {

    /**
     * Stored as the editor's tag, so loops over the parent's children can tell editors apart from
     * other views.
     */
    static class EditorViewHolder {
        final View editor;
        final ImageView emoji;
        final View delete;
        final View resize;
        final View outline;

        EditorViewHolder(View editor) {
            this.editor = editor;
            this.emoji = editor.findViewById(R.id.holder_sticker_edit_iv_sticker);
            this.delete = editor.findViewById(R.id.holder_sticker_edit_iv_delete);
            this.resize = editor.findViewById(R.id.holder_sticker_edit_iv_resize);
            this.outline = editor.findViewById(R.id.holder_sticker_edit_layout_outline);
        }

        /**
         * The delete handle's visibility stands for the selected state; the method returns the new
         * state.
         */
        boolean toggle() {
            if (delete.getVisibility() == View.VISIBLE) {
                hideHandles();
                return false;
            } else {
                showHandles();
                return true;
            }
        }

        void showHandles() {
            outline.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            resize.setVisibility(View.VISIBLE);
        }

        void hideHandles() {
            outline.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            resize.setVisibility(View.GONE);
        }
    }

    public interface OnStickerEditListener {
        void onDeleted(View editor, StoreStickerVo sticker);
    }

    /**
     * 편집 핸들 없이 스티커 이미지를 지정 위치에 그림
     */
    public static void draw(Context context, Point canvas, FrameLayout parent, StoreStickerVo sticker) {
        try {
            ImageView emoji = new ImageView(context);
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(sticker.getPxSize(), sticker.getPxSize());
            // posX is an offset from the center in units of half the width, e.g. center (500,
            // 800), posX 0.2 and size 100 give 500 + 100 - 50 = 550, which centers the image at x
            // 600.
            lparams.leftMargin = canvas.x + (int) (canvas.x * sticker.getPosX()) - lparams.width / 2;
            lparams.topMargin = canvas.y + (int) (canvas.y * sticker.getPosY()) - lparams.height / 2;
            emoji.setLayoutParams(lparams);

            // The view is added only when loadThemeImage returns true, and it is added through
            // post on a later pass of the UI queue.
            if (StorageHelper.loadThemeImage(emoji, sticker.getImagePath()))
                parent.post(() -> parent.addView(emoji));

        } catch (Exception e) {
            // Any exception is logged and this sticker is skipped.
            TLog.e("StickerDrawer.draw throw Exception", e);
        }
    }

    public static void create(boolean isEditing, LayoutInflater layoutInflater, FrameLayout parent, StoreStickerVo sticker, OnStickerEditListener listener) {
        // The editor box is the sticker size plus 20dp; resize subtracts the margin again when it
        // saves.
        final int MARGIN_20 = DiaryUtils.RESOLUTION.dp2px(20);

        // 빈 공간 클릭 시 모든 스티커의 편집 핸들 숨김
        if (!parent.hasOnClickListeners())
            parent.setOnClickListener(v -> {
                // Installed only on the first create for a parent; only editors carry an
                // EditorViewHolder tag, so images added by draw are skipped.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i).getTag() instanceof EditorViewHolder) {
                        ((EditorViewHolder) parent.getChildAt(i).getTag()).hideHandles();
                    }
                }
                // The parent is not clickable again until a sticker is selected, so empty taps
                // pass through.
                parent.setClickable(false);
            });

        // Inflated against the parent to get FrameLayout params, but not attached; attaching
        // happens in the posted block below.
        View editor = layoutInflater.inflate(R.layout.holder_sticker_edit, parent, false);
        EditorViewHolder holder = new EditorViewHolder(editor);
        editor.setTag(holder);

        // 부모 뷰의 중심 좌표
        Point canvas = new Point(parent.getWidth() / 2, parent.getHeight() / 2);

        // LayoutParams 계산 모듈
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(sticker.getPxSize() + MARGIN_20, sticker.getPxSize() + MARGIN_20);
        // Same centered placement as draw, but the center is taken from the parent's current size,
        // so the parent must already be laid out.
        lparams.leftMargin = canvas.x + (int) (canvas.x * sticker.getPosX()) - lparams.width / 2;
        lparams.topMargin = canvas.y + (int) (canvas.y * sticker.getPosY()) - lparams.height / 2;
        editor.setLayoutParams(lparams);

        // 이미지 로드 모듈
        StorageHelper.cacheImage(holder.emoji, sticker.getImagePath());

        // 스티커를 부모 뷰에 추가하는 모듈
        parent.post(() -> {
            // Editors added later sit on top, and the isEditing choice also decides whether the
            // parent catches empty-space taps.
            parent.addView(editor);

            if (isEditing) {
                holder.showHandles();
                parent.setClickable(true);
            } else {
                holder.hideHandles();
                parent.setClickable(false);
            }
        });

        /*
         *   아래부터는 핸들 컨트롤 모듈
         */
        editor.setOnClickListener(v -> {
            // After bringToFront the selected editor is the last child, so the loop stops one
            // short of it and hides the handles of every other editor.
            if (holder.toggle()) {
                v.bringToFront();
                // 맨 앞으로 온 이 스티커를 제외한 나머지 스티커의 편집 핸들 숨김
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    if (parent.getChildAt(i).getTag() instanceof EditorViewHolder) {
                        ((EditorViewHolder) parent.getChildAt(i).getTag()).hideHandles();
                    }
                }
                parent.setClickable(true);
            } else {
                // Deselecting releases the parent, so empty taps are no longer caught.
                parent.setClickable(false);
            }
        });
        // Moves the editor only while its handles are shown; otherwise it returns false so the tap
        // reaches the click listener.
        editor.setOnTouchListener(new View.OnTouchListener() {
            // Margin minus the raw touch position at ACTION_DOWN; adding the current raw position
            // gives the new margin.
            float nvx, nvy;
            // Set once the drag passes the 10px threshold; it decides whether ACTION_UP saves and
            // whether the touch is consumed.
            boolean nvTouch = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (holder.delete.getVisibility() != View.VISIBLE || !(layoutParams instanceof ViewGroup.MarginLayoutParams))
                    return false;

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 터치한 부분으로 LayoutParam의 left와 top 값을 구해주기 위한 오프셋량
                        nvTouch = false;
                        // E.g. leftMargin 300 with a touch at raw x 420 gives nvx -120; moving to
                        // 470 then yields a left margin of 350.
                        nvx = params.leftMargin - event.getRawX();
                        nvy = params.topMargin - event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        if (nvTouch) { // editor 객체 이동 다 끝났을 때
                            // Inverse of the placement formula, e.g. left 350, width 120 and
                            // center 500 give (350 - 500 + 60) / 500 = -0.18.
                            sticker.setPosX((float) (params.leftMargin - canvas.x + params.width / 2) / canvas.x);
                            sticker.setPosY((float) (params.topMargin - canvas.y + params.height / 2) / canvas.y);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float nx = nvx + event.getRawX();
                        float ny = nvy + event.getRawY();

                        // 부모 범위 안에서만 이동
                        if ((-params.width / 2f < nx && canvas.x * 2 - params.width / 2f > nx) && (nvTouch || 10 < Math.abs(params.leftMargin - nx))) {
                            // A margin is accepted only while the box center stays inside the
                            // parent (-w/2 < margin < 2*center - w/2). Before dragging starts, the
                            // touch must also be more than 10px from the current margin.
                            params.leftMargin = (int) nx;
                            nvTouch = true;
                        }
                        if ((-params.height / 2f < ny && canvas.y * 2 - params.height / 2f > ny) && (nvTouch || 10 < Math.abs(params.topMargin - ny))) {
                            params.topMargin = (int) ny;
                            nvTouch = true;
                        }
                        view.requestLayout();

                        break;
                    default:
                        return false;
                }
                // A tap without a drag returns false, so the click listener toggles the handles.
                return nvTouch; // 이동했으면 이벤트를 소비하고, 아니면 클릭 이벤트로 넘김
            }
        });
        holder.delete.setOnClickListener(v -> {
            // The listener receives the editor and its sticker; this class does not remove the
            // view itself.
            listener.onDeleted(editor, sticker);
            parent.setClickable(false);
        });
        // Always consumes its touches, so resizing neither drags nor clicks the editor.
        holder.resize.setOnTouchListener(new View.OnTouchListener() {
            float nvx, nvy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams layoutParams = editor.getLayoutParams();

                if (holder.delete.getVisibility() != View.VISIBLE || !(layoutParams instanceof ViewGroup.MarginLayoutParams))
                    return true;

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same offset approach as dragging, applied to width and height.
                        nvx = params.width - event.getRawX();
                        nvy = params.height - event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Saves the sticker size without the 20dp editor margin.
                        sticker.setPxSize(params.width - MARGIN_20); // 여백을 뺀 스티커 크기
                        sticker.setPosX((float) (params.leftMargin - canvas.x + params.width / 2) / canvas.x);
                        // Uses width for the vertical center as well, which equals height because
                        // the box is kept square.
                        sticker.setPosY((float) (params.topMargin - canvas.y + params.width / 2) / canvas.y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The smaller axis drives the size, e.g. dragging 40px right and 10px down
                        // grows a square box by 10px.
                        int size = (int) Math.min(nvx + event.getRawX(), nvy + event.getRawY());
                        // 최소/최대 크기 제한
                        if (200 < size && size < parent.getWidth()) {
                            // 정사각형 유지
                            params.width = size;
                            // Sizes outside the range from 200px to the parent width, both
                            // exclusive, are ignored, so the box stops at the limit.
                            params.height = size;
                            editor.requestLayout();
                        }
                        break;
                }

                return true;
            }
        });
    }
}
