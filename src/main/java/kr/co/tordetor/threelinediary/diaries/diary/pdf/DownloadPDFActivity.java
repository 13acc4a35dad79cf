/*
 * Runs the two-tab screen for making diary PDFs: a home tab picks a diary and page range, and a
 * storage tab lists the books already made. onCreate reuses any fragments the fragment manager
 * restored, or builds new ones, and hands them to the pager. If the "pdf" construction check
 * reports true, it shows an alert that closes the screen. From onStart to onStop, observerListener
 * watches the current user's PDF records: every change reaches the storage tab, and a count of
 * this month's active books goes to the home tab. The home tab calls callSavePdfFileRequest, which
 * switches to storage once the server accepts the build request.
 */
package kr.co.tordetor.threelinediary.diaries.diary.pdf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.restapi.FileDownloadManager;
import kr.co.tordetor.threelinediary.common.restapi.RestCallback;
import kr.co.tordetor.threelinediary.common.restapi.RestManager;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.MakingBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class DownloadPDFActivity extends TLDBaseActivity {
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";

    /**
     * Request code that HomeFragment passes to FriendsWannabeViewHelper when the user is not a
     * subscriber.
     */
    public static final int REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING = 1000;

    /**
     * Holds the two page fragments at the positions TAB_INDEX_HOME and TAB_INDEX_STORAGE. The adds
     * must run in index order: add(1, ...) on an empty list would throw. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
     */
    static class PdfPagerAdapter extends FragmentPagerAdapter {
        final List<BaseV4Fragment> mList = new ArrayList<>();

        PdfPagerAdapter(FragmentManager fm, HomeFragment homeFragment, StorageFragment storageFragment) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mList.add(TAB_INDEX_HOME, homeFragment);
            mList.add(TAB_INDEX_STORAGE, storageFragment);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it finds no fragment already tagged for
            // the position. After a recreation the restored instances are shown instead, which is
            // why onCreate points its fields at those.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    private View tabHome;
    private View tabStorage;

    ViewPager vpFragment;
    private PdfPagerAdapter vpAdapter;

    /**
     * Both are set in onCreate before onStart registers observerListener, which writes into them.
     */
    private HomeFragment mHomeFragment;
    private StorageFragment mStorageFragment;

    @Override
    protected String getScreenName() {
        return "download_pdf";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pdf);
        initLayout();

        Intent intent = getIntent();
        // After a recreation the fragment manager has brought both pages back and the pager shows
        // those, so the fields point at them; new ones are made only when there are none.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) {
                mHomeFragment = (HomeFragment) page;
            } else if (page instanceof StorageFragment) {
                mStorageFragment = (StorageFragment) page;
            }
        }
        // A new home page takes the diary passed in EXTRA_KEY_OBJECT_DIARY. If that extra is null,
        // the page starts with no diary selected.
        if (mHomeFragment == null) {
            mHomeFragment = HomeFragment.newInstance((DiaryBookVo) intent.getSerializableExtra(EXTRA_KEY_OBJECT_DIARY), this);
        }
        if (mStorageFragment == null) {
            mStorageFragment = StorageFragment.newInstance(this);
        }

        // Built only after both fields are resolved, so the adapter holds the same instances the
        // fragment manager restored.
        vpAdapter = new PdfPagerAdapter(getSupportFragmentManager(), mHomeFragment, mStorageFragment);
        vpFragment.setAdapter(vpAdapter);

        // When the check reports true, confirming the alert finishes the activity; otherwise the
        // screen stays usable.
        DBUtils.getPreferenceHelper().checkUnderConstruction("pdf", new ExistCallback() {
            @Override
            public void getItem(Boolean isExist) {
                if (isExist) {
                    showMessageAlertDialog(R.string.service_under_inspections_pdf, (dialog, which) -> {
                        finish();
                    });
                }
            }
        });
    }

    /**
     * Must run before the adapter is set in onCreate, because this is where vpFragment is
     * assigned.
     */
    private void initLayout() {
        setSystemFont(findViewById(R.id.activity_root));

        View btnClose = findViewById(R.id.download_pdf_topbar_btn_close);
        tabHome = findViewById(R.id.download_pdf_home);
        tabStorage = findViewById(R.id.download_pdf_storage);
        vpFragment = findViewById(R.id.download_pdf_view_pager);

        // Keeps both pages alive, so the storage list stays current while the home tab is shown.
        vpFragment.setOffscreenPageLimit(2);
        vpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than home marks the storage tab, so the highlight always follows
                // the swiped page.
                if (position==TAB_INDEX_HOME) {
                    tabHome.setSelected(true);
                    tabStorage.setSelected(false);
                } else {
                    tabHome.setSelected(false);
                    tabStorage.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set by hand because the pager starts on page 0 and does not fire onPageSelected for that
        // first page.
        tabHome.setSelected(true);

        tabHome.setOnClickListener(v -> {
            vpFragment.setCurrentItem(TAB_INDEX_HOME);
        });
        tabStorage.setOnClickListener(v -> {
            vpFragment.setCurrentItem(TAB_INDEX_STORAGE);
        });

        // The close button goes through the same back handling as the system back key.
        btnClose.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * These indexes serve both as pager positions and as indexes into PdfPagerAdapter.mList, so
     * they must stay 0 and 1 in this order.
     */
    private static final int TAB_INDEX_HOME = 0;
    private static final int TAB_INDEX_STORAGE = 1;

    /**
     * Called by HomeFragment after the user confirms, with a 1-based range already checked there
     * (1 <= startPage <= endPage). The progress dialog opens here and is hidden in the REST
     * callbacks.
     */
    void callSavePdfFileRequest(DiaryBookVo bookVo, int startPage, int endPage) {
        showProgress(R.string.default_message_inprogress);
        // PdfTextCR gets the preview cover and page views plus the book; the build request is sent
        // from its completion callback.
        new DiaryUtils.PdfTextCR( findViewById(R.id.merge_pdf_preview_cover)
                                , findViewById(R.id.merge_pdf_preview_page)
                                , bookVo
                                , () -> {
                    DiaryUserVo userVo = FBCommon.getCurrentDiaryUser();
                    if (userVo != null) {
                        // The record returned here describes the user, book and page range, and it
                        // is what buildPdfFile sends to the server.
                        MakingBookVo makingBookVo = DBUtils.getPdfHelper().requestGeneratingPdf(userVo, bookVo, startPage, endPage);
                        RestManager.getInstance().buildPdfFile(makingBookVo, new RestCallback() {
                            @Override
                            public void onFailure(Exception e) {
                                TLog.d("onFailure : ", e);
                                // The REST callbacks post their UI work through runOnUiThread, so
                                // dialogs and the pager are touched only on the main thread.
                                runOnUiThread(() -> {
                                    hideProgress();
                                    showNetworkErrorAlertDialog();
                                });
                            }

                            @Override
                            public void onSuccess(String result) {
                                runOnUiThread(() -> {
                                    hideProgress();
                                    // After a success the user lands on the storage tab, whose
                                    // list observerListener keeps updated.
                                    vpFragment.setCurrentItem(TAB_INDEX_STORAGE);
                                });
                            }
                        });
                    }
        });
    }

    /**
     * Runs in two stages: getDownload asks the server for a URL, then FileDownloadManager saves
     * the file into the document folder and a notification opens it.
     */
    private void downloadPDFFile(final MakingBookVo bookVo) {
        showProgress(R.string.progress_message_get_pdf_path);

        RestManager.getInstance().getDownload(bookVo, new RestCallback() {
            @Override
            public void onFailure(Exception e) {
                TLog.d("onFailure : ",e);
                hideProgress();
                showMessageAlertDialog(R.string.error_message_download_failure);
            }

            @Override
            public void onSuccess(String result) {
                TLog.d("onSuccess url : " + result);

                // An empty URL from the server counts as a failure, just like onFailure.
                if (DiaryUtils.isEmpty(result)) {
                    hideProgress();
                    showMessageAlertDialog(R.string.error_message_download_failure);
                } else {
                    String savePath = DiaryUtils.getDocumentFilePath();
                    // The file name is the localized diary title passed through
                    // DBUtils.validateKey, then "_", the full timestamp of the book's registration
                    // time, and ".pdf".
                    String saveFileName = DBUtils.validateKey(getString(R.string.diary_viewholder_title_diary, bookVo.getDiaryTitle()))
                            + "_" + DiaryUtils.makeFullTimeStamp(bookVo.getRegistTimemillis()) + ".pdf";
                    String downloadMessage = getString(R.string.progress_message_download_inprogress);

                    FileDownloadManager.downloadPDFFile(savePath, saveFileName, result, new FileDownloadManager.FileDownloadCallback() {
                        // Per-download state, living in this callback instance, that holds the
                        // last percentage shown.
                        int lastProgress = 0;
                        @Override
                        public void onStartDownload() {
                            TLog.d("downloadPDFFile.onStartDownload ");
                            showProgress(R.string.progress_message_download_start);
                        }

                        @Override
                        public void onUpdateProgress(long downloaded, long fileSize) {
                            // Converts bytes to a whole percentage. For example, 3,500,000 of
                            // 10,000,000 bytes gives 35.
                            int current = (int) ((downloaded * 100) / fileSize);
                            // The message changes only when the percentage rises by more than 10
                            // points. Starting from 0, a value of 10 is skipped and 11 is shown;
                            // after that the next update needs more than 21.
                            if (current - lastProgress > 10) {
                                lastProgress = current;
                                updateProgress(downloadMessage + current + "%");
                            }
                        }

                        @Override
                        public void onComplete(String localPath) {
                            TLog.d("downloadPDFFile.onComplete ", localPath);
                            hideProgress();

                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Without a notification service, nothing is shown after the download,
                            // though the progress dialog is already hidden.
                            if (notificationManager != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri pathUri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    final File pdfFile = new File(localPath);
                                    pathUri = FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".provider", pdfFile);
                                    intent.setData(pathUri);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    // Before N, a file URI of the path is used with an explicit PDF
                                    // type and wrapped in a chooser.
                                    pathUri = Uri.fromFile(new File(localPath));
                                    intent.setDataAndType(pathUri, "application/pdf");
                                    intent = Intent.createChooser(intent, "Open File");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                // Asks the media scanner to index the saved file, using the same
                                // URI the notification opens.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pathUri));

                                // FLAG_ONE_SHOT lets the pending intent be sent only once.
                                PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                                // A fixed id means each later completed download replaces the
                                // previous notification.
                                int NOTIFICATION_ID = 2;
                                Notification notification = new NotificationCompat.Builder(getBaseContext(), DiaryUtils.getNotificationChannelId(getBaseContext()) )
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setContentTitle(getString(R.string.notification_message_download_completed))
                                        .setContentText(localPath)
                                        .setAutoCancel(true)
                                        .setContentIntent(pIntent)
                                        .build();
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            TLog.e("downloadPDFFile.onFailure ", e);
                            hideProgress();
                            showMessageAlertDialog(R.string.error_message_download_failure);
                        }

                    });
                }
            }
        });

    }

    /**
     * Tracks the keys of books made this month under the current provider whose status is "In
     * Progress" or "Done". The size of that list is the used count shown on the home tab.
     */
    private final ChildEventListener observerListener = new ChildEventListener() {
        final TLDCopyOnWriteArrayList<String> list = new TLDCopyOnWriteArrayList<>();
        // Built once, from the provider and the year-month stamp of server time, when the activity
        // object is constructed.
        final String BASE_STAMP = "" + FBCommon.Friends.get3LineFriendsProvider() + DiaryUtils.makeYYMMStamp(ServerTime.currentTimeMillis());

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            updateMakingBook(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            updateMakingBook(dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // A removed record leaves the count and the storage list whatever its month or
            // provider.
            MakingBookVo vo = DBUtils.getClassValue(dataSnapshot, MakingBookVo.class);
            if (vo != null) {
                list.remove(vo.getKey());
                if (mStorageFragment != null) {
                    mStorageFragment.removeItem(vo);
                }
                if (mHomeFragment != null) {
                    mHomeFragment.applyMadeBookCount(list.size());
                }
            }
        }

        // Added and changed events both come here. The storage tab always gets the record, but the
        // count changes only when the record's stamp matches BASE_STAMP.
        private void updateMakingBook(DataSnapshot dataSnapshot) {
            MakingBookVo vo = DBUtils.getClassValue(dataSnapshot, MakingBookVo.class);
            if (vo != null) {
                if (mStorageFragment != null) {
                    mStorageFragment.updateItem(vo);
                }
                // Built the same way as BASE_STAMP, from the record's own provider and
                // registration month. A record from another month is listed but not counted.
                String currentStamp = "" + vo.getProvider() + DiaryUtils.makeYYMMStamp(vo.getRegistTimemillis());
                TLog.d(0, "STAMP", this.BASE_STAMP, currentStamp);
                if (this.BASE_STAMP.equals(currentStamp)) {
                    // only books made this month with the current provider count toward the limit
                    switch (vo.getStatus()) {
                        case "In Progress":
                        case "Done":
                            list.update(vo.getKey());
                            break;
                        // Any other status takes the key out, so such a book stops using a monthly
                        // slot.
                        default:
                            list.remove(vo.getKey());
                            break;
                    }
                    if (mHomeFragment != null) {
                        mHomeFragment.applyMadeBookCount(list.size());
                    }
                }
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Adding the listener replays every existing record as onChildAdded, so the count rebuilds
        // on each start. Keys already in the list go through update again.
        DBUtils.getPdfHelper().addPdfObserver(FBCommon.getCurrentUserId(), observerListener);
    }

    @Override
    protected void onStop() {
        // Detached with the same user id and listener instance that onStart attached.
        DBUtils.getPdfHelper().removePdfObserver(FBCommon.getCurrentUserId(), observerListener);
        super.onStop();
    }
}
