/*
 * Loads, off the main thread, the records whose upload state is 0 from the record database helper.
 * A failed upload resets a record to 0. onPostExecute is empty, so the loaded list is discarded.
 */
package com.velrinex.teacher.task;

import android.os.AsyncTask;

import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;

import java.util.List;

public class GetReadyUploadListTask extends AsyncTask<Void, Void, List<RecordMedia>> {

    @Override
    protected void onPostExecute(List<RecordMedia> recordMediaList) {

    }

    @Override
    protected List<RecordMedia> doInBackground(Void... voids) {
        // 0: ready to upload
        return RecordMediaDaoHelper.getInstance().getRecordMediaListByState(0);
    }
}
