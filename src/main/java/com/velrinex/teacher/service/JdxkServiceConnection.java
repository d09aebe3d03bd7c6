/*
 * Starts the upload of one record once a bound service connects. When the system delivers the
 * binder, it is cast to the service's binder type, the service is fetched from it and asked to
 * upload the stored record. The progress listener passed is whatever the field holds at that
 * moment, so it should be set before binding completes. Disconnection does nothing.
 */
package com.velrinex.teacher.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.listener.IUploadRecordProgressListener;

public class JdxkServiceConnection implements ServiceConnection {

    private JdxkService.JdxkServiceBinder jdxkServiceBinder;
    private IUploadRecordProgressListener uploadRecordProgressListener;
    private RecordMedia recordMedia;

    public JdxkServiceConnection(RecordMedia recordMedia, JdxkService.JdxkServiceBinder jdxkServiceBinder)
    {
        this.recordMedia = recordMedia;
        this.jdxkServiceBinder = jdxkServiceBinder;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder given to the constructor is replaced here; a binder of another type makes
        // this cast throw ClassCastException.
        jdxkServiceBinder = (JdxkService.JdxkServiceBinder) binder;
        jdxkServiceBinder.getService().startUploadRecord(recordMedia, uploadRecordProgressListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    public IUploadRecordProgressListener getUploadRecordProgressListener() {
        return uploadRecordProgressListener;
    }

    public void setUploadRecordProgressListener(IUploadRecordProgressListener uploadRecordProgressListener) {
        this.uploadRecordProgressListener = uploadRecordProgressListener;
    }
}
