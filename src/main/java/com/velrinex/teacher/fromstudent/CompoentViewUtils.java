/*
 * Builds lesson component views from JSON objects. Each factory reads the keys its component
 * needs, builds any model objects (text fragments, chat messages, question data) and passes them
 * to a view constructor. The calls share no state and can be made in any order. In the
 * JSON-reading factories, a missing or mistyped required key is caught and printed, and the
 * factory returns null, so callers must check for null before using the view. Optional keys fall
 * back to defaults instead of failing.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrinex.teacher.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompoentViewUtils {

    /**
     * Maps textAlign to gravity. "left" and "right" pick those sides, while null, empty, "center"
     * or any other value centers the text. Matching is case-sensitive, so "Left" is centered.
     */
    public static TextView getRectangleTextView(Context context, String text, String textAlign) {
        // The layout is inflated with a null root, so layout attributes on its root element are
        // not applied until the caller gives the view a parent with its own params.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.text_rectangle, null);
        if (null != textAlign && textAlign.length() > 0 && !textAlign.equals("center")) {
            if (textAlign.equals("left")) {
                //left
                textView.setGravity(Gravity.LEFT);
            } else if (textAlign.equals("right")) {
                //right
                textView.setGravity(Gravity.RIGHT);
            } else {
                //center
                textView.setGravity(Gravity.CENTER);
            }
        } else {
            //center
            textView.setGravity(Gravity.CENTER);
        }
        textView.setText(text);
        return textView;
    }

    /**
     * Returns the inflated root, not the inner TextView, so the caller gets the whole circle
     * layout with the text set on its R.id.text child.
     */
    public static View getCircleTextView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_circle, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(text);
        return view;
    }

    /**
     * Both "main_title" and "second_title" are required. If either is missing, the constructor
     * never runs and null is returned.
     */
    public static TitleCompoentView getTitleView(Context context, JSONObject jsonObject) {
        TitleCompoentView view = null;
        try {
            String head = jsonObject.getString("main_title");
            String subHead = jsonObject.getString("second_title");
            view = new TitleCompoentView(context, head, subHead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * "level" is required and read as an int. If it is absent or not numeric, the RatingBar is
     * never created and null is returned.
     */
    public static RatingBar getStarView(Context context, JSONObject jsonObject) {
        RatingBar bar = null;
        try {
            int level = jsonObject.getInt("level");
            bar = new RatingBar(context);
            bar.setStar(level, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bar;
    }

    /**
     * "cut_data" must be an object holding integer width and height. gravity, courseId and
     * coursePageId are passed through unchanged.
     */
    public static ImageCompoentView getImageView(Context context, JSONObject jsonObject, int gravity,
                                                 long courseId, long coursePageId) {
        // "preview_url" and "img_url" are required as well. A failure in any of the five lookups
        // leaves view null.
        ImageCompoentView view = null;
        try {
            String preUrl = jsonObject.getString("preview_url");
            String url = jsonObject.getString("img_url");
            JSONObject cutData = jsonObject.getJSONObject("cut_data");
            int width = cutData.getInt("width");
            int height = cutData.getInt("height");
            view = new ImageCompoentView(context, preUrl, url, width, height, gravity, courseId, coursePageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public static MediaCompoentView getVoiceView(Context context, JSONObject jsonObject, long courseId) {
        MediaCompoentView view = null;
        try {
            String url = jsonObject.getString("url");
            String description = jsonObject.getString("description");
            // "duration" is optional. When it is absent it stays 0, so setUrl receives 0. A value
            // of 42 becomes 42000.
            long duration = 0;
            if (jsonObject.has("duration")) {
                duration = jsonObject.getLong("duration");
            }
            view = new MediaCompoentView(context);
            view.setDescription(description);
            // duration is given in seconds, the view expects milliseconds
            view.setUrl(url, courseId, duration * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public static TextCompoentView getTextView(Context context, JSONObject jsonObject) {
        TextCompoentView view = null;
        ArrayList<Text> texts = new ArrayList<Text>();
        try {
            // align stays 0 when "text_align" is absent or matches none of left, right or center
            // (case-insensitive). That 0 is passed to TextCompoentView unchanged, unlike
            // getRectangleTextView, which centers by default.
            int align = 0;
            // This inner try keeps a bad "text_align" from reaching the outer catch, so the
            // fragments are still parsed.
            try {
                if (jsonObject.has("text_align")) {
                    String alignStr = jsonObject.getString("text_align");
                    if (alignStr.equalsIgnoreCase("left")) {
                        align = Gravity.LEFT;
                    } else if (alignStr.equalsIgnoreCase("right")) {
                        align = Gravity.RIGHT;
                    } else if (alignStr.equalsIgnoreCase("center")) {
                        align = Gravity.CENTER;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // "fragments" is required. A fragment without "text" throws out to the outer catch, so
            // the whole view becomes null rather than the fragment being skipped.
            JSONArray jsonArray = jsonObject.getJSONArray("fragments");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fragmentJson = jsonArray.getJSONObject(i);
                String content = fragmentJson.getString("text");
                int fontSize = 0;
                Text text = new Text();

                // A missing or unreadable "font_size" leaves fontSize at 0.
                if (fragmentJson.has("font_size")) {
                    try {
                        fontSize = fragmentJson.getInt("font_size");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Whether setColor is called depends only on the key being present. If reading it
                // fails, setColor still runs with null.
                if (fragmentJson.has("color")) {
                    String color = null;
                    try {
                        color = fragmentJson.getString("color");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    text.setColor(color);
                }

                // "bold" defaults to false when it is absent or unreadable.
                boolean bold = false;
                if (fragmentJson.has("bold")) {
                    try {
                        bold = fragmentJson.getBoolean("bold");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The setters run after all optional reads, so every Text gets its defaults. texts
                // keeps the array order of "fragments".
                text.setFontSize(fontSize);
                text.setContent(content);
                text.setBold(bold);

                texts.add(text);
            }
            view = new TextCompoentView(context, texts, align);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public static ChatComponentView getChatView(Context context, JSONObject jsonObject, long courseId, long coursePageId) {
        ChatComponentView view = null;
        ArrayList<Message> messages = new ArrayList<Message>();
        try {
            // Each message needs "align", "text", "icon" and "nick". One missing key in any
            // element discards the whole list and returns null. align is stored as the raw string.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageJson = jsonArray.getJSONObject(i);
                String align = messageJson.getString("align");
                String content = messageJson.getString("text");
                String icon = messageJson.getString("icon");
                String nick = messageJson.getString("nick");
                Message message = new Message();
                message.setAlign(align);
                message.setText(content);
                message.setIcon(icon);
                message.setNick(nick);
                messages.add(message);
            }
            view = new ChatComponentView(context, messages, courseId, coursePageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public static ChoiceCompoentView getChoiceView(Context context, JSONObject jsonObject, boolean isMirror, long courseId) {
        ChoiceCompoentView view = null;
        try {

            Question question = new Question();

            int questionId = jsonObject.getInt("id");
            String questionTitle = jsonObject.getString("question");
            JSONArray jsonArray = jsonObject.getJSONArray("options");
            // Each option is read as an object's "text" first and then as a plain string element,
            // so both array forms are accepted. If both reads fail, that slot stays null and
            // parsing continues.
            String[] options = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject optionContect = jsonArray.getJSONObject(i);
                    options[i] = optionContect.getString("text");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        options[i] = jsonArray.getString(i);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

            }
            // Integers in "correct_answer" are copied in array order. A non-numeric entry aborts
            // the view.
            JSONArray correctArray = jsonObject.getJSONArray("correct_answer");
            int[] corrects = new int[correctArray.length()];
            for (int i = 0; i < correctArray.length(); i++) {
                corrects[i] = correctArray.getInt(i);
            }

            // "tip" and both feedback arrays are required, but they are stored as raw JSONArrays
            // and not parsed here.
            JSONArray tipArray = jsonObject.getJSONArray("tip");

            JSONArray correctFeedback = jsonObject.getJSONArray("correct_feedback");

            JSONArray errorFeedback = jsonObject.getJSONArray("error_feedback");

            // "correctAnswer" is read separately from the "correct_answer" array, and both keys
            // must be present.
            int answer = jsonObject.getInt("correctAnswer");
            String shape = "vertical";//默认是竖向排列
            try {
                shape = jsonObject.getString("shape");
            } catch (Exception e) {
                // shape is optional
            }

            // The setters run only after every required read has succeeded, so a partly filled
            // Question never reaches the view.
            question.setQuestionId(questionId);
            question.setQuestion(questionTitle);
            question.setOptions(options);
            question.setCorrcetAnswer(corrects);
            question.setHelp(tipArray);
            question.setCorrectFeedback(correctFeedback);
            question.setErrorFeedback(errorFeedback);
            question.setAnswer(answer);
            question.setShape(shape);

            view = new ChoiceCompoentView(context, question, isMirror, courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public static BlankQuestionCompoentView getBlankCompoentView(Context context, JSONObject jsonObject,
                                                                 boolean isMirror, long courseId,
                                                                 InputBlandListener listener) {
        BlankQuestionCompoentView view = null;
        try {

            BlankQuestion question = new BlankQuestion();

            int questionId = jsonObject.getInt("id");
            JSONArray answerArray = jsonObject.getJSONArray("answers");
            // The answer strings are copied in array order.
            String[] corrects = new String[answerArray.length()];
            for (int i = 0; i < answerArray.length(); i++) {
                corrects[i] = answerArray.getString(i);
            }

            JSONArray tipArray = jsonObject.getJSONArray("tip");

            JSONArray correctFeedback = jsonObject.getJSONArray("correct_feedback");

            JSONArray errorFeedback = jsonObject.getJSONArray("error_feedback");

            // Unlike getChoiceView, "shape" is required here. If it is missing, the view is null.
            String shape = jsonObject.getString("shape");

            question.setQuestionId(questionId);
            question.setHelp(tipArray);
            question.setCorrectFeedback(correctFeedback);
            question.setErrorFeedback(errorFeedback);
            question.setAnswers(corrects);
            question.setShape(shape);

            view = new BlankQuestionCompoentView(context, question, isMirror, courseId, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Takes no JSON and has no catch, so it returns whatever the constructor builds.
     */
    public static BlankQuestionAnswersView getBlankQuestionAnswersView(Context context, String[] answers) {
        BlankQuestionAnswersView blankQuestionAnswersView = new BlankQuestionAnswersView(context, answers);
        return blankQuestionAnswersView;
    }

    /**
     * This catches Exception, not just JSONException, so an exception thrown by the view
     * constructor also results in null.
     */
    public static SpeechAssessmentCompoentView getSpeechAssessmentView(Context context, JSONObject jsonObject, long courseId) {
        SpeechAssessmentCompoentView view = null;
        try {
            String content = jsonObject.getString("text");
            String url = jsonObject.getString("url");
            // "id" is read as a long, while the question factories read "id" as an int.
            long id = jsonObject.getLong("id");
            view = new SpeechAssessmentCompoentView(context, content, url, courseId, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
