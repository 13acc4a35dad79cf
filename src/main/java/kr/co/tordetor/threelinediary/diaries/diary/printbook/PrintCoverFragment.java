/*
 * Shows one cover image loaded by StorageHelper.cacheImage from a path. build stores the path both
 * in a field and in the arguments, so when the system recreates the fragment and the field is
 * null, onCreateView recovers the path from the arguments.
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;

/**
 * 표지 상세 정보 조회
 */
public class PrintCoverFragment extends BaseV4Fragment {

    private String path;

    private View rootView;

    public static PrintCoverFragment build(String path) {
        PrintCoverFragment fragment = new PrintCoverFragment();
        fragment.path = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the layout is inflated and the
        // image requested only once per instance.
        if (rootView != null) {
            return rootView;
        }
        if (path == null && getArguments() != null) {
            path = getArguments().getString("path");
        }
        rootView = inflater.inflate(R.layout.fragment_print_cover_detail, container, false);
        StorageHelper.cacheImage((ImageView) rootView.findViewById(R.id.frag_print_cover_detail_image), path);

        return rootView;
    }
}
