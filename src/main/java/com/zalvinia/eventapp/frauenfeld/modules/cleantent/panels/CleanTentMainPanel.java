/*
 * Builds a panel for the clean-tent survey that inflates one layout and switches its views between
 * three display modes. The constructor stores the survey and the starting mode, then init finds
 * the views, wires the buttons to an optional listener and applies the mode through setMode. In
 * view mode the panel finds the survey question tagged as a tent photo, reads the user's stored
 * answer for it from the user-content Realm and loads the matching scaled image into the profile
 * view.
 */
package com.zalvinia.eventapp.frauenfeld.modules.cleantent.panels;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.R;
import com.zalvinia.eventapp.library.dao_entities_gen.Survey;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyQuestion;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserAnswer;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.networking.EventUrlFormatter;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.realm.Realm;

public class CleanTentMainPanel extends FrameLayout{

    private Survey mSurvey;

    /**
     * Receives the panel's button taps: both scan buttons report onQRScanClicked, and the edit
     * button reports onProfileEditClicked.
     */
    public interface CallbacksListener {

        void onQRScanClicked();

        void onProfileEditClicked();
    }

    public enum Mode {
        startMode,
        viewMode,
        expiredNotParticipatedMode
    }

    private ImageView mProfileImageIV;
    private TextView mTextTitleTV;
    private TextView mTextTV;
    private View mEditProfile;
    private View mQRCodeScan;
    private View mQRCodeRegisterScan;

    public void setCallbacksListener(CallbacksListener mCallbacksListener) {
        this.mCallbacksListener = mCallbacksListener;
    }

    /**
     * Optional, and may be set or replaced at any time after construction, because each click
     * handler reads it only when a tap happens and ignores the tap while it is null.
     */
    private CallbacksListener mCallbacksListener;
    private Mode mMode;

    public CleanTentMainPanel(Context context, Survey survey, Mode mode) {
        super(context);

        // Both fields must be set before init, because init ends with setMode(mMode) and view mode
        // reads mSurvey.
        this.mSurvey = survey;
        this.mMode = mode;

        init();
    }

    private void init() {

        inflate(getContext(), R.layout.clean_tent_main, this);

        mProfileImageIV = (ImageView) findViewById(R.id.profile_image_iv);
        mTextTitleTV = (TextView) findViewById(R.id.title_text_tv);
        mTextTV = (TextView) findViewById(R.id.text_tv);
        mEditProfile = findViewById(R.id.edit_profile);
        mQRCodeScan = findViewById(R.id.qr_scan);
        mQRCodeRegisterScan = findViewById(R.id.qr_register_scan);

        mQRCodeScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbacksListener!=null){
                    mCallbacksListener.onQRScanClicked();
                }
            }
        });

        mQRCodeRegisterScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbacksListener!=null){
                    mCallbacksListener.onQRScanClicked();
                }
            }
        });

        mEditProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallbacksListener!=null){
                    mCallbacksListener.onProfileEditClicked();
                }
            }
        });

        setMode(mMode);
    }

    /**
     * Each setup method only changes the views it names. Other views keep their state from the
     * layout or from an earlier mode.
     */
    public void setMode(Mode mode) {
        // The mode must not be null, because a switch on a null enum throws NullPointerException
        // before mMode is updated.
        switch (mode) {
            case viewMode:
                setupForViewMode();
                break;
            case startMode:
                setupForStartMode();
                break;
            case expiredNotParticipatedMode:
                setupForExpiredNotParticipatedMode();
                break;
        }
        mMode = mode;

    }

    private void setupForViewMode() {
        mTextTitleTV.setVisibility(GONE);
        mQRCodeRegisterScan.setVisibility(GONE);
        mProfileImageIV.setVisibility(VISIBLE);
        mEditProfile.setVisibility(VISIBLE);
        mTextTV.setText(R.string.CLEANTENT_REGISTERED_BODY);
        // Takes the first question whose whole tags string matches the pattern, meaning it
        // contains tent_photo anywhere. When no question matches, orNull gives null and the method
        // stops with the body text already set.
        SurveyQuestion photoQuestion = Iterables.tryFind(mSurvey.getQuestions(), new Predicate<SurveyQuestion>() {
            @Override
            public boolean apply(SurveyQuestion input) {
                return input.getTags().matches(".*tent_photo.*");
            }
        }).orNull();

        if(photoQuestion==null){
            return;
        }

        Realm realm = Globals.getUserContentRealm();
        // Looks up the first stored answer for that question id. Both the no-answer return and the
        // normal end of the method close the Realm opened here.
        UserAnswer photoQuestionAnswer = realm.where(UserAnswer.class).equalTo("question", photoQuestion.getId().longValue()).findFirst();

        if(photoQuestionAnswer == null){
            realm.close();
            return;
        }

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

        int image_width = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 640 by 430 aspect ratio at full screen width, using integer division. For
        // example, a 1080 pixel wide screen gives 1080 * 430 / 640 = 725 pixels of height.
        int image_height = image_width * 430 / 640;

        mProfileImageIV.setLayoutParams(new LinearLayout.LayoutParams(image_width, image_height));
        // The stored answer is parsed as a long image id, so it must hold a decimal number. The
        // URL requests an image of exactly the computed size in AspectFill mode.
        String url = EventUrlFormatter.formatForScaledImage(Long.parseLong(photoQuestionAnswer.getAnswer()), image_width, image_height,
                EventUrlFormatter.ScaledImageMode.AspectFill);
        // The options built above cache the download both in memory and on disk.
        Globals.getImageLoader().displayImage(url, mProfileImageIV, displayImageOptions);

        realm.close();
    }

    /**
     * Start mode leaves both scan buttons as they are, and expired mode hides only the
     * register-scan button; neither mode touches mQRCodeScan.
     */
    private void setupForStartMode() {
        mTextTitleTV.setVisibility(VISIBLE);
        mTextTitleTV.setText(R.string.CLEANTENT_WIN_MAIN_TOP);
        mProfileImageIV.setVisibility(GONE);
        mEditProfile.setVisibility(GONE);
        mTextTV.setText(R.string.CLEANTENT_WIN_BODY);
    }

    private void setupForExpiredNotParticipatedMode() {
        mTextTitleTV.setVisibility(VISIBLE);
        mTextTitleTV.setText(R.string.CLEANTENT_EXPIRED_TITLE);
        mProfileImageIV.setVisibility(GONE);
        mTextTV.setText(R.string.CLEANTENT_EXPIRED_BODY);
        mQRCodeRegisterScan.setVisibility(GONE);
        mEditProfile.setVisibility(GONE);
    }
}
