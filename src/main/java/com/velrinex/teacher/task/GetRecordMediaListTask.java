/*
 * Builds, off the main thread, a sectioned list of records for display by filling a caller-owned
 * list in place. The failed section comes first: a header, then each incomplete record. The
 * completed section follows in the same form. The listener is then told on the main thread. The
 * list is cleared when the task is created and refilled from the background thread, so the caller
 * should leave it untouched until the callback.
 */
package com.velrinex.teacher.task;

import android.content.Context;
import android.os.AsyncTask;

import com.velrinex.teacher.R;
import com.velrinex.teacher.bean.UploadAudioListItem;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;

import java.util.List;

public class GetRecordMediaListTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<UploadAudioListItem> uploadAudioListItemList;
    private IGetRecordMediaListener getRecordMediaListener;

    public GetRecordMediaListTask(Context context, List<UploadAudioListItem> uploadAudioListItemList, IGetRecordMediaListener getRecordMediaListener)
    {
        this.context = context;
        this.uploadAudioListItemList = uploadAudioListItemList;
        this.getRecordMediaListener = getRecordMediaListener;
        // A null list is tolerated here, but getUploadAudioList adds to it unchecked, so it must
        // be non-null whenever either query returns records.
        if(this.uploadAudioListItemList != null)
        {
            this.uploadAudioListItemList.clear();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // No data is passed; the listener reads the shared list, which is complete by the time
        // onPostExecute runs.
        if(getRecordMediaListener != null)
        {
            getRecordMediaListener.getRecordMediaListSucc();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // 获得录音列表
        getUploadAudioList();
        return null;
    }

    public void getUploadAudioList()
    {
        // A null or empty result adds no header at all, so an empty section never shows.
        List<RecordMedia> uncompleteRecordMediaList = RecordMediaDaoHelper.getInstance().getUnCompleteRecordMediaList();
        List<RecordMedia> completeRecordMediaList = RecordMediaDaoHelper.getInstance().getCompleteRecordMediaList();

        // 上传失败的音频列表
        if(uncompleteRecordMediaList != null && uncompleteRecordMediaList.size() != 0)
        {
            // 0: section header, 1: record item
            UploadAudioListItem temp = new UploadAudioListItem(0);
            // Item type 0 carries only a title; type 1 items carry a record.
            temp.setTitle(context.getString(R.string.text_status_failed));
            uploadAudioListItemList.add(temp);

            // For example, 2 failed and 3 complete records give 7 items: header, 2 records,
            // header, 3 records.
            for(RecordMedia recordMedia:uncompleteRecordMediaList)
            {
                UploadAudioListItem tempUploadAudioListItem = new UploadAudioListItem(1);
                tempUploadAudioListItem.setRecordMedia(recordMedia);
                uploadAudioListItemList.add(tempUploadAudioListItem);
            }
        }

        // 上传成功的音频列表
        if(completeRecordMediaList != null && completeRecordMediaList.size() != 0)
        {
            UploadAudioListItem temp = new UploadAudioListItem(0);
            temp.setTitle(context.getString(R.string.text_status_complete));
            uploadAudioListItemList.add(temp);

            for(RecordMedia recordMedia:completeRecordMediaList)
            {
                UploadAudioListItem tempUploadAudioListItem = new UploadAudioListItem(1);
                tempUploadAudioListItem.setRecordMedia(recordMedia);
                uploadAudioListItemList.add(tempUploadAudioListItem);
            }
        }
    }

    // 获得录音列表成功的回调接口
    public interface IGetRecordMediaListener
    {
        /**
         * Called on the main thread once the list is filled.
         */
        void getRecordMediaListSucc();
    }
}
