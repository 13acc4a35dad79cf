/*
 * Runs the first step of a welcome flow. It loads recommended purpose-of-use tags from Firestore
 * for the device language, shows them as toggle chips and lets the user pick one to three. Next
 * saves the picked titles for the current user and opens the second board for a result, and that
 * result decides whether the third board opens or this screen finishes. Every path that ends the
 * flow, skip included, finishes with RESULT_OK, so the caller sees the same result whether or not
 * tags were saved. Chip views are cached by title in viewMap, and the picked titles live in
 * selectedPurposeOfUseList.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.DiaryTagVo;

public class AppstartWelcomeBoard1Activity extends TLDBaseActivity {

    /**
     * Request codes that let onActivityResult tell the second and third boards' results apart.
     */
    private static final int REQUEST_CODE_WELCOMEBOARD2 = 2001;
    private static final int REQUEST_CODE_WELCOMEBOARD3 = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomeboard_1);
        initLayout();
        initList();
    }

    /**
     * Skipping also reports RESULT_OK, the same as completing the flow.
     */
    private void doSkip(){
        setResult(Activity.RESULT_OK);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Board 2 OK with go-next true opens board 3; OK without it ends the flow; any other
        // result leaves the user here. Board 3 OK ends the flow; any other result reopens board 2.
        switch (requestCode){
            case REQUEST_CODE_WELCOMEBOARD2:
                if(Activity.RESULT_OK == resultCode){
                    if(data != null && data.getBooleanExtra(AppstartWelcomeBoard2Activity.EXTRA_KEY_BOOL_GO_NEXT, false))
                        callActivityForResult(AppstartWelcomeBoard3Activity.class, REQUEST_CODE_WELCOMEBOARD3);
                    else doSkip();
                }
                break;
            case REQUEST_CODE_WELCOMEBOARD3:
                if(Activity.RESULT_OK == resultCode)
                    doSkip();
                else
                    callActivityForResult(AppstartWelcomeBoard2Activity.class, REQUEST_CODE_WELCOMEBOARD2);
                break;
            default:
                // Request codes not started here are passed on to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initLayout(){
        TextView tvTitle = findViewById(R.id.act_welcomeboard_1_tv_title);
        TextView tvSubtitle = findViewById(R.id.act_welcomeboard_1_tv_subtitle);
        rlListRoot = findViewById(R.id.act_welcomeboard_1_rl_items);
        View btnSkip = findViewById(R.id.act_welcomeboard_1_btn_skip);
        btnNext = findViewById(R.id.act_welcomeboard_1_btn_next);

        setDiaryFont(tvTitle, tvSubtitle);
        setSystemFont(btnSkip, btnNext);

        btnSkip.setOnClickListener($ -> doSkip());

        btnNext.setOnClickListener($ ->{
            // At least one tag must be picked before moving on; the list is created in initList
            // before any tap can arrive.
            if(DiaryUtils.isEmpty(selectedPurposeOfUseList))
                showToastBottom(R.string.select_purpose_of_use_inform_min_limit);
            else {
                // The tags are saved before board 2 opens, so skipping on a later board does not
                // undo the save.
                DBUtils.getUserHelper().updateUserPurposeOfUse(FBCommon.getCurrentDiaryUser(), selectedPurposeOfUseList);
                callActivityForResult(AppstartWelcomeBoard2Activity.class, REQUEST_CODE_WELCOMEBOARD2);
            }
        });
    }
    private RelativeLayout rlListRoot;
    private View btnNext;

    private ArrayList<DiaryTagVo> rcmPurposeOfUseList;
    private ArrayList<String> selectedPurposeOfUseList;
    /**
     * Keyed by tag title, so redrawing reuses each chip's view instead of inflating it again.
     */
    private HashMap<String, View> viewMap = new HashMap<>();


    private void initList() {
        showProgress();
        selectedPurposeOfUseList = new ArrayList<>();
        rcmPurposeOfUseList = new ArrayList<>();
        viewMap = new HashMap<>();

        // Tags accumulate in addItem and are laid out only once size is reported, which also ends
        // the progress shown above.
        FirestoreUtils.getFSHelper()
                .getPurposeOfUseList(FBCommon.Langcode.getSupportedDeviceLangCode(), new MultipleItemCallback<DiaryTagVo>(){
                    @Override
                    public void addItem(DiaryTagVo vo) {
                        rcmPurposeOfUseList.add(vo);
                    }
                    @Override
                    public void size(long count) {
                        hideProgress();
                        showLifeTagViews(rcmPurposeOfUseList);
                    }
                });
    }

    private void showLifeTagViews(final List<DiaryTagVo> items) {
        new DiaryUtils.RelativeLayoutAligner(rlListRoot, 3){
            @Override
            public void buildChildViews() {
                // Each chip gets a distinct id following the container's own id: with container id
                // N and three tags they get N+1, N+2 and N+3.
                int id = rlListRoot.getId();
                for(DiaryTagVo vo : items){
                    View itemView = viewMap.get(vo.getTitle());
                    if(itemView == null){
                        PurposeOfUseViewHolder holder = new PurposeOfUseViewHolder(vo);
                        itemView = holder.itemView;

                        viewMap.put(vo.getTitle(), itemView);
                    }
                    // Reapplies the selection from the list, so a cached view matches the current
                    // picks.
                    itemView.setSelected(selectedPurposeOfUseList.contains(vo.getTitle()));
                    itemView.setId(++id);
                    addChildView(itemView);
                }
            }
        };
    }


    /**
     * Unpicking is always allowed, while picking stops at three. Example: with three picked,
     * tapping a fourth shows the limit toast and leaves it unselected; tapping a picked one
     * removes it, leaving two.
     */
    private void toggleLifetag(String tag, View itemView){
        if(selectedPurposeOfUseList.contains(tag)){
            selectedPurposeOfUseList.remove(tag);
            itemView.setSelected(false);
        } else {
            if(3 <= selectedPurposeOfUseList.size()){
                showToastBottom(getString(R.string.select_purpose_of_use_inform_max_limit, 3));
            } else {
                selectedPurposeOfUseList.add(tag);
                itemView.setSelected(true);
            }
        }

    }

    class PurposeOfUseViewHolder {
         /**
          * Inflated with no parent, so the view gets its layout params only when a parent adds it.
          */
         private final View itemView = getLayoutInflater().inflate(R.layout.view_item_purpose, null);

         public PurposeOfUseViewHolder(DiaryTagVo vo) {
            TextView tvTitle = itemView.findViewById(R.id.item_purpose_tv_title);
            setSystemFont(tvTitle);

            tvTitle.setText(vo.getTitle());
            itemView.setOnClickListener($ -> toggleLifetag(vo.getTitle(), itemView));
         }
    }

    /*******************************************************************************
     * Override method
     *******************************************************************************/
    @Override
    protected String getScreenName() {
        return "appstart_welcomeboard1";
    }

}
