/*
 * Stand-in for Flipboard's bottomsheet-commons BottomSheetFragment (not served): a plain Fragment
 * whose subclasses supply the sheet's view in onCreateView.
 */
package com.flipboard.bottomsheet.commons;

import androidx.fragment.app.Fragment;

public class BottomSheetFragment extends Fragment {
}
