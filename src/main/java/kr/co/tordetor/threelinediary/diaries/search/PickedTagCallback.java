/*
 * Adds each picked tag returned by the Firestore query to the tag page's adapter, in the order the
 * list gives.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import java.util.List;

import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;

class PickedTagCallback extends SingleItemCallback<List<TopicTagVo>> {
    final RecyclerSearchAdapter tagAdapter;
    final BaseSearchActivity activity;

    PickedTagCallback(BaseSearchActivity activity, RecyclerSearchAdapter adapter){
        this.activity = activity;
        this.tagAdapter = adapter;
    }

    @Override
    public void getItem(List<TopicTagVo> items) {
        // Items are appended one by one to the adapter that is already on the tag page.
        for(TopicTagVo item : items){
            tagAdapter.add(item);
        }
    }
}
