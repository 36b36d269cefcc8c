/*
 * Screen for the clean-tent survey. It loads the survey named by the data descriptor, makes sure a
 * stored user-survey record exists for it, and works out whether the survey's end time has passed.
 * It then shows a main panel whose mode depends on that and on whether the user's answers were
 * submitted. The panel's QR scan button launches QRReaderActivity. On return, the scan status
 * chooses between creating a profile, editing the user's own profile and opening another user's
 * profile page. mSurvey, mUserSurvey and mConfiguration are set in onCreateView and read by the
 * handlers below, so onCreateView must run first.
 */
package com.zalvinia.eventapp.frauenfeld.modules.cleantent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalvinia.eventapp.frauenfeld.R;
import com.zalvinia.eventapp.frauenfeld.modules.cleantent.panels.CleanTentMainPanel;
import com.zalvinia.eventapp.library.dao_entities_gen.Survey;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyDao;
import com.zalvinia.eventapp.library.dao_entities_gen.SurveyQuestion;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserAnswer;
import com.zalvinia.eventapp.library.data.realm_models.local_user_survey_result.UserSurvey;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.globals.Utils;
import com.zalvinia.eventapp.library.modules.BaseFragment;
import com.zalvinia.eventapp.library.modules.EventAuxActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import io.realm.RealmList;

import java.util.Iterator;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CleanTentFragment extends BaseFragment
{
    /**
     * Set in onCreateView from the configuration descriptor, then forced to finalize once the
     * survey's end time has passed.
     */
    protected Configuration mConfiguration;
    public class Configuration
    {
        /**
         * True once the survey period is over. A free QR code then no longer starts a new profile,
         * and the flag is passed on to the profile editor.
         */
        public Boolean finalize = false;
    }

    private ViewSwitcher mPanelsSwitcher;
    private TextView mTitleTV;

    private CleanTentMainPanel mCleanTentMainPanel;

    private Survey mSurvey;
    private UserSurvey mUserSurvey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.clean_tent, container, false);

        mPanelsSwitcher = (ViewSwitcher) root.findViewById(R.id.survey_panels_switcher);
        mTitleTV = (TextView) root.findViewById(R.id.header_title_tv);

        // The data descriptor doubles as the survey key, and unique() returns the one survey row
        // with that key.
        String surveyKey = getDataDescriptor();

        mSurvey = Globals.getDaoSession().getSurveyDao().queryBuilder()
                .where(SurveyDao.Properties.Key.eq(surveyKey))
                .unique();
        
        // Looks up the stored record of the user's answers by the survey's id. If there is none,
        // an empty one with an empty answer list is created and saved, so later code can add
        // answers to it.
        mUserSurvey = mUserContentRealm.where(UserSurvey.class).equalTo("id", mSurvey.getId()).findFirst();
        if (mUserSurvey == null)
        {
            mUserSurvey = new UserSurvey();
            mUserSurvey.setId(mSurvey.getId());

            mUserSurvey.setAnswers(new RealmList<UserAnswer>());

            mUserContentRealm.beginTransaction();
            // copyToRealmOrUpdate returns the managed copy. Reassigning it means later edits, such
            // as those in openCreateProfile, go to the stored record rather than the detached
            // object.
            mUserSurvey = mUserContentRealm.copyToRealmOrUpdate(mUserSurvey);
            mUserContentRealm.commitTransaction();
        }

        mConfiguration = new Configuration();
        String configurationDescriptor = getConfigurationDescriptor();
        readConfigurationFromDescriptor(configurationDescriptor, mConfiguration);

        TimeZone server_timeZone = TimeZone.getTimeZone("Europe/Zurich");
        TimeZone utc_timeZone = TimeZone.getTimeZone("UTC");

        // The end time is parsed with Utils.getTimestampFromDotNetString, shifted from Zurich time
        // to UTC and compared with now. A passed deadline sets finalize to true even if the
        // descriptor left it false.
        long validTo = Utils.getTimestampFromDotNetString(mSurvey.getValidTo());
        validTo = Utils.convertTimeFromZoneToZone(validTo, server_timeZone, utc_timeZone);

        DateTime validToDate = new DateTime(validTo, DateTimeZone.forTimeZone(utc_timeZone));
        if (validToDate.isBeforeNow())
            mConfiguration.finalize = true;

        mTitleTV.setText(mSurvey.getTitle());

        // Submitted answers give viewMode even after the deadline. Otherwise an expired survey
        // gives expiredNotParticipatedMode and an open one gives startMode.
        CleanTentMainPanel.Mode mainPanelMode = CleanTentMainPanel.Mode.startMode;
        if (mUserSurvey != null && "submitted".equals(mUserSurvey.getStatus()))
            mainPanelMode = CleanTentMainPanel.Mode.viewMode;
        else
        {
            if (mConfiguration.finalize)
                mainPanelMode = CleanTentMainPanel.Mode.expiredNotParticipatedMode;
        }

        mCleanTentMainPanel = new CleanTentMainPanel(getActivity(), mSurvey, mainPanelMode);
        mPanelsSwitcher.addView(mCleanTentMainPanel);
        mCleanTentMainPanel.setCallbacksListener(new CleanTentMainPanel.CallbacksListener()
        {
            @Override
            public void onQRScanClicked()
            {
                Intent intent = new Intent(CleanTentFragment.this.getActivity(),
                        QRReaderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("screen_title", mSurvey.getTitle());
                intent.putExtras(bundle);
                // Request code 100 marks a QR scan. onActivityResult reads its outcome from the
                // event bus, not from the returned Intent.
                CleanTentFragment.this.startActivityForResult(intent, 100);
            }

            @Override
            public void onProfileEditClicked()
            {
                openEditProfile();
            }
        });

        // After the deadline, a user who already submitted is sent straight to the profile editor
        // each time this view is created, unless the "cleantent_finalized" preference is set.
        if (mConfiguration.finalize)
        {
            if (mUserSurvey != null && "submitted".equals(mUserSurvey.getStatus())
                    && !Globals.getPreferences().getBooleanValueOrFalseForKey("cleantent_finalized"))
            {
                openEditProfile();
            }
        }

        Utils.updateFonts(root);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100)
        {
            // The scan outcome is a sticky event. It is removed once read so that a later return
            // with code 100 cannot reuse it.
            QRReaderActivity.QRReaderActivityResultEvent qrScanResult = Globals.getEventBus()
                    .getStickyEvent(QRReaderActivity.QRReaderActivityResultEvent.class);
            if (qrScanResult != null)
            {
                Globals.getEventBus().removeStickyEvent(qrScanResult);

                // A free code. While the survey is open, a user with submitted answers is asked
                // before starting over, and only if "cleantent_finalized" is not set; anyone else
                // goes straight to profile creation. After the deadline nothing happens.
                if (qrScanResult.mStatus.equals("available"))
                {
                    if (!mConfiguration.finalize)
                    {
                        if (mUserSurvey == null || "submitted".equals(mUserSurvey.getStatus()))
                        {
                            if (!Globals.getPreferences().getBooleanValueOrFalseForKey("cleantent_finalized"))
                                showRecreateProfileDialog(qrScanResult);
                        }
                        else
                            openCreateProfile(qrScanResult.mResultQRCode);
                    }
                }
                else if (qrScanResult.mStatus.equals("claimed_self"))
                {
                    // The code belongs to this user. With answers submitted, the editor opens.
                    // Otherwise, past the deadline or once finalized, the profile page at mUrl is
                    // shown; if neither holds, the user is asked whether to recreate the profile.
                    if (mUserSurvey == null || !"submitted".equals(mUserSurvey.getStatus()))
                    {
                        if (mConfiguration.finalize
                                || Globals.getPreferences().getBooleanValueOrFalseForKey("cleantent_finalized"))
                            openOthersProfile(qrScanResult.mUrl);
                        else
                            showRecreateProfileDialog(qrScanResult);
                    }
                    else
                    {
                        openEditProfile();
                    }
                }
                else if (qrScanResult.mStatus.equals("claimed"))
                {
                    // A code held by someone else: their profile page is shown.
                    openOthersProfile(qrScanResult.mUrl);
                }
            }
        }
        else if (requestCode == 300)
        {
            // Back from the survey screen started by openCreateProfile. The status is checked
            // again, so the panel switches to viewMode only if the answers were submitted there.
            if (mUserSurvey != null && "submitted".equals(mUserSurvey.getStatus()))
                mCleanTentMainPanel.setMode(CleanTentMainPanel.Mode.viewMode);
            else
                mCleanTentMainPanel.setMode(CleanTentMainPanel.Mode.startMode);
        }
    }

    /**
     * Non-cancelable dialog. Yes starts a fresh profile with the scanned code. No opens the code's
     * profile page only for a claimed code, so for a free code it just closes the dialog.
     */
    private void showRecreateProfileDialog(final QRReaderActivity.QRReaderActivityResultEvent qrScanResult)
    {
        AlertDialog dialog = new AlertDialog.Builder(CleanTentFragment.this.getActivity())
            .setMessage(R.string.CLEANTENT_ALERT_FREE_QR_WHEN_REGISTERED)
            .setCancelable(false)
            .setPositiveButton(R.string.CLEANTENT_ALERT_FREE_QR_WHEN_REGISTERED_YES, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    openCreateProfile(qrScanResult.mResultQRCode);
                }
            })
            .setNegativeButton(R.string.CLEANTENT_ALERT_FREE_QR_WHEN_REGISTERED_NO, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (qrScanResult.mStatus.equals("claimed") || qrScanResult.mStatus.equals("claimed_self"))
                        openOthersProfile(qrScanResult.mUrl);
                }
            })
            .create();
        dialog.show();
    }

    private void openCreateProfile(String qrCode)
    {
        // Picks the first survey question whose tags contain "TWQRCode"; that question receives
        // the scanned code as its answer. Without such a question the stored answers are left as
        // they are, and the survey still opens.
        SurveyQuestion qrQuestion = Iterables.tryFind(mSurvey.getQuestions(), new Predicate<SurveyQuestion>()
        {
            @Override
            public boolean apply(SurveyQuestion input)
            {
                return input.getTags().matches(".*TWQRCode.*");
            }
        }).orNull();

        if (qrQuestion != null)
        {
            // Every earlier answer is unlinked from the list and then deleted, and the status is
            // cleared, all in one transaction. The user thus starts over with an unsubmitted
            // survey.
            mUserContentRealm.beginTransaction();
            Iterator<UserAnswer> iterator = mUserSurvey.getAnswers().iterator();
            while (iterator.hasNext())
            {
                UserAnswer item = iterator.next();
                iterator.remove();
                item.removeFromRealm();
            }

            mUserSurvey.setStatus("");
            mUserContentRealm.commitTransaction();

            // A second transaction creates the QR answer and attaches it, so the survey screen
            // opens with that question already answered.
            mUserContentRealm.beginTransaction();

            UserAnswer qrAnswer = mUserContentRealm.createObject(UserAnswer.class);
            qrAnswer.setQuestion(qrQuestion.getId());
            qrAnswer.setAnswer(qrCode);
            mUserSurvey.getAnswers().add(qrAnswer);

            mUserContentRealm.commitTransaction();
        }

        Intent intent = new Intent(getActivity(), EventAuxActivity.class);
        // Opens the survey fragment for this survey's key, skipping its start page and hiding the
        // progress bar. Request code 300 brings control back to the panel-mode update in
        // onActivityResult.
        intent.putExtra("navigate_to", "survey/" + mSurvey.getKey() + "?skipStartPage=true&hideProgressBar=true");
        startActivityForResult(intent, 300);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openEditProfile()
    {
        Intent intent = new Intent(getActivity(), ProfileEditingActivity.class);
        Bundle bundle = new Bundle();
        // The editor receives the survey id, the finalize flag and the screen title.
        bundle.putLong("surveyId", mSurvey.getId());
        bundle.putBoolean("finalize", mConfiguration.finalize);
        bundle.putString("screen_title", mSurvey.getTitle());
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
    }

    private void openOthersProfile(String url)
    {
        Intent intent = new Intent(getActivity(), EventAuxActivity.class);
        // The profile page opens through the "web" link with the URL appended. It is started
        // without a request code, so no result comes back to this fragment.
        intent.putExtra("navigate_to", "web/" + url);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
