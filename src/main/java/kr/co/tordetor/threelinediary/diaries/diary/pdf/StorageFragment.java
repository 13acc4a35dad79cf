/*
 * Lists the user's PDF book requests and downloads a finished PDF when its row is tapped. Items
 * are pushed in from outside through updateItem and removeItem, which both work on one
 * MakingBookAdapter that either updateItem or onCreateView creates, whichever runs first.
 * MakingBookViewHolder binds each row from the item's status string, and the download button of a
 * ready row asks for storage permission before calling downloadPDFFile. That method first asks
 * RestManager for the online path, then hands it to FileDownloadManager, and when the file is
 * saved it posts a notification whose tap opens the file.
 */
package kr.co.tordetor.threelinediary.diaries.diary.pdf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.restapi.FileDownloadManager;
import kr.co.tordetor.threelinediary.common.restapi.RestCallback;
import kr.co.tordetor.threelinediary.common.restapi.RestManager;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.purchase.MakingBookVo;

public class StorageFragment extends BaseV4Fragment {

    /**
     * Set only by newInstance, and used as the adapter's context when updateItem runs before
     * onCreateView has made the adapter.
     */
    private DownloadPDFActivity mPDFActivity;

    private ListView mPdfListView;
    private View mEmptyView;
    private MakingBookAdapter mMakingBookAdapter;

    public static StorageFragment newInstance(DownloadPDFActivity activity) {
        StorageFragment fragment = new StorageFragment();
        fragment.mPDFActivity = activity;
        return fragment;
    }

    /**
     * An item may arrive before the view exists: the adapter is then made here, and onCreateView keeps it.
     */
    public void updateItem(MakingBookVo makingBook) {
        if (mMakingBookAdapter == null) {
            mMakingBookAdapter = new MakingBookAdapter(mPDFActivity);
        }
        mMakingBookAdapter.update(makingBook);
    }

    /**
     * Expects the adapter to exist already, made either by an earlier updateItem or by
     * onCreateView.
     */
    public void removeItem(MakingBookVo makingBook) {
        mMakingBookAdapter.remove(makingBook);
    }

    final void downloadPDFFile(final MakingBookVo book) {
        // One progress dialog spans both network steps: the path request and the file download.
        // Each failure or empty result hides it before showing the error dialog.
        showProgress(R.string.progress_message_get_pdf_path);
        // The path may arrive after the user has left and the fragment is detached, so the names
        // below are read through the context the tap came from.
        final Context context = requireContext();

        RestManager.getInstance().getDownload(book, new RestCallback() {
            @Override
            public void onFailure(Exception e) {
                TLog.d("onFailure : " , e);
                hideProgress();
                showMessageAlertDialog(R.string.error_message_download_failure);
            }

            @Override
            public void onSuccess(String onlineFilePath) {
                TLog.d("onSuccess url : " + onlineFilePath);
                // An empty path counts as a failure, so no download is started.
                if (DiaryUtils.isEmpty(onlineFilePath)) {
                    hideProgress();
                    showMessageAlertDialog(R.string.error_message_download_failure);
                    return;
                }

                final String destinationPath = DiaryUtils.getDocumentFilePath();
                // The name is the validated title label, an underscore, the full timestamp of the
                // book's registration time, and ".pdf". It is built here with the captured
                // context, before the download starts.
                final String destinationFileName
                        = DBUtils.validateKey(context.getString(R.string.diary_viewholder_title_diary, book.getDiaryTitle()))
                        + "_" + DiaryUtils.makeFullTimeStamp(book.getRegistTimemillis()) + ".pdf";
                // Read once, and the current percentage is appended to it each time the progress
                // text is refreshed.
                final String progressMessage = context.getString(R.string.progress_message_download_inprogress);


                // start download
                FileDownloadManager.downloadPDFFile(destinationPath, destinationFileName, onlineFilePath, new FileDownloadManager.FileDownloadCallback() {
                    // Belongs to this callback object, so each download starts counting from zero.
                    int lastProgress = 0;

                    @Override
                    public void onStartDownload() {
                        TLog.d("downloadPDFFile.onStartDownload ");
                        showProgress(R.string.progress_message_download_start);
                    }

                    @Override
                    public void onUpdateProgress(long downloaded, long fileSize) {
                        int progress = (int) (downloaded*100/fileSize);
                        // Refreshes the text only after a gain of more than 10 points. With a
                        // 5000-byte file, 550 bytes gives 11, and 11 - 0 > 10 shows "11%". The
                        // next refresh waits until the progress reaches 22.
                        if(progress - lastProgress > 10) {
                            lastProgress = progress;
                            updateProgress(progressMessage + progress + "%");
                        }
                    }

                    @Override
                    public void onComplete(String filePath) {
                        TLog.d("downloadPDFFile.onComplete " ,filePath );
                        hideProgress();


                        // The download can finish after the fragment has lost its activity. No
                        // notification is posted in that case, but the progress dialog has already
                        // been hidden.
                        Activity currentActivity = getLifecycleActivity();
                        if(currentActivity == null) {
                            return;
                        }

                        NotificationManager notificationManager
                                = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if(notificationManager == null) {
                            return;
                        }

                        // A fixed id, so the notification for a later finished download replaces
                        // the one for an earlier download.
                        int notifyId = 2;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri contentUri;
                        // From Android N on, the file is shared through a FileProvider content URI
                        // under the "<package>.provider" authority, with read permission granted.
                        // Older versions pass the raw path inside a chooser that needs a new task.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                            File newFile = new File(filePath);
                            contentUri = FileProvider.getUriForFile(
                                    currentActivity,
                                    currentActivity.getPackageName() + ".provider", newFile);
                            intent.setData(contentUri);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        else {
                             contentUri = Uri.parse(filePath);
                            intent.setDataAndType(contentUri, "application/pdf");
                            intent = Intent.createChooser(intent, "Open File");

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        // Asks the media scanner to index the new file, using the same URI that
                        // the view intent carries.
                        currentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                        // FLAG_ONE_SHOT lets the notification's intent be sent only once.
                        PendingIntent pendingIntent =  PendingIntent.getActivity(currentActivity, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                        // setAutoCancel removes the notification when it is tapped. The channel
                        // comes from DiaryUtils.
                        NotificationCompat.Builder builder
                                = new NotificationCompat.Builder(currentActivity, DiaryUtils.getNotificationChannelId(currentActivity))
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getString(R.string.notification_message_download_completed))
                                .setContentText(filePath)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);

                        notificationManager.notify(notifyId, builder.build());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        TLog.e("downloadPDFFile.onFailure ", e);
                        hideProgress();
                        showMessageAlertDialog(R.string.error_message_download_failure);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup getView = (ViewGroup) inflater.inflate(R.layout.fragment_download_pdf_storage, container, false);

        mEmptyView = getView.findViewById(R.id.fragment_download_pdf_storage_nodata);
        mPdfListView = getView.findViewById(R.id.fragment_download_pdf_storage_listview);

        // Keeps an adapter that updateItem may already have made, so items that arrived before the
        // view existed are still listed.
        if (mMakingBookAdapter == null) {
            mMakingBookAdapter = new MakingBookAdapter(getContext());
        }
        mPdfListView.setAdapter(mMakingBookAdapter);
        // The list shows the no-data view while the adapter is empty.
        mPdfListView.setEmptyView(mEmptyView);

        return getView;
    }

    class MakingBookAdapter extends TLDArrayAdapter<MakingBookVo> {
        MakingBookAdapter(Context context) {
            super(context);
        }

        @Override
        public void add(MakingBookVo object) {
            // Adds insert at the front, so the newest book appears at the top.
            super.insert(object, 0);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Inflates and sets the font only when no recycled row is passed in; a reused row
            // already has its font.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_makingbook, null);
                TypeFaceUtils.setSystemFont(convertView);
            }

            // The holder is cached in the row's tag, so its views are looked up once per inflated
            // row.
            MakingBookViewHolder holder = (MakingBookViewHolder)convertView.getTag();
            if (holder == null) {
                holder = new MakingBookViewHolder(convertView);
                convertView.setTag(holder);
            }

            MakingBookVo vo = getItem(position);
            holder.setData(vo);

            return convertView;
        }
    }


    /**
     * Holds one row's views. setData makes the row match the status of the current item.
     */
    class MakingBookViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDiaryTitle;
        final TextView tvProcessTime;
        final TextView tvBookSize;
        final TextView tvExpireTime;
        final View btnInProgress;
        final View btnDownload;
        final View btnExpired;
        final TextView tvSecondary;

        MakingBookViewHolder(View view) {
            super(view);


            tvDiaryTitle = view.findViewById(R.id.view_item_makingbook_diary_title);
            tvProcessTime = view.findViewById(R.id.view_item_makingbook_request_time_millis);
            tvBookSize = view.findViewById(R.id.view_item_makingbook_size);
            tvExpireTime = view.findViewById(R.id.view_item_makingbook_expire_time_millis);
            btnInProgress = view.findViewById(R.id.view_item_makingbook_button_inprogress);
            btnDownload = view.findViewById(R.id.view_item_makingbook_button_download);
            btnExpired = view.findViewById(R.id.view_item_makingbook_button_expired);
            tvSecondary = view.findViewById(R.id.dev_view_item_makingbook_tv_secondary);
        }


        void setData(final MakingBookVo vo) {
            if(vo == null) {
                return;
            }

            tvDiaryTitle.setText(getString(R.string.diary_viewholder_title_diary, vo.getDiaryTitle()));
            long registTimeInMillis = vo.getRegistTimemillis();
            tvProcessTime.setText(DiaryUtils.makeStampDateOnlyString(registTimeInMillis));
            String start = getString(R.string.table_of_contents_format_page_num, vo.getDiaryRangeStartPage());
            String end = getString(R.string.table_of_contents_format_page_num, vo.getDiaryRangeEndPage());
            tvBookSize.setText(start + " ~ " + end);

            // Rows are recycled, so all three buttons are hidden first. Only the branch below for
            // the current status shows one again.
            btnInProgress.setVisibility(View.GONE);
            btnDownload.setVisibility(View.GONE);
            btnExpired.setVisibility(View.GONE);

            // "Request" and "In Progress" show the progress button. "Done" shows the expired or
            // the download button, depending on isExpired. "Failed" and "Canceled" show no button
            // and a dash.
            switch (vo.getStatus()) {
                case "Request":
                case "In Progress":
                    // progress
                    btnInProgress.setVisibility(View.VISIBLE);
                    tvExpireTime.setText("-");
                    break;
                case "Done":
                    if(vo.isExpired()) {
                        btnExpired.setVisibility(View.VISIBLE);
                        tvExpireTime.setText(DiaryUtils.makeStampDateTimeString(vo.getExpireTimeInMillis()));
                    }
                    else {
                        // downloadable
                        btnDownload.setOnClickListener(view -> {
                            // Download only starts after the permission check succeeds. A denial
                            // ends the tap without any download.
                            StorageFragment.this.checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    downloadPDFFile(vo);
                                }
                            });
                        });
                        tvExpireTime.setText(getString(R.string.text_expired_date_time
                                , DiaryUtils.makeStampDateTimeString(vo.getExpireTimeInMillis())));
                        btnDownload.setVisibility(View.VISIBLE);
                    }
                    break;
                case "Failed":
                case "Canceled":
                    tvExpireTime.setText("-");
                    break;
                // "none" and unknown statuses keep all buttons hidden and leave the expire text
                // unchanged.
                case "none":
                default:
                    break;
            }

            // When extra info is allowed, adds a line with the status, key and provider.
            if(ClientProperties.allowExtraInfo()) {
                tvSecondary.setText(vo.getStatus() + " : " + vo.getKey() + " : " + vo.getProvider());
                tvSecondary.setVisibility(View.VISIBLE);
            }
        }
    }
}
