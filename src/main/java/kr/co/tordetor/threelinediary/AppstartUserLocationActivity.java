/*
 * Lets the user pick one place and returns it to the calling activity. The place comes either from
 * a typed name search or from a reverse lookup of the device's current position. Both searches
 * clear the list, run Geocoder off the UI thread, wrap each Address in a LocationVo and hand the
 * rows to LocationAdapter on the UI thread. The adapter holds at most one selected row, which the
 * done button returns with RESULT_OK as a Serializable extra that callers read back through parse.
 * The current-location path first checks location permission and shows an explanatory dialog when
 * neither fine nor coarse location is granted.
 */
package kr.co.tordetor.threelinediary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerViewAdapter;
import kr.co.tordetor.threelinediary.common.ui.TldDividerItemDecoration;
import kr.co.tordetor.threelinediary.common.ui.dialog.PermitLocationDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.part.LocationVo;

public class AppstartUserLocationActivity extends TLDBaseActivity {

    /**
     * The done handler writes the result under this key and parse reads it back, so both must use
     * this one constant.
     */
    private final static String RESULT_KEY_OBJECT_LOCATION = "result_key_object_location";
    /**
     * Returns null for a null intent, and also null when the intent carries no extra under the
     * key, since getSerializableExtra yields null for an absent key.
     */
    public static LocationVo parse(Intent resultIntent) {
        if(resultIntent != null)
            return (LocationVo) resultIntent.getSerializableExtra(RESULT_KEY_OBJECT_LOCATION);
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);

        initLayout();
    }

    /**
     * Shared by the search methods, which clear and fill it, and by the done handler, which reads
     * its current selection.
     */
    private LocationAdapter adapter;

    private void initLayout() {
        View btnBack = findViewById(R.id.act_user_location_btn_back);
        View btnDone = findViewById(R.id.act_user_location_btn_done);
        EditText etPlaceName = findViewById(R.id.act_user_location_et_place_name);
        View btnClear = findViewById(R.id.act_user_location_btn_clear);
        View btnSearch = findViewById(R.id.act_user_location_btn_search);
        View btnCurrentLocation = findViewById(R.id.act_user_location_btn_current_location);
        TLDRecyclerView rvRecyclerView = findViewById(R.id.act_user_location_rv_recyclerview);

        rvRecyclerView.setAdapter(adapter = new LocationAdapter());
        rvRecyclerView.setEmptyView(findViewById(R.id.act_user_location_tv_emptyview));
        TldDividerItemDecoration.apply(rvRecyclerView);

        setSystemFont(findViewById(R.id.activity_root));
        setNotoSerifFont(etPlaceName);

        btnBack.setOnClickListener(v -> onBackPressed());
        btnSearch.setOnClickListener(v -> {
            hideKeyboard(v);
            searchPlace(etPlaceName.getText().toString());
        });
        // Routes the keyboard's action key through the search button so the keyboard is hidden and
        // the same search runs; performClick returns true when the button's listener ran, which
        // marks the action as handled.
        etPlaceName.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            return btnSearch.performClick();
        });
        etPlaceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is text; the setText(null) in the
                // clear handler fires this watcher with empty text and hides the button again.
                if(s.length() == 0) btnClear.setVisibility(View.GONE);
                else btnClear.setVisibility(View.VISIBLE);
            }
        });
        btnClear.setOnClickListener(v ->{
            etPlaceName.setText(null);
        });
        btnCurrentLocation.setOnClickListener(v -> {
            hideKeyboard(etPlaceName);
            prepareSearchCurrentLocation();
        });
        btnDone.setOnClickListener(v -> {
            // With no selected row the tap does nothing and the screen stays open.
            LocationVo item = adapter.getSelected();
            if(item != null) {
                Intent data = new Intent();
                data.putExtra(RESULT_KEY_OBJECT_LOCATION, item);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

    }

    /**
     * Geocoder waits on the network, so it runs on a worker thread; the rows are added and the
     * progress hidden back on the UI thread. At most 10 results are asked for.
     */
    private void searchPlace(String keyword) {
        // An empty keyword returns before the progress is shown or the list is cleared, so the
        // previous results stay on screen.
        if(DiaryUtils.isEmpty(keyword)){
            showToastBottom(R.string.search_keyword_is_empty);
            return;
        }
        showProgress();
        adapter.clear();
        Geocoder fc = new Geocoder(this);
        new Thread(() -> {
            List<LocationVo> places = new ArrayList<>();
            // The UI update below runs whether or not the lookup throws, so the progress is always
            // hidden; after an exception only the addresses converted before it are shown.
            try {
                List<Address> addressList = fc.getFromLocationName(keyword, 10);
                for(Address address : addressList) {
                    TLog.d(0, "getFromLocationName", address);
                    places.add(new LocationVo(address));
                }
            } catch (Exception e) {
                e.printStackTrace();
                TLog.e("getFromLocationName",e);
            }
            runOnUiThread(() -> {
                adapter.addAll(places);
                hideProgress();
            });
        }).start();
    }
    /**
     * Reverse lookup around the given coordinates, with at most 10 results, on a worker thread
     * like the name search.
     */
    private void searchPlace(Location loc) {
        // Called only with a location that getLocation has delivered; clearing first drops the old
        // selection along with the old rows.
        showProgress();
        adapter.clear();
        Geocoder fc = new Geocoder(this);
        new Thread(() -> {
            List<LocationVo> places = new ArrayList<>();
            try {
                List<Address> addressList = fc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 10);
                for(Address address : addressList) {
                    TLog.d(0, "getFromLocation", address);
                    // 상세 주소(번지)가 있는 결과는 제외함.
                    if(DiaryUtils.isFilled(address.getSubThoroughfare())) continue;
                    places.add(new LocationVo(address));
                }
            } catch (Exception e) {
                e.printStackTrace();
                TLog.e("getFromLocation",e);
            }
            runOnUiThread(() -> {
                adapter.addAll(places);
                hideProgress();
            });
        }).start();
    }

    private void prepareSearchCurrentLocation() {
        // Either permission is enough to go ahead without the dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            searchCurrentLocation();
        } else {
            // 위치 권한이 없으면 안내 다이얼로그를 먼저 띄움.
            PermitLocationDialogFragment.build( (dialog, which) -> {
                searchCurrentLocation();
            }).show(getSupportFragmentManager(), "PermitLocationDialog");
        }
    }

    private void searchCurrentLocation() {
        // Both callbacks hide this progress, so a failed location fix does not leave it showing.
        showProgress();
        getLocation(new SingleItemCallback<Location>() {
            @Override
            public void getItem(Location vo) {
                TLog.d(0, "getLocation", vo.getLongitude(), vo.getLatitude(), vo.getProvider());
                searchPlace(vo);
                hideProgress();
            }
            @Override
            public void onException(Exception exception) {
                super.onException(exception);
                hideProgress();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "appstart_location";
    }

    /**
     * Single-choice list. mSelected is the chosen item and mSelectedHolder the row showing its
     * checkmark, kept so a new choice can uncheck the old row without rebinding.
     */
    static class LocationAdapter extends TLDRecyclerViewAdapter<LocationVo, LocationHolder> {
        LocationHolder mSelectedHolder = null;
        LocationVo mSelected = null;
        @NonNull
        @Override
        public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LocationHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_location, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LocationHolder holder, int position) {
            LocationVo item = getItem(position);
            // Positions with no item are left unbound.
            if(item == null) return;

            holder.setData(item);
            holder.itemView.setOnClickListener(v -> {
                // Example: tap A selects A; tap B unchecks A's row and selects B; tap B again
                // clears the selection, so getSelected returns null. Sameness is decided by
                // LocationVo.equals.
                if(item.equals(mSelected)){
                    holder.setSelected(false);
                    mSelected = null;
                    mSelectedHolder = null;
                } else {
                    if(mSelectedHolder != null)
                        mSelectedHolder.setSelected(false);

                    holder.setSelected(true);
                    mSelected = item;
                    mSelectedHolder = holder;
                }
            });
        };

        /**
         * Null when nothing is selected; the done handler then does nothing.
         */
        public LocationVo getSelected() {
            return mSelected;
        }

        /**
         * A cleared list has no selection, so Done cannot return a place that is no longer listed.
         */
        @Override
        public void clear() {
            super.clear();
            mSelected = null;
            mSelectedHolder = null;
        }
    };

    static class LocationHolder extends RecyclerView.ViewHolder{
        LocationHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.holder_location_tv_name);
            vSelected = view.findViewById(R.id.holder_location_iv_checked);
            setNotoSerifFont(tvTitle);
        }

        final TextView tvTitle;
        final View vSelected;

        void setData(LocationVo vo){
            tvTitle.setText(vo.getName());
            // Binding a row always starts it with the checkmark hidden.
            setSelected(false);
        }
        void setSelected(boolean selected){
            // GONE rather than INVISIBLE, so an unchecked row takes no space for the mark.
            vSelected.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
