/*
 * Bottom sheet fragment from the bottomsheet commons library whose content is the feeditem layout.
 * The layout is inflated without attaching to the container, leaving the host to add the returned
 * view.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.las.ratitas.fans.R;

public class BottomDemoFragment extends BottomSheetFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.feeditem, container, false);
    }

}
