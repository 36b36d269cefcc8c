// Build-time greenDAO schema of the festival data, run as a Java single-file source program:
//   java -cp <greendao-generator + freemarker jars> src/dao/Schema.java <outdir>
import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

import java.io.File;

/**
 * Declares the festival data model and has greenDAO write the entity and DAO classes into the
 * directory given as the first argument; the generated classes are the ones the app imports from
 * com.zalvinia.eventapp.library.dao_entities_gen.
 */
public class SchemaMain {
    public static void main(String[] args) throws Exception {
        // Creates the output directory and any missing parents before generation; without a first
        // argument this line throws ArrayIndexOutOfBoundsException.
        new File(args[0]).mkdirs();

        // Version 1 becomes the generated DaoMaster's schema version, and the package must match
        // the app's imports of the generated classes.
        Schema schema = new Schema(1, "com.zalvinia.eventapp.library.dao_entities_gen");

        Entity festival = schema.addEntity("Festival");
        // addIdProperty adds a Long primary key named id; Splash keeps the festival id from the
        // JSON.
        festival.addIdProperty();
        festival.addStringProperty("name");

        Entity language = schema.addEntity("Language");
        language.addIdProperty();
        // Holds the owning festival's id; the to-many relation below looks languages up by this
        // column.
        Property festivalId = language.addLongProperty("festivalId").getProperty();
        language.addStringProperty("language");
        // Gives the generated Festival a getLanguages() that loads the Language rows whose
        // festivalId equals the festival's id.
        festival.addToMany(language, festivalId).setName("languages");

        Entity infoEntry = schema.addEntity("InfoEntry");
        infoEntry.addIdProperty();
        // AirBuddyInfoFragment lists the entries whose dataKey equals its data descriptor.
        infoEntry.addStringProperty("dataKey");
        infoEntry.addStringProperty("title");
        infoEntry.addStringProperty("link");

        Entity survey = schema.addEntity("Survey");
        survey.addIdProperty();
        survey.addStringProperty("key");
        survey.addStringProperty("title");
        survey.addStringProperty("validTo");

        // type: "text", "choice" (one of its answers) or "photo"; a "hidden" question is answered
        // elsewhere (the scanned code, the final photo).
        Entity question = schema.addEntity("SurveyQuestion");
        question.addIdProperty();
        // Holds the owning survey's id, which is what the questions relation matches on.
        Property surveyId = question.addLongProperty("surveyId").getProperty();
        question.addStringProperty("text");
        question.addStringProperty("tags");
        question.addStringProperty("type");
        survey.addToMany(question, surveyId).setName("questions");

        Entity answer = schema.addEntity("SurveyAnswer");
        answer.addIdProperty();
        // Holds the owning question's id; answers exist only for questions that Splash finds with
        // an answers array.
        Property questionId = answer.addLongProperty("questionId").getProperty();
        answer.addStringProperty("text");
        question.addToMany(answer, questionId).setName("answers");

        // Writes the generated sources under args[0].
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
