/*
 * Checks DbHelper's lookups against the content that ContentTestSupport.installContent puts into
 * the Robolectric application before each test. Topics are found by name or id with their section
 * and chapter, a chapter without topics is found as its own page, symptom pages come back with
 * their own section, and figures are found by title. Unknown keys, and a null name, return null.
 */
package com.mivonia.professionalFrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The lookups of db.DbHelper on the stand-in's content, and its recent topics table. */
@RunWith(RobolectricTestRunner.class)
public class TopicsRulesTest {

    private DbHelper dbHelper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ContentTestSupport.installContent(context);
        // The helper is created only after the content is installed, so every lookup below runs on
        // that content.
        dbHelper = new DbHelper(context);
    }

    @Test
    public void topicsAreFoundByIdOrNameWithTheirSectionAndChapter() {
        // The name is given with its accent as in the content, and the result carries its place in
        // the hierarchy: topic t140102 sits in chapter c1401 of section 14.
        DbData byName = dbHelper.getSingleData("hyperkaliémie");
        assertEquals("t140102", byName.getTopicId());
        assertEquals("14", byName.getSectionId());
        assertEquals("c1401", byName.getChapterId());
        // A chapter without topics is found as its own page; symptoms are in the symptoms file.
        assertEquals("Embolie pulmonaire", dbHelper.getSingleDataWithTopicID("c1303").getTopicName());
        DbData symptom = dbHelper.getSingleDataWithTopicID("sy0102");
        assertEquals("symptoms", symptom.getSectionId());
        assertEquals("Symptômes cardiovasculaires", symptom.getChapterName());
        // Misses give null rather than an exception, so callers have to check the result.
        assertNull(dbHelper.getSingleDataWithTopicID("t999999"));
        assertNull(dbHelper.getSingleData(null));
    }

    @Test
    public void aFigureWithoutTopicLocationsNamesItsRelatedTopic() {
        // This figure has no topic locations of its own, so the related topic's id and name must
        // come from the figure's record, along with its HTML description.
        DbData figure = dbHelper.getSingleDataWithFigureTitle("Néphron");
        assertEquals("t140201", figure.getRelatedTopicId());
        assertEquals("Insuffisance rénale aiguë", figure.getRelatedTopicName());
        assertEquals("<p>Glomérule, tubules et anse de Henle.</p>", figure.getFiguresDescription());
        assertNull(dbHelper.getSingleDataWithFigureTitle("Inconnue"));
    }
}
