/*
 * Full-screen translucent dialog for the clean-tent flow, showing one of two messages chosen by a
 * MODE passed in its arguments. In PHOTO mode both buttons show, and OK posts a
 * CleanTentPopUpEvent carrying the mode on the event bus before closing. In FINAL mode only the
 * relabelled cancel button shows, and it just closes. Either button removes the dialog through a
 * fragment transaction.
 */
package com.zalvinia.eventapp.frauenfeld.modules.cleantent;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvinia.eventapp.frauenfeld.R;
import com.zalvinia.eventapp.library.globals.Globals;
import com.zalvinia.eventapp.library.globals.Utils;

public class CleanTentPopUp extends DialogFragment
{
    /**
     * The mode travels as its enum name in the arguments bundle, so it survives recreation of the
     * fragment. onCreate turns the name back into a MODE with valueOf.
     */
    static CleanTentPopUp newInstance(MODE mode)
    {
        CleanTentPopUp f = new CleanTentPopUp();

        Bundle args = new Bundle();
        args.putString("mode", mode.toString());
        f.setArguments(args);

        return f;
    }

    public enum MODE { PHOTO, FINAL }

    private MODE mMode;

    private TextView mTitleTV;
    private TextView mBodyTextTV;
    private Button mOkBtn;
    private Button mCancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Throws if the arguments or the "mode" entry are missing, so the dialog must be built
        // through newInstance.
        mMode = MODE.valueOf(getArguments().getString("mode"));
        //  Setting dialog style
        setStyle(
                DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.clean_tent_popup, container, false);

        mTitleTV = (TextView) view.findViewById(R.id.title_tv);
        mBodyTextTV = (TextView) view.findViewById(R.id.body_text_tv);

        mOkBtn = (Button) view.findViewById(R.id.ok_btn);
        mCancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        mOkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The event is posted before the dialog is removed, and its mode tells subscribers
                // which popup was confirmed.
                Globals.getEventBus().post(new CleanTentPopUpEvent(CleanTentPopUp.this.mMode));
                CleanTentPopUp.this.getFragmentManager().beginTransaction()
                        .remove(CleanTentPopUp.this)
                        .commit();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CleanTentPopUp.this.getFragmentManager().beginTransaction()
                        .remove(CleanTentPopUp.this)
                        .commit();
            }
        });

        // The switch covers both MODE values; text and button visibility depend only on the mode.
        switch (mMode)
        {
            case PHOTO:
                configureForPhoto();
                break;
            case FINAL:
                configureForFinal();
                break;
        }

        Utils.updateFonts(view);

        return view;
    }

    private void configureForPhoto()
    {
        // Shows the finalise title and body and both buttons, so OK can confirm.
        mTitleTV.setText(R.string.CLEANTENT_FINALISE_TITLE);
        mBodyTextTV.setText(R.string.CLEANTENT_FINALISE_BODY);

        mOkBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setVisibility(View.VISIBLE);
    }

    private void configureForFinal()
    {
        mTitleTV.setText(R.string.CLEANTENT_FINALISE_THANKYOU_TITLE);
        mBodyTextTV.setText(R.string.CLEANTENT_FINALISE_THANKYOU_BODY);

        // With OK hidden, this mode never posts the event, and the relabelled cancel button only
        // closes the dialog.
        mOkBtn.setVisibility(View.GONE);
        mCancelBtn.setText(R.string.CLEANTENT_FINALISE_THANKYOU_BUTTON);
        mCancelBtn.setVisibility(View.VISIBLE);
    }

    public static class CleanTentPopUpEvent
    {
        /**
         * Package-private, so only classes in this package can read which mode was confirmed.
         */
        MODE mMode;
        public CleanTentPopUpEvent(MODE mode)
        {
            mMode = mode;
        }
    }
}
