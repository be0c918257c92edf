/*
 * Shows the about screen. Tapping the image returns to the previous screen through the activity's
 * back handling. Tapping the info text five times swaps in an extended text.
 */
package com.oblafen.smartlink;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutFragment extends Fragment {

    private ImageView mImageViewAiThinker;
    private TextView mTextViewAboutInfo;

    /**
     * Counts taps on the info text since the last swap, starting from zero for each new fragment
     * instance.
     */
    private int mClickCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        mImageViewAiThinker = rootView.findViewById(R.id.imageViewAiThinker);
        mImageViewAiThinker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mTextViewAboutInfo = rootView.findViewById(R.id.textViewAboutInfo);
        mTextViewAboutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickCount++;
                // On the fifth tap the counter resets, so every further fifth tap sets the same
                // extended text again and the earlier taps do nothing visible.
                if (mClickCount >= 5) {
                    mClickCount = 0;
                    mTextViewAboutInfo.setText(getText(R.string.about_info_ex));
                }
            }
        });
        return rootView;
    }
}
