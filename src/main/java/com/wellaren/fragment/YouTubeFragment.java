/*
 * An empty Fragment subclass with no layout, state or behaviour.
 */
package com.wellaren.fragment;

import androidx.fragment.app.Fragment;

public class YouTubeFragment extends Fragment {
}
