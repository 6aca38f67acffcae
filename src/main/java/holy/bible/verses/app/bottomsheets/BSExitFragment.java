/*
 * Exit confirmation sheet: the positive button finishes the host activity and calls App.Kill, and
 * the negative one only closes the sheet. The inflated layout is kept in v so that showNativeAd
 * can fill it, both from onCreateView and later through its public call once an ad has loaded.
 */
package holy.bible.verses.app.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;

/**
 * Asks before leaving the app, with the exit native ad when one has loaded.
 */
public class BSExitFragment extends BottomSheetDialogFragment {
    View v;

    public static BSExitFragment newInstance() {
        return new BSExitFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.bs_exit, container, false);
        Button bExit = v.findViewById(R.id.bPositive), bCancel = v.findViewById(R.id.bNegative);
        bExit.setText(R.string.exit);
        bCancel.setText(R.string.cancel);
        bExit.setOnClickListener(view -> {
            requireActivity().finish();
            App.Kill();
        });
        bCancel.setOnClickListener(view -> dismiss());
        showNativeAd();
        return v;
    }

    public void showNativeAd() {
        NativeAd nativeAd = ((MainActivity) requireActivity()).getLoadedNativeAd();
        // Before the view exists, or while no ad has loaded, nothing changes and the ad block
        // keeps its state from the layout.
        if (v == null || nativeAd == null)
            return;
        // Only the headline and body are shown.
        v.findViewById(R.id.llNativeAd).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.tvAdHeadline)).setText(nativeAd.getHeadline());
        ((TextView) v.findViewById(R.id.tvAdBody)).setText(nativeAd.getBody());
    }
}
