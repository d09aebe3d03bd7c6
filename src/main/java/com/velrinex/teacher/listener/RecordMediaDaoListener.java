package com.velrinex.teacher.listener;

/**
 * No-argument callback signalling that RecordMedia database content has changed.
 */
public interface RecordMediaDaoListener {
	void recordMediaDatabaseChanged();
}
