/*
 * Tracks note additions and deletions in memory, then writes deletions through to SerializeManager
 * grouped by course. One shared instance holds two maps keyed by the note id as a decimal string:
 * added ids, and deleted ids mapped to their course id. addNote and deleteNote each remove the id
 * from the other map, so an id sits in at most one of them. clear() drops the added state, hands
 * each course's deleted ids to SerializeManager.reviseCourse, and then empties the deleted map.
 */
package com.velrinex.teacher.fromstudent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages notes status.
 *
 */
public class NoteManager {
    private static NoteManager instance;
    /**
     * whether notes has added.
     */
    private boolean addNewNote = false;
    /**
     * Maps a deleted note id to its course id, both as decimal strings; deleting the same id again
     * overwrites the stored course.
     */
    private HashMap<String, String> deletedNotes = new HashMap<String, String>();
    private HashMap<String, Boolean> addNotes = new HashMap<String,Boolean>();

    private NoteManager() {
    }

    public synchronized static NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }
        return instance;
    }

    public void deleteNote(long id, long courseId) {
        addNotes.remove(""+id);
        deletedNotes.put(""+id, ""+courseId);
    }

    public void addNote(long id) {
        deletedNotes.remove(""+id);
        addNotes.put(""+id, true);
        addNewNote = true;
    }

    public void restoreNote(long id) {
        deletedNotes.remove(""+id);
    }

    public boolean getAddNew() {
        return addNewNote;
    }

    public void clearAdd() {
        addNewNote = false;
    }

    public void clear() {
        clearAdd();
        addNotes.clear();

        // Groups the deleted ids by course: ids 5 and 6 in course 9 plus id 7 in course 3 give two
        // Note entries, so reviseCourse runs twice.
        HashMap<String, Note> notes = new HashMap<String, Note>();
        Iterator<Map.Entry<String, String>> iter = deletedNotes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String id = entry.getKey();
            String courseId = entry.getValue();
            Note note = notes.get(courseId);
            if (note == null) {
                note = new Note();
            }
            note.courseId = courseId;
            note.maps.put(id, true);
            notes.put(courseId, note);
        }
        Iterator<Map.Entry<String, Note>> noteIter = notes.entrySet().iterator();
        while (noteIter.hasNext()) {
            Map.Entry<String, Note> entry = noteIter.next();
            String courseId = entry.getKey();
            Note note = entry.getValue();
            saveNotes(courseId, note.maps);
        }
        deletedNotes.clear();
    }

    private void saveNotes(String courseId, HashMap<String, Boolean> maps) {
        SerializeManager.getInstance().reviseCourse(courseId, maps);
    }

    public boolean getDelete(long id) {
        return deletedNotes.get(""+id) == null ? false : true;
    }

    public boolean getAdd(long id) {
        return addNotes.get("" + id) == null ? false : addNotes.get("" + id);
    }

    private class Note {
        public String courseId;
        public HashMap<String, Boolean> maps = new HashMap<String, Boolean>();
    }
}
