/*
 * Keeps a table of opened topics in SQLite. Topic and figure lookups read the content pack's JSON
 * with Gson on every call, with no cache. getSingleData and getSingleDataWithTopicID trim their
 * input and go through findTopic, which builds the section list and then reads each section file
 * chapter by chapter. getSingleDataWithFigureTitle can call back into that path to name a figure's
 * related topic. readJson turns a missing or unreadable file into null, so a lookup over an
 * incomplete pack skips those files.
 */
package com.mivonia.professionalFrench.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.RecentTopic;
import com.mivonia.professionalFrench.model.SectionResponse;
import com.mivonia.professionalFrench.model.Sections;
import com.mivonia.professionalFrench.model.TopicLocations;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database holds only the recent topics. Topic and figure rows are looked up in the
 * content pack's JSON (MSDProfessionalFR/Json): sections.json, the section files <sectionId>.json
 * and the symptoms file (same format, section id Configuration.SYMPTOMS), figures.json and
 * images.json. Each call on the recent topics closes the database again, as the screens make a
 * new DbHelper for each use.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade drops the table, so raising the version erases every recent topic.
     */
    private static final String DATABASE_NAME = "professional.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RECENT = "recent_topics";
    private static final String COL_ID = "id";
    private static final String COL_TOPIC_ID = "topic_id";
    private static final String COL_TOPIC_NAME = "topic_name";
    private static final String COL_SECTION_NAME = "section_name";
    private static final String COL_CHAPTER_NAME = "chapter_name";

    /**
     * Application context, so the helper never keeps a screen alive; findTopic uses it for the
     * symptoms section title.
     */
    private final Context mContext;

    public DbHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id grows with each insert, and getRecentTopicData sorts by it to
        // return the oldest rows first.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TOPIC_ID + " TEXT, " + COL_TOPIC_NAME + " TEXT, " + COL_SECTION_NAME + " TEXT, "
                + COL_CHAPTER_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        onCreate(db);
    }

    /**
     * The recent topics, oldest first, one row per opening.
     */
    public List<RecentTopic> getRecentTopicData() {
        List<RecentTopic> topics = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The projection order sets the cursor indexes 0 to 3 read below, which must line up
            // with the RecentTopic constructor arguments.
            cursor = getReadableDatabase().query(TABLE_RECENT,
                    new String[]{COL_TOPIC_ID, COL_TOPIC_NAME, COL_SECTION_NAME, COL_CHAPTER_NAME},
                    null, null, null, null, COL_ID + " ASC");
            while (cursor.moveToNext()) {
                topics.add(new RecentTopic(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        } catch (Exception e) {
            // On an error the rows read so far are returned, possibly none; the result is never
            // null.
            Log.w("EXCEPTION", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here, after the cursor, means every call opens the database and releases it
            // again.
            close();
        }
        return topics;
    }

    /** Records the topic as the latest one; SectionFragment drops the repeated ones when it lists them. */
    public void insertRecentTopic(RecentTopic topic) {
        // Null fields are stored as "", so rows written here never hold null values.
        String topicId = topic.getTopicID() != null ? topic.getTopicID() : "";
        String topicName = topic.getTopicName() != null ? topic.getTopicName() : "";
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COL_TOPIC_ID, topicId);
            values.put(COL_TOPIC_NAME, topicName);
            values.put(COL_SECTION_NAME, topic.getSectionName() != null ? topic.getSectionName() : "");
            values.put(COL_CHAPTER_NAME, topic.getChapterName() != null ? topic.getChapterName() : "");
            db.insert(TABLE_RECENT, null, values);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        } finally {
            close();
        }
    }

    public void deleteRecentLIst() {
        try {
            // Passing a null where clause removes every row; a failure is only logged.
            getWritableDatabase().delete(TABLE_RECENT, null, null);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        } finally {
            close();
        }
    }

    /**
     * The topic whose title matches (case ignored), with its section and chapter; null if none.
     */
    public DbData getSingleData(String topicName) {
        // A null or blank name returns null without reading any file. The trimmed name is compared
        // with each trimmed JSON title.
        if (topicName == null || topicName.trim().isEmpty()) {
            return null;
        }
        return findTopic(null, topicName.trim());
    }

    /**
     * The topic (or chapter page) with this id, with its section and chapter; null if none.
     */
    public DbData getSingleDataWithTopicID(String topicId) {
        if (topicId == null || topicId.trim().isEmpty()) {
            return null;
        }
        return findTopic(topicId.trim(), null);
    }

    /**
     * The figure or image whose title matches (case ignored): its description, copyright and
     * related topic ("TopicId", else its first topic location). Null if none.
     */
    public DbData getSingleDataWithFigureTitle(String title) {
        if (title == null) {
            return null;
        }
        Type listType = new TypeToken<List<MediaResponse>>() {
        }.getType();
        // figures.json is searched before images.json, and the first title match wins. A title
        // found in both files resolves to the figures.json entry.
        for (String name : new String[]{"figures.json", "images.json"}) {
            List<MediaResponse> media = readJson(name, listType);
            if (media == null) {
                continue;
            }
            for (MediaResponse item : media) {
                if (item == null || item.getTitle() == null || !item.getTitle().trim().equalsIgnoreCase(title.trim())) {
                    continue;
                }
                String relatedId = item.getTopicId();
                String relatedName = null;
                List<TopicLocations> locations = item.getTopicLocations();
                // Topic locations are used only when TopicId is null or empty; the first location
                // then supplies both the id and the name.
                if ((relatedId == null || relatedId.isEmpty()) && locations != null && !locations.isEmpty()) {
                    relatedId = locations.get(0).getTopicId();
                    relatedName = locations.get(0).getTopicName();
                }
                // When only an id is known, its name is looked up through findTopic. A null or
                // empty id makes getSingleDataWithTopicID return null, so the name stays null and
                // DbData stores "".
                if (relatedName == null) {
                    DbData topic = getSingleDataWithTopicID(relatedId);
                    relatedName = topic != null ? topic.getTopicName() : null;
                }
                return DbData.figure(item.getDescription(), item.getCopyright(), relatedId, relatedName);
            }
        }
        return null;
    }

    /**
     * Walks the sections in sections.json order, then the symptoms file. A topic matches by id or
     * by title; a chapter without topics matches the same way, as its own page.
     */
    private DbData findTopic(String topicId, String topicName) {
        // Each entry is {sectionId, title}. Sections without an id are left out, because their
        // file name could not be built.
        List<String[]> sections = new ArrayList<>();
        SectionResponse sectionResponse = readJson("sections.json", SectionResponse.class);
        if (sectionResponse != null && sectionResponse.getSections() != null) {
            for (Sections section : sectionResponse.getSections()) {
                if (section != null && section.getSectionId() != null) {
                    sections.add(new String[]{section.getSectionId(), section.getTitle()});
                }
            }
        }
        // The symptoms file is appended last, so a title found in a regular section wins over the
        // same title in the symptoms file.
        sections.add(new String[]{Configuration.SYMPTOMS, mContext.getString(R.string.symptoms)});

        for (String[] section : sections) {
            ChapterResponse chapterResponse = readJson(section[0] + ".json", ChapterResponse.class);
            if (chapterResponse == null || chapterResponse.getChapters() == null) {
                continue;
            }
            for (Chapters chapter : chapterResponse.getChapters()) {
                if (chapter == null) {
                    continue;
                }
                List<ChapterTopics> topics = chapter.getTopics();
                // A chapter with no topics is tested as a page of its own; a chapter that has
                // topics is never matched itself.
                if (topics == null || topics.isEmpty()) {
                    if (matches(chapter.getChapterId(), chapter.getTitle(), topicId, topicName)) {
                        return DbData.topic(chapter.getChapterId(), chapter.getTitle(), section[0], section[1],
                                chapter.getChapterId(), chapter.getTitle());
                    }
                    continue;
                }
                for (ChapterTopics topic : topics) {
                    if (topic != null && matches(topic.getTopicId(), topic.getTitle(), topicId, topicName)) {
                        return DbData.topic(topic.getTopicId(), topic.getTitle(), section[0], section[1],
                                chapter.getChapterId(), chapter.getTitle());
                    }
                }
            }
        }
        return null;
    }

    /**
     * With an id, only exact equality counts and titles are ignored. Otherwise the trimmed title
     * is compared ignoring case, so the name "Asthme" matches the JSON title " asthme ".
     */
    private static boolean matches(String id, String title, String topicId, String topicName) {
        if (topicId != null) {
            return topicId.equals(id);
        }
        return title != null && title.trim().equalsIgnoreCase(topicName);
    }

    private <T> T readJson(String fileName, Type type) {
        // The path is <files folder>/MSDProfessionalFR/Json/<fileName>, the folder the content
        // pack is unzipped into.
        File file = new File(new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), "Json"), fileName);
        if (!file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // The type decides the result's shape: a class for sections.json and the section
            // files, a TypeToken list type for the media files.
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
            return null;
        } finally {
            // The reader is closed even when parsing throws; a failure to close is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        }
    }
}
