/*
 * Walks the evaluation XML once with a pull parser. It acts only on start tags and remembers the
 * previous start tag's name as parent. A Result is made from the element after xml_result and
 * filled from the element after rec_paper; it then collects sentences and their words in document
 * order. Any parse or number error ends the walk but keeps what was built so far.
 */
package com.velrinex.teacher.fromstudent.iflytek;

import android.util.Xml;

import com.velrinex.teacher.fromstudent.iflytek.bean.ReadSentenceResult;
import com.velrinex.teacher.fromstudent.iflytek.bean.Result;
import com.velrinex.teacher.fromstudent.iflytek.bean.Sentence;
import com.velrinex.teacher.fromstudent.iflytek.bean.Word;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads a speech evaluation result (XML) into a Result. The element under xml_result names the
 * category and carries the language (lan); the element under rec_paper carries the totals; each
 * sentence element becomes a Sentence and each word element in it a Word. Text that is not such
 * a result gives an empty Result (no sentences).
 */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = null;
        Sentence sentence = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // This is the previous start tag's name, not the enclosing element; that is enough
            // because the category and totals elements open right after xml_result and rec_paper.
            String parent = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("xml_result".equals(parent)) {
                    // read_sentence gets the ReadSentenceResult subclass; any other category gets
                    // a plain Result.
                    result = "read_sentence".equals(tag) ? new ReadSentenceResult() : new Result();
                    result.category = tag;
                    result.language = parser.getAttributeValue(null, "lan");
                } else if ("rec_paper".equals(parent) && result != null) {
                    result.content = parser.getAttributeValue(null, "content");
                    result.total_score = floatValue(parser, "total_score");
                    // Parsed as a float and truncated, so "12.8" gives 12.
                    result.time_len = (int) floatValue(parser, "time_len");
                    result.is_rejected = "true".equals(parser.getAttributeValue(null, "is_rejected"));
                    result.except_info = parser.getAttributeValue(null, "except_info");
                    result.sentences = new ArrayList<>();
                } else if ("sentence".equals(tag) && result != null && result.sentences != null) {
                    sentence = new Sentence();
                    sentence.content = parser.getAttributeValue(null, "content");
                    sentence.total_score = floatValue(parser, "total_score");
                    sentence.words = new ArrayList<>();
                    result.sentences.add(sentence);
                } else if ("word".equals(tag) && sentence != null) {
                    Word word = new Word();
                    word.content = parser.getAttributeValue(null, "content");
                    word.total_score = floatValue(parser, "total_score");
                    sentence.words.add(word);
                }
                // Updated after every start tag, including unknown ones.
                parent = tag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A Result is always returned; without a category element, its fields and sentences are
        // null.
        return result != null ? result : new Result();
    }

    private static float floatValue(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing attribute counts as 0; a non-numeric value throws NumberFormatException, which
        // parse catches.
        return value == null ? 0 : Float.parseFloat(value);
    }
}
